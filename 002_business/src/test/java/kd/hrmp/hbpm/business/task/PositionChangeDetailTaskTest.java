/*
 * Seeds two versions of position boid 70000 that differ only in name. It also seeds a transfer
 * detail and an operation detail for event 70004, which link before version 70001 to after version
 * 70002. It then runs the change-detail task twice. The task must write exactly one record event,
 * pointing at the after version, with one detail row for name.
 */
package kd.hrmp.hbpm.business.task;

import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PositionChangeDetailTaskTest {

    @Test
    void eventsWithoutChangeDetailGetOneOnce() {
        save("hbpm_positionhr", "id", 70001L, "boid", 70000L, "number", "T1", "name", "Old", "iscurrentversion", "0");
        save("hbpm_positionhr", "id", 70002L, "boid", 70000L, "number", "T1", "name", "New", "iscurrentversion", "0");
        save("hbpm_changetrandetail", "id", 70003L, "event", 70004L, "targetposition", 70000L, "changescene", 1020L);
        save("hbpm_changeoperdetail", "id", 70005L, "event", 70004L, "position", 70000L,
                "beforeposition", 70001L, "afterposition", 70002L);
        new PositionChangeDetailTask().execute(RequestContext.get(), new HashMap<>());
        // A second run must not add another event for an event that already has its change detail.
        new PositionChangeDetailTask().execute(RequestContext.get(), new HashMap<>());
        DynamicObject[] events = new HRBaseServiceHelper("hbpm_chgrecordevt").query("id,hisposition",
                new QFilter[]{new QFilter("event", "=", 70004L)});
        assertEquals(1, events.length);
        assertEquals(70002L, events[0].getLong("hisposition"));
        DynamicObject[] details = new HRBaseServiceHelper("hbpm_chgrecorddetail").query("propkey,beforevalue,aftervalue",
                new QFilter[]{new QFilter("parent", "=", events[0].getLong("id"))});
        assertEquals(1, details.length);
        assertEquals("name", details[0].getString("propkey"));
        // The before value is the before version's id as a string, not its name "Old".
        assertEquals("70001", details[0].getString("beforevalue"));
    }
}
