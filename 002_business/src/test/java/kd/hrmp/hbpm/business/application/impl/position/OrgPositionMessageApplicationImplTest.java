/*
 * Tests how positions react when their admin org is disabled or changed, or moves to another
 * business org. seedPositions stores positions through the position application and then calls
 * clear on the change message service. Results are read back from stored current rows, change
 * records, change messages and position bills. The disable and change operations are each run
 * again to check that no second record is added.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import static kd.hrmp.hbpm.business.SeedRows.day;
import static kd.hrmp.hbpm.business.SeedRows.org;
import static kd.hrmp.hbpm.business.SeedRows.rows;
import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterWriter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hrmp.hbpm.business.domain.service.impl.position.ChangeMsgServiceImpl;

class OrgPositionMessageApplicationImplTest {

    private static DynamicObject position(long id, long adminorg, String enable) {
        // Built unsaved, with the business org 49690 and position type 49695 that seedPositions
        // stores.
        DynamicObject position = BusinessDataServiceHelper.newDynamicObject("hbpm_positionhr");
        position.set("id", id);
        position.set("number", "OP" + id);
        position.set("name", "Org pos " + id);
        position.set("adminorg", adminorg);
        position.set("org", 49690L);
        position.set("workrole", 0L);
        position.set("enable", enable);
        position.set("bsed", day("2024-01-01"));
        position.set("establishmentdate", day("2024-01-01"));
        position.set("positiontype", 49695L);
        position.set("isleader", "2");
        position.set("initstatus", "2");
        return position;
    }

    static void seedPositions(long org, long... ids) {
        org(org, "OPM" + org, 0L);
        save("bos_org", "id", 49690L, "number", "BU1");
        save("hbpm_roletype", "id", 49696L, "number", "RT");
        save("hbpm_positiontype", "id", 49695L, "type", 49696L);
        List<DynamicObject> positions = new ArrayList<>();
        for (long id : ids) {
            // Even ids are pending ("10") and odd ids enabled ("1"); for example 49602 is pending
            // while 49601 and 49603 are enabled.
            positions.add(position(id, org, id % 2 == 0 ? "10" : "1"));
        }
        new PositionServiceApplicationImpl().savePosition(positions, null);
        new ChangeMsgServiceImpl().clear();
    }

    private static DynamicObject current(long id) {
        return rows("hbpm_positionhr", new QFilter("id", "=", id))[0];
    }

    private static long count(String entity, String field, Object value) {
        return rows(entity, new QFilter(field, "=", value)).length;
    }

    @Test
    void orgDisableDeletesPendingAndDisablesEnabledPositions() {
        seedPositions(49600L, 49601L, 49602L, 49603L);
        // Change operate 1030 is seeded before the first disable call.
        save("hbpm_changeoperate", "id", 1030L, "number", "1030");
        OrgPositionMessageApplicationImpl app = new OrgPositionMessageApplicationImpl();
        // With the org-disable switch off, the call leaves enabled position 49601 as it was.
        ParameterWriter.saveBillParameter("hbpm_positionhr", Map.of("orgdisableposition", false));
        app.orgDisablePosition(List.of(49600L));
        assertEquals("1", current(49601L).getString("enable"));

        ParameterWriter.saveBillParameter("hbpm_positionhr", Map.of("orgdisableposition", true));
        // With the switch on, enabled positions and their work and duty roles become "0", while
        // pending 49602 is removed from positions, duty roles and work roles altogether.
        app.orgDisablePosition(List.of(49600L));
        DynamicObject disabled = current(49601L);
        assertEquals("0", disabled.getString("enable"));
        assertEquals("0", current(49603L).getString("enable"));
        assertEquals("0", disabled.getDynamicObject("workrole").getString("enable"));
        assertEquals("0", rows("hbpm_dutyworkroles", new QFilter("id", "=", 49601L))[0].getString("enable"));
        assertEquals(0, count("hbpm_positionhr", "boid", 49602L) + count("hbpm_dutyworkroles", "boid", 49602L)
                + count("hbpm_workroleshr", "position", 49602L));
        // The disable of 49601 is recorded as a change of type 1040; its event number finds the
        // change message, which must be marked sent and published with action 1030030.
        DynamicObject event = rows("hbpm_changetransum", new QFilter("targetposition", "=", 49601L),
                new QFilter("changetype", "=", 1040L))[0];
        DynamicObject msg = rows("hbpm_changemsg", new QFilter("number", "=", event.getString("event")))[0];
        assertEquals("1", msg.getString("sendstate"));
        assertTrue(HRProducerServiceHelper.getPublishedActions().stream().anyMatch(action ->
                msg.getString("id").equals(action.get("msgNumber")) && Long.valueOf(1030030L).equals(action.get("actionId"))));

        // A third call must not add a second change record of that type for 49601.
        app.orgDisablePosition(List.of(49600L));
        assertEquals(1, rows("hbpm_changetransum", new QFilter("targetposition", "=", 49601L),
                new QFilter("changetype", "=", 1040L)).length);
    }

    @Test
    void orgChangeMarksPositionsToBeDisabledWithBills() {
        seedPositions(49700L, 49701L, 49703L);
        OrgPositionMessageApplicationImpl app = new OrgPositionMessageApplicationImpl();
        // Both enabled positions are marked tobedisable "1", 49701 gets one position bill keyed by
        // its version id, and its work role stays on org 49700.
        app.orgChangePosition(List.of(49700L), "1");
        DynamicObject marked = current(49701L);
        assertEquals("1", marked.getString("tobedisable"));
        assertEquals("1", current(49703L).getString("tobedisable"));
        assertEquals(1, count("homs_positionbill", "hisnewversion", marked.getLong("sourcevid")));
        assertEquals(49700L, marked.getDynamicObject("workrole").getLong("adminorg.id"));

        // Repeating the change still leaves a single bill for 49701.
        app.orgChangePosition(List.of(49700L), "1");
        assertEquals(1, rows("homs_positionbill", new QFilter("adminorg", "=", 49700L), new QFilter("number", "=", "OP49701")).length);
    }

    @Test
    void positionsFollowTheNewBusinessOrg() {
        seedPositions(49800L, 49801L, 49802L, 49803L, 49805L);
        // Position 49805 is set back to initstatus "1" while the others stay at "2", and it is the
        // one expected to get no new version.
        DynamicObject[] initializing = rows("hbpm_positionhr", new QFilter("boid", "=", 49805L));
        Arrays.stream(initializing).forEach(row -> row.set("initstatus", "1"));
        new HRBaseServiceHelper("hbpm_positionhr").update(initializing);
        save("bos_org", "id", 49890L, "number", "BU2");
        // Moving on 2024-06-01 splits 49801: a new current version under 49890 from that day, and
        // the earlier version under 49690 ending 2024-05-31, the day before.
        new OrgPositionMessageApplicationImpl().positionChangeOrg(49800L, 49890L, day("2024-06-01"));
        DynamicObject moved = current(49801L);
        assertEquals(49890L, moved.getLong("org.id"));
        assertEquals(day("2024-06-01"), moved.getDate("bsed"));
        DynamicObject earlier = rows("hbpm_positionhr", new QFilter("boid", "=", 49801L), new QFilter("bsed", "=", day("2024-01-01")))[0];
        assertEquals(49690L, earlier.getLong("org.id"));
        assertEquals(day("2024-05-31"), earlier.getDate("bsled"));
        assertEquals(1, count("homs_positionbill", "hisnewversion", moved.getLong("sourcevid")));
        // 49802 is pending but still follows the new business org.
        assertEquals(49890L, current(49802L).getLong("org.id"));
        DynamicObject[] notMoved = rows("hbpm_positionhr", new QFilter("boid", "=", 49805L));
        // 49805 keeps its two rows, both now on 49890 and still dated 2024-01-01, and gets no
        // bill: its org changes in place without a new version.
        assertEquals(2, notMoved.length);
        assertTrue(Arrays.stream(notMoved).allMatch(row -> row.getLong("org.id") == 49890L
                && row.getDate("bsed").equals(day("2024-01-01"))));
        assertEquals(0, count("homs_positionbill", "number", "OP49805"));
    }
}
