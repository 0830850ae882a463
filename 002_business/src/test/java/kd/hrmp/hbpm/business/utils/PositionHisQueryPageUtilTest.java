/*
 * Checks that history pages and forms show referenced versions in force on a date. The batch call
 * makes each row's org and parent show their versions of that date; the form call does so only for
 * the field it names.
 */
package kd.hrmp.hbpm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.SimpleDataModel;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PositionHisQueryPageUtilTest {
    /**
     * Saves one version of a business object. When id equals boid, it is the current version from
     * 2021-01-01 on with status 1; otherwise it is a 2020 history version with status 2. Other
     * tests reuse this.
     */
    static void version(String entity, long id, long boid, String name) {
        DynamicObject row = JobSeed.object(entity, id, name);
        row.set("boid", boid);
        row.set("iscurrentversion", id == boid);
        row.set("datastatus", id == boid ? "1" : "2");
        row.set("bsed", Date.valueOf(id == boid ? "2021-01-01" : "2020-01-01"));
        row.set("bsled", Date.valueOf(id == boid ? "2999-12-31" : "2020-12-31"));
        new HRBaseServiceHelper(entity).save(new DynamicObject[]{row});
    }

    @Test
    void pageRowsShowTheVersionsOfTheDate() {
        version("haos_adminorghr", 80900L, 80900L, "Org");
        version("haos_adminorghr", 80901L, 80900L, "Org2020");
        version("hbpm_positionhr", 80910L, 80910L, "Parent");
        version("hbpm_positionhr", 80911L, 80910L, "Parent2020");
        DynamicObject row = JobSeed.object("hbpm_positionhr", 80912L, "P");
        row.set("adminorg", 80900L);
        row.set("parent", 80910L);
        DynamicObjectCollection page = new DynamicObjectCollection(row.getDynamicObjectType(), null);
        page.add(row);

        PositionHisQueryPageUtil.batchPositionHisList(null, page, Date.valueOf("2020-06-01"));
        // On 2020-06-01 the org becomes history version 80901 with its name, while the parent
        // shows its 2020 name but keeps the id 80910.
        assertEquals(80901L, row.getLong("adminorg.id"));
        assertEquals("Org2020", row.getString("adminorg.name"));
        assertEquals("Parent2020", row.getString("parent.name"));
        assertEquals(80910L, row.getLong("parent.id"));

        DynamicObject form = JobSeed.object("hbpm_positionhr", 80913L, "F");
        form.set("adminorg", 80900L);
        form.set("parent", 80910L);
        // Only parent is filled, so it points at version 80911, while the org keeps the current
        // name Org.
        PositionHisQueryPageUtil.positionHisFieldFill("parent", new SimpleDataModel(form), Date.valueOf("2020-06-01"));
        assertEquals(80911L, form.getLong("parent.id"));
        assertEquals("Org", form.getString("adminorg.name"));
    }
}
