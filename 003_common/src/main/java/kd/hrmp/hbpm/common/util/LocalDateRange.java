/*
 * Closed range of local days, built from two java.util.Date values read in the system time zone.
 */
package kd.hrmp.hbpm.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * 闭区间的本地日期范围，起止日期均包含在内
 */
public class LocalDateRange {
    private final LocalDate start;
    private final LocalDate endInclusive;

    private LocalDateRange(LocalDate start, LocalDate endInclusive) {
        this.start = start;
        this.endInclusive = endInclusive;
    }

    /**
     * 按系统时区把两个日期转为本地日期
     */
    public static LocalDateRange ofClosed(Date start, Date endInclusive) {
        return new LocalDateRange(toLocalDate(start), toLocalDate(endInclusive));
    }

    /**
     * Null stays null, so either end may come back null. The day depends on the zone:
     * 2024-01-01T00:00Z is 2023-12-31 in UTC-5. A java.sql.Date argument throws
     * UnsupportedOperationException from toInstant.
     */
    private static LocalDate toLocalDate(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public LocalDate getStart() {
        return start;
    }

    public LocalDate getEndInclusive() {
        return endInclusive;
    }
}
