/*
 * Checks reading and writing a position's effect range as closed days from bsed to bsled, and
 * picking the earliest date from a list.
 */
package kd.hrmp.hbpm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.common.util.LocalDateRange;

class LocalDateRangeUtilsTest {
    @Test
    void effectRangeIsReadAndWrittenAsClosedDays() {
        DynamicObject version = JobSeed.object("hbpm_positionhr", 80920L, "V");
        version.set("bsed", Date.valueOf("2020-01-01"));
        version.set("bsled", Date.valueOf("2020-12-31"));
        LocalDateRange range = LocalDateRangeUtils.getEffectRange(version);
        // The end is inclusive, so it is bsled itself, 2020-12-31, not the day after.
        assertEquals(LocalDate.of(2020, 12, 31), range.getEndInclusive());
        DynamicObject copy = JobSeed.object("hbpm_positionhr", 80921L, "C");
        // Writing the range to another object gives back the same two dates.
        LocalDateRangeUtils.setEffectRange(copy, range);
        assertEquals(version.getDate("bsed"), copy.getDate("bsed"));
        assertEquals(version.getDate("bsled"), copy.getDate("bsled"));
        assertEquals(Date.valueOf("2019-05-01"), LocalDateRangeUtils.getMinDate(List.of(Date.valueOf("2020-01-01"), Date.valueOf("2019-05-01"))));
        // An empty list gives null rather than a date.
        assertNull(LocalDateRangeUtils.getMinDate(List.of()));
    }
}
