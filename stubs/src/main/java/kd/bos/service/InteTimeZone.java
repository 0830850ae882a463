// Stand-in for the platform's kd.bos.service.InteTimeZone: a time zone that formats dates.
package kd.bos.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class InteTimeZone {

    private final TimeZone timeZone;

    /** The JVM's default time zone. */
    public InteTimeZone() {
        this(TimeZone.getDefault());
    }

    public InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
    }

    /** The system's time zone (the JVM default). */
    public static InteTimeZone getSysTimeZone() {
        return new InteTimeZone();
    }

    /** Formats the date with the given format, in this time zone. Null date gives null. */
    public String format(Date date, SimpleDateFormat format) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat copy = (SimpleDateFormat) format.clone();
        copy.setTimeZone(timeZone);
        return copy.format(date);
    }
}
