/*
 * Tests the work-role service, which builds one work role per position on top of its duty role,
 * follows position changes, disables roles, deletes pending ones, and walks parent and child
 * reporting relations. It also holds the static helpers that the relation and duty-role tests
 * import. position builds an unsaved position, rolesOf creates duty roles and then work roles and
 * links them back, and current loads a row by id.
 */
package kd.hrmp.hbpm.business.application.impl.workrole;

import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class WorkRoleServiceApplicationImplTest {
    private static final HRBaseServiceHelper ROLES = new HRBaseServiceHelper("hbpm_workroleshr");
    private final WorkRoleServiceApplicationImpl app = new WorkRoleServiceApplicationImpl();

    /** A position as the position service hands it over: role type 50001 through position type 50002. */
    static DynamicObject position(long id, DynamicObject parent, String enable) {
        // Both type rows are saved on each call with the same ids, so every position's type leads
        // to role type 50001, which the work roles are expected to carry.
        save("hbpm_roletype", "id", 50001L, "number", "W-RT");
        save("hbpm_positiontype", "id", 50002L, "number", "W-PT", "type", 50001L);
        DynamicObject position = BusinessDataServiceHelper.newDynamicObject("hbpm_positionhr");
        position.set("id", id);
        position.set("boid", id);
        position.set("number", "W" + id);
        position.set("name", "岗位" + id);
        position.set("enable", enable);
        position.set("isleader", "2");
        position.set("positiontype", 50002L);
        position.set("initstatus", "2");
        position.set("bsed", Date.valueOf("2024-01-01"));
        // parent stays null for a top position, and children hold the parent object itself.
        position.set("parent", parent);
        return position;
    }

    /** Duty roles, then work roles, as savePosition builds them; each position gets its work role. */
    static List<DynamicObject> rolesOf(List<DynamicObject> positions) {
        // Duty roles are created first because createNewWorkRole takes them. Results are matched
        // to positions by index, so they must keep position order.
        List<DynamicObject> roles = new WorkRoleServiceApplicationImpl().createNewWorkRole(positions,
                new DutyWorkRoleServiceApplicationImpl().createNewDutyRole(positions));
        for (int i = 0; i < positions.size(); i++) {
            // Each position keeps its work role under workrole for the relation tests that use
            // these positions.
            positions.get(i).set("workrole", roles.get(i));
        }
        return roles;
    }

    static DynamicObject current(HRBaseServiceHelper helper, long boId) {
        // Loads the one row whose id equals the value passed. The tests pass boids and expect the
        // current version back.
        return helper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", boId)});
    }

    @Test
    void workRolesAreBuiltFromPositionsAndFollowTheirChanges() {
        DynamicObject a = position(50101L, null, "1");
        DynamicObject b = position(50102L, a, "1");
        DynamicObject c = position(50103L, b, "1");
        List<DynamicObject> roles = rolesOf(Arrays.asList(a, b, c));
        long roleA = roles.get(0).getLong("id");
        DynamicObject storedC = current(ROLES, roles.get(2).getLong("id"));
        // c's work role has b's work role as parentrole, c's position id, and the role type
        // reached through the position type.
        assertEquals(roles.get(1).getLong("id"), storedC.getLong("parentrole.id"));
        assertEquals(50103L, storedC.getLong("position.id"));
        assertEquals(50001L, storedC.getLong("roletype.id"));

        c.set("parent", a);
        c.set("name", "岗位C2");
        c.set("bsed", Date.valueOf("2024-06-01"));
        app.updateWorkRole(Arrays.asList(c));
        storedC = current(ROLES, roles.get(2).getLong("id"));
        assertEquals(roleA, storedC.getLong("parentrole.id"));
        assertEquals("岗位C2", storedC.getString("name"));
        assertEquals(Date.valueOf("2024-06-01"), storedC.getDate("bsed"));

        // Disabling b from 2024-09-01 sets enable to 0 and bsed to that date. b's boid is expected
        // to end with three rows.
        app.enableOrDisableRoles("disable", roles.subList(1, 2), Date.valueOf("2024-09-01"));
        DynamicObject storedB = current(ROLES, roles.get(1).getLong("id"));
        assertEquals("0", storedB.getString("enable"));
        assertEquals(Date.valueOf("2024-09-01"), storedB.getDate("bsed"));
        assertEquals(3, ROLES.query("id", new QFilter[]{new QFilter("boid", "=", storedB.getLong("id"))}).length);
    }

    @Test
    void onlyPendingWorkRolesAreDeleted() {
        DynamicObject enabled = position(50111L, null, "1");
        DynamicObject pending = position(50112L, null, "10");
        List<Long> ids = rolesOf(Arrays.asList(enabled, pending)).stream().map(role -> role.getLong("id"))
                .collect(Collectors.toList());
        KDBizException refused = assertThrows(KDBizException.class, () -> app.deleteWorkRoles(ids));
        assertEquals("只有待启用的数据才能删除", refused.getMessage());
        // An action string of "off" is refused with KDBizException.
        assertThrows(KDBizException.class, () -> app.enableOrDisableRoles("off", Arrays.asList(enabled)));

        app.deleteWorkRoles(ids.subList(1, 2));
        assertFalse(ROLES.isExists(new QFilter("boid", "=", ids.get(1))));
        assertEquals("1", current(ROLES, ids.get(0)).getString("enable"));
    }

    /** Roles A..D (50151..50154) with relations A->B, B->A, B->C, D->B (role -> parent) of type 50159. */
    @Test
    void relationWalksDoNotFetchVisitedRolesAgain() {
        // A and B point at each other, so each walk from A reaches A again. The expected lists
        // hold each relation only once.
        long[][] pairs = {{50151L, 50152L}, {50152L, 50151L}, {50152L, 50153L}, {50154L, 50152L}};
        for (long id = 50151L; id <= 50154L; id++) {
            save("hbpm_workroleshr", "id", id, "boid", id, "iscurrentversion", true, "enable", "1");
        }
        for (int i = 0; i < pairs.length; i++) {
            save("hbpm_reportingrelation", "id", 50161L + i, "boid", 50161L + i, "iscurrentversion", true,
                    "datastatus", "1", "enable", "1", "initstatus", "2", "reportingtype", 50159L,
                    "role", pairs[i][0], "parent", pairs[i][1],
                    "bsed", Date.valueOf("2024-01-01"), "bsled", Date.valueOf("2999-12-31"));
        }
        // Every relation runs from 2024-01-01 to 2999-12-31, so all of them are in force on this
        // day.
        Date day = Date.valueOf("2024-03-01");
        // Upward from A: first A's relation to B, then B's relations to A and to C. A is not
        // fetched again, which gives three relations in this order.
        List<DynamicObject> up = app.queryAllParentRelations(day, new ArrayList<>(Arrays.asList(50151L)), 50159L);
        assertEquals(Arrays.asList("50151>50152", "50152>50151", "50152>50153"), pairs(up));
        // Downward from A: first B's relation to A, then the roles whose parent is B, which are A
        // and D. A's children are not queried a second time.
        List<DynamicObject> down = app.queryAllChildRelations(day, new ArrayList<>(Arrays.asList(50151L)), 50159L);
        assertEquals(Arrays.asList("50152>50151", "50151>50152", "50154>50152"), pairs(down));
    }

    /**
     * Renders each relation as role>parent by id for order-sensitive comparison.
     */
    private static List<String> pairs(List<DynamicObject> relations) {
        return relations.stream().map(r -> r.getLong("role.id") + ">" + r.getLong("parent.id")).collect(Collectors.toList());
    }
}
