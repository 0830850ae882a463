/*
 * Tests the position helpers: converting position rows into position bills and back, recycling
 * bill numbers through the code rule, formatting cells of the future-effect list, and choosing a
 * role type for a position. Each test seeds rows with SeedRows.save, calls one helper and checks
 * the fields it returns. The first test chains three calls on the same bill object, so each step
 * depends on the one before it.
 */
package kd.hrmp.hbpm.business.service.position;

import static kd.hrmp.hbpm.business.SeedRows.rows;
import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

class PositionServiceHelperTest {

    /**
     * Builds an unsaved position bill whose hisnewversion is its id minus 100, so each bill gets a
     * distinct value; for example, 44201 gives 44101.
     */
    private static DynamicObject bill(long id, String number, long org) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("homs_positionbill");
        bill.set("id", id);
        bill.set("number", number);
        bill.set("org", org);
        bill.set("hisnewversion", id - 100L);
        return bill;
    }

    @Test
    void positionsAndBillsTransferBothWays() {
        // Seeds a chain that the conversion must follow: position 44001 (boid 44000) sits in admin
        // org 44080, and that admin org belongs to org 44090.
        save("bos_org", "id", 44090L, "number", "BU");
        save("haos_adminorghr", "id", 44080L, "boid", 44080L, "org", 44090L, "number", "P2BU", "iscurrentversion", true);
        save("hbpm_positionhr", "id", 44001L, "boid", 44000L, "number", "PB1", "adminorg", 44080L, "initstatus", "1",
                "initbatch", 7L, "iscurrentversion", false, "datastatus", "1");
        DynamicObject position = rows("hbpm_positionhr", new QFilter("id", "=", 44001L))[0];

        DynamicObject bill = PositionServiceHelper.transferPositionToPositionBill(position);
        // The bill's org is resolved through the position's admin org: 44001 gives admin org
        // 44080, which gives org 44090.
        assertEquals(44090L, bill.getLong("org.id"));
        // hisnewversion holds the position row id 44001, not its boid 44000.
        assertEquals(44001L, bill.getLong("hisnewversion"));
        assertEquals(8, bill.getString("billno").length());
        assertEquals("C", bill.getString("billstatus"));

        // The modify path maps the bill back onto the existing position, which is identified by
        // boid 44000, and keeps initstatus "1".
        List<DynamicObject> changed = PositionServiceHelper.transferPositionBillToPositionForModify(new DynamicObject[]{bill});
        assertEquals(44000L, changed.get(0).getLong("id"));
        assertEquals("1", changed.get(0).getString("initstatus"));

        // Clearing the id sends the same bill down the add path instead of the modify path.
        bill.set("id", 0L);
        DynamicObject added = PositionServiceHelper.transferPositionBillToPosition(new DynamicObject[]{bill}, 1010L).get(0);
        // The bill id is read after the call, so the added position's id must match whatever id
        // the bill holds once the add has run.
        assertEquals(bill.getLong("id"), added.getLong("id"));
        assertEquals("1", added.getString("enable"));
        // A position created from a bill is enabled and gets initstatus "2", while the modify path
        // above kept "1".
        assertEquals("2", added.getString("initstatus"));
    }

    @Test
    void recycleNumberReturnsOnlyNumbersNoPositionHolds() {
        // Registers a code rule for position bills with prefix P2X; it is removed at the end of
        // the test.
        CodeRuleServiceHelper.setCodeRule("homs_positionbill", "P2X", 3, true);
        // A saved position already holds P2X902, so that number must not return to the pool.
        save("hbpm_positionhr", "id", 44101L, "boid", 44100L, "number", "P2X902", "datastatus", "1");
        PositionServiceHelper.recycleNumber(new DynamicObject[]{bill(44201L, "P2X901", 0L), bill(44202L, "P2X902", 0L)});
        // Only P2X901 comes back, and it is issued first; the second number issued is the first
        // fresh one, P2X001.
        assertArrayEquals(new String[]{"P2X901", "P2X001"},
                CodeRuleServiceHelper.getBatchNumber("homs_positionbill", null, (String) null, 2));
        CodeRuleServiceHelper.removeCodeRule("homs_positionbill");
    }

    @Test
    void futureListShowsEffectStatusAndFailReason() {
        // A log row records a failure reason for position 44301, and the fail map is keyed by that
        // id.
        DynamicObject failed = save("homs_posefflog", "positionid", 44301L, "failreason", "parent disabled");
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("homs_position_future");
        row.set("id", 44301L);
        Map<Long, DynamicObject> failMap = Map.of(44301L, failed);
        assertEquals('1', cell("effectstatus", row, failMap));
        assertEquals("parent disabled", cell("failreason", row, failMap));
        assertEquals('0', cell("effectstatus", row, Map.of()));
    }

    /**
     * Wraps the field name in an anonymous column description, lets packageData fill the event for
     * that row, and returns the formatted value it set.
     */
    private static Object cell(String field, DynamicObject row, Map<Long, DynamicObject> failMap) {
        PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc(field) { }, row);
        PositionFutureListDataHelper.packageData(event, failMap);
        return event.getFormatValue();
    }

    @Test
    void leaderPositionsTakeTheLeaderRoleType() {
        // Role type 44401 is linked to position type 44402, which is the type the position refers
        // to.
        save("hbpm_roletype", "id", 44401L, "number", "RT");
        save("hbpm_positiontype", "id", 44402L, "type", 44401L);
        DynamicObject position = BusinessDataServiceHelper.newDynamicObject("hbpm_positionhr");
        position.set("positiontype", 44402L);
        position.set("isleader", "2");
        // When isleader is "2", the result is the id of the position type's role type, returned as
        // a string.
        assertEquals("44401", PositionWorkRoleServiceHelper.getRoleTypeInfo(position));
        position.set("isleader", "1");
        // When isleader is "1", the result is "1010", whatever the position type is.
        assertEquals("1010", PositionWorkRoleServiceHelper.getRoleTypeInfo(position));
    }
}
