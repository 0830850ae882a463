/*
 * Covers two PositionUtils helpers: one sets the caption of a field's F7 picker for listed fields,
 * and one builds the filter that picks the position version in effect on a given day.
 */
package kd.hrmp.hbpm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import kd.bos.entity.MainEntityType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PositionUtilsTest {
    @Test
    void pickerOfAListedFieldTakesTheFieldsName() {
        MainEntityType type = MetadataServiceHelper.getDataEntityType("hbpm_positionhr");
        ListShowParameter list = new ListShowParameter();
        // Field keys are wrapped in commas on both sides; the same ListShowParameter is reused,
        // and the first call is expected to leave its caption null.
        PositionUtils.reNameF7Capture("hbpm_stposition", ",parent,positiontype,", new BeforeF7SelectEvent(type.getProperty("parent"), list));
        assertNull(list.getCaption());
        PositionUtils.reNameF7Capture("hbpm_stposition", ",parent,positiontype,", new BeforeF7SelectEvent(type.getProperty("positiontype"), list));
        assertEquals("岗位类型", list.getCaption());
    }

    @Test
    void historyFilterFindsTheVersionOfTheDay() {
        // Both versions share boid 80910. The days they cover come from the version helper, and
        // the expectations place 80911 in effect on 2020-12-31 and no version on 2021-01-01.
        PositionHisQueryPageUtilTest.version("hbpm_positionhr", 80910L, 80910L, "Parent");
        PositionHisQueryPageUtilTest.version("hbpm_positionhr", 80911L, 80910L, "Parent2020");
        QFilter boid = new QFilter("boid", "=", 80910L);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_positionhr");
        assertEquals(80911L, helper.queryOne("id", new QFilter[]{boid, PositionUtils.getHisFilter(Date.valueOf("2020-12-31"))}).getLong("id"));
        assertNull(helper.queryOne("id", new QFilter[]{boid, PositionUtils.getHisFilter(Date.valueOf("2021-01-01"))}));
    }
}
