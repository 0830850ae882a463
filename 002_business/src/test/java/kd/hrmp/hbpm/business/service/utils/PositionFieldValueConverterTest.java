/*
 * Copies a stored history version of a standard position into a form model with
 * assembleHistoryDynamicObjectToDataModel. It checks that header fields are copied, that the
 * form's own bsled is kept, and that entry rows are copied with their sequence and flag but not
 * their ids.
 */
package kd.hrmp.hbpm.business.service.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.SimpleDataModel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PositionFieldValueConverterTest {
    @Test
    void historyVersionIsShownOnTheForm() {
        DynamicObject type = BusinessDataServiceHelper.newDynamicObject("hbpm_positiontype");
        type.set("id", 80950L);
        // The position type is saved first so that the version's reference 80950 points to a
        // stored row.
        new HRBaseServiceHelper("hbpm_positiontype").save(new DynamicObject[]{type});
        DynamicObject version = BusinessDataServiceHelper.newDynamicObject("hbpm_stposition");
        version.set("id", 80951L);
        version.set("number", "S80951");
        version.set("bsed", Date.valueOf("2020-01-01"));
        version.set("positiontype", 80950L);
        DynamicObjectCollection rows = version.getDynamicObjectCollection("entryentity");
        // Adds two entry rows, 80952 and 80953; only the second has iscontainsu set to true.
        for (long id = 80952L; id <= 80953L; id++) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            row.set("id", id);
            row.set("iscontainsu", id == 80953L);
            rows.add(row);
        }
        SimpleDataModel model = new SimpleDataModel(BusinessDataServiceHelper.newDynamicObject("hbpm_stposition"));
        // bsled is set on the form before the copy, and the version has no bsled of its own, so
        // the assertion below shows that the copy leaves this value alone.
        model.setValue("bsled", Date.valueOf("2999-12-31"));

        new PositionFieldValueConverter().assembleHistoryDynamicObjectToDataModel(model, version);
        DynamicObject form = model.getDataEntity();
        assertEquals("S80951", form.getString("number"));
        assertEquals(version.getDate("bsed"), form.getDate("bsed"));
        assertEquals(80950L, form.getLong("positiontype"));
        assertEquals(Date.valueOf("2999-12-31"), form.getDate("bsled"));
        DynamicObjectCollection copied = form.getDynamicObjectCollection("entryentity");
        // The second copied row has seq 1, so seq counts from zero in entry order.
        assertEquals(1, copied.get(1).getInt("seq"));
        assertEquals(true, copied.get(1).getBoolean("iscontainsu"));
        // The copied row does not keep the source row id 80953.
        assertNotEquals(80953L, copied.get(1).getLong("id"));
    }
}
