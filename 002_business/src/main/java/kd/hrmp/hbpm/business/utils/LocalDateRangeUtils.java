/*
 * Converts between a record's bsed and bsled date fields and a LocalDateRange, turning each
 * LocalDate into a Date at midnight in the JVM's default time zone, and finds the earliest date in
 * a list.
 */
package kd.hrmp.hbpm.business.utils;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.common.util.LocalDateRange;

/**
 * @description 本地时间帮助类
 */
public class LocalDateRangeUtils {

    public static LocalDateRange getEffectRange(DynamicObject dynamicObject){
        // Both stored dates become the range's ends, with bsled taken as inclusive.
        return LocalDateRange.ofClosed(dynamicObject.getDate("bsed"), dynamicObject.getDate("bsled"));
    }

    public static void setEffectRange(DynamicObject dynamicObject, LocalDateRange localDateRange){
        dynamicObject.set("bsed",LocalDateRangeUtils.getStartDate(localDateRange));
        // The inclusive end is stored, matching the closed range that getEffectRange reads back.
        dynamicObject.set("bsled", LocalDateRangeUtils.getEndInclusiveDate(localDateRange));
    }

    public static Date getStartDate(LocalDateRange localDateRange){
        return getDate(localDateRange.getStart());
    }

    public static Date getEndInclusiveDate(LocalDateRange localDateRange){
        return getDate(localDateRange.getEndInclusive());
    }

    public static Date getDate(LocalDate localDate){
        // The start of the day in the default zone is used, so the same LocalDate gives different
        // instants on servers in different zones.
        return Date.from(ZonedDateTime.of(localDate, LocalTime.MIN, ZoneId.systemDefault()).toInstant());
    }

    public static Date getMinDate(List<Date> dateList){
        // A null or empty list gives null rather than throwing.
        if(dateList == null || dateList.size()<=0){return null;}
        if(dateList.size()>1){
            // On equal dates before returns false, so the later element of the pair is kept; the
            // result is still the earliest value.
            Optional<Date> minOpt = dateList.stream().reduce((bsed, bsed2) -> bsed.before(bsed2) ? bsed : bsed2);
            return minOpt.get();
        } else {
            return dateList.get(0);
        }
    }

}
