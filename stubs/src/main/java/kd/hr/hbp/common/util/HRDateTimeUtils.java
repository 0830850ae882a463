// Stand-in for the platform's kd.hr.hbp.common.util.HRDateTimeUtils: day arithmetic, comparison, parsing and formatting.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    private HRDateTimeUtils() {
    }

    /** The same moment moved by the given number of days (negative goes back). Null stays null. */
    public static Date addDay(Date date, long days) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, Math.toIntExact(days));
        return calendar.getTime();
    }

    /** True when the first date's day is later than the second's (time of day ignored); false if either is null. */
    public static boolean dayAfter(Date date, Date other) {
        if (date == null || other == null) {
            return false;
        }
        return truncateDate(date).after(truncateDate(other));
    }

    /** True when the first date's day is earlier than the second's (time of day ignored); false if either is null. */
    public static boolean dayBefore(Date date, Date other) {
        if (date == null || other == null) {
            return false;
        }
        return truncateDate(date).before(truncateDate(other));
    }

    /** The date in the SimpleDateFormat pattern; null for a null date. */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Today at 00:00:00.000. */
    public static Date getNowDate() {
        return truncateDate(new Date());
    }

    /** The current date and time. */
    public static Date getNowDateTime() {
        return new Date();
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (surrounding spaces ignored); other text throws. */
    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date text", 0);
        }
        String trimmed = text.trim();
        Date date = parseWhole(trimmed, DATE_TIME);
        if (date == null) {
            date = parseWhole(trimmed, DATE);
        }
        if (date == null) {
            throw new ParseException("Unparseable date: \"" + text + "\"", 0);
        }
        return date;
    }

    /** Parses the whole text with the SimpleDateFormat pattern; other text throws. */
    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("null date text", 0);
        }
        Date date = parseWhole(text.trim(), pattern);
        if (date == null) {
            throw new ParseException("Unparseable date: \"" + text + "\" (" + pattern + ")", 0);
        }
        return date;
    }

    /** The same day at 00:00:00.000. Null stays null. */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static Date parseWhole(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            return null;
        }
        return date;
    }
}
