/*
 * Exercises the project-role service against stored rows: saving project roles also stores their
 * duty roles, work roles and reporting relations, disabling carries over to those rows, and new
 * versions move relations and work-role fields. Each test saves its roles first so their ids are
 * set on the passed objects. It then reads back current versions, with relations rendered as
 * role>parent:type:enable strings, so the assertions compare plain strings in query order.
 */
package kd.hrmp.hbpm.business.application.impl.projectrole;

import static kd.hrmp.hbpm.business.ProRoleData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbpm.business.utils.WorkRoleNewHisUtils;

/** R2: project roles saved, disabled and changed as versions, with their duty roles, work roles and relations. */
class ProjectRoleApplicationImplTest {
    private final ProjectRoleApplicationImpl app = ProjectRoleApplicationImpl.getInstance();

    /**
     * Keeps only current versions (iscurrentversion = 1) of relations whose role is listed and
     * formats each one. For example, an enabled current relation of role 5 to parent 3 of type
     * 1010 gives "5>3:1010:1". The list keeps the query's order, so assertions over several
     * relations depend on it, and bsed is fetched but left out of the string.
     */
    private static List<String> relations(List<Long> roleIds) {
        return Arrays.stream(rows("hbpm_reportingrelation", "role,parent,reportingtype,enable,bsed",
                        new QFilter("role", "in", roleIds), new QFilter("iscurrentversion", "=", "1")))
                .map(r -> r.getLong("role") + ">" + r.getLong("parent") + ":" + r.getLong("reportingtype") + ":" + r.getString("enable"))
                .collect(Collectors.toList());
    }

    /**
     * Copies the roles into a resizable list before handing it to setNewId, and returns that list
     * so the tests can pass its entries as new versions.
     */
    private static List<DynamicObject> newVersions(DynamicObject... roles) {
        List<DynamicObject> list = new ArrayList<>(Arrays.asList(roles));
        WorkRoleNewHisUtils.setNewId(list);
        return list;
    }

    @Test
    void saveThenDisable() {
        team(61002L, 61001L);
        DynamicObject main = role("M61", 61002L, 0L, true, "2024-02-01");
        DynamicObject a = role("A61", 61002L, main, false, "2024-02-01");
        DynamicObject b = role("B61", 61002L, main, false, "2024-02-01");
        addCoop(b, main, 61020L);
        // One call with three roles is expected to return exactly six new objects.
        assertEquals(6, app.saveProjectRoles(new ArrayList<>(List.of(main, a, b))).getData().getNewDynamicObjects().length);
        // The ids are read only after saving, because the save fills them on the passed objects.
        long m = main.getLong("id");
        long ai = a.getLong("id");
        long bi = b.getLong("id");
        // For every saved role, its duty role and its work role carry the role id as boid and
        // position, and only the role built with the true flag is mainpeoincharge.
        for (long id : new long[]{m, ai, bi}) {
            assertEquals(id, current("hbpm_dutyworkroles", id).getLong("boid"));
            assertEquals(id, current("hbpm_workroleshr", id).getLong("position.id"));
            assertEquals(id == m, current("hbpm_workroleshr", id).getBoolean("mainpeoincharge"));
        }
        // a and b each get a type 1010 relation to main, and b also gets the 61020 relation added
        // by addCoop. Main itself is not among the queried roles.
        assertEquals(List.of(ai + ">" + m + ":1010:1", bi + ">" + m + ":1010:1", bi + ">" + m + ":61020:1"), relations(List.of(ai, bi)));

        // Disabling a from 2024-06-01 has to reach the role row, its duty role, its work role and
        // its relation, which turns from :1 to :0.
        app.disableProjectRoles(List.of(dy(ROLES, "boid", ai, "bsed", d("2024-06-01"), "changedesc", "closed")));
        DynamicObject disabled = current(ROLES, ai);
        assertEquals("0", disabled.getString("enable"));
        assertEquals(d("2024-06-01"), disabled.getDate("disabledate"));
        assertEquals("closed", disabled.getString("changedesc"));
        assertEquals("0", current("hbpm_dutyworkroles", ai).getString("enable"));
        assertEquals("0", current("hbpm_workroleshr", ai).getString("enable"));
        assertEquals(List.of(ai + ">" + m + ":1010:0"), relations(List.of(ai)));
        // The call is true for a list holding the disabled a and false for m and b, which both
        // stay enabled.
        assertTrue(app.isHadDisableData(List.of(ai, bi), "t_hbpm_projectroles"));
        assertFalse(app.isHadDisableData(List.of(m, bi), "t_hbpm_projectroles"));
    }

    @Test
    void disableDatesRunEarliestFirst() {
        team(61007L, 61006L);
        DynamicObject dev = role("D61", 61007L, 0L, true, "2024-02-01");
        DynamicObject qa = role("Q61", 61007L, dev, false, "2024-02-01");
        app.saveProjectRoles(new ArrayList<>(List.of(dev, qa)));
        long di = dev.getLong("id");
        long qi = qa.getLong("id");
        // The later date is passed first. The assertions then require qa's relation to be disabled
        // with its own date, 2024-05-01, not dev's.
        app.disableProjectRoles(List.of(dy(ROLES, "boid", di, "bsed", d("2024-06-01"), "changedesc", "x"),
                dy(ROLES, "boid", qi, "bsed", d("2024-05-01"), "changedesc", "x")));
        assertEquals(List.of(qi + ">" + di + ":1010:0"), relations(List.of(qi)));
        assertEquals(d("2024-05-01"), rows("hbpm_reportingrelation", "bsed",
                new QFilter("role", "=", qi), new QFilter("iscurrentversion", "=", "1"))[0].getDate("bsed"));
    }

    @Test
    void changeRelationsAndWorkRoles() {
        team(61004L, 61003L);
        DynamicObject main = role("M61b", 61004L, 0L, true, "2024-02-01");
        DynamicObject b = role("B61b", 61004L, main, false, "2024-02-01");
        DynamicObject c = role("C61b", 61004L, 0L, false, "2024-02-01");
        app.saveProjectRoles(new ArrayList<>(List.of(main, b, c)));
        long m = main.getLong("id");
        long bi = b.getLong("id");
        long ci = c.getLong("id");
        assertEquals(List.of(bi + ">" + m + ":1010:1"), relations(List.of(bi, ci)));

        // b is moved under c and c under main, both from 2024-07-01. The loaded current rows are
        // turned into new versions before the change call.
        DynamicObject nb = current(ROLES, bi);
        nb.set("superroles", ci);
        nb.set("bsed", d("2024-07-01"));
        DynamicObject nc = current(ROLES, ci);
        nc.set("superroles", m);
        nc.set("bsed", d("2024-07-01"));
        app.changeProjectRolesOnlyADRelation(newVersions(nb, nc));
        assertEquals(List.of(bi + ">" + ci + ":1010:1", ci + ">" + m + ":1010:1"), relations(List.of(bi, ci)));
        // This query has no current-version filter and reads only the first row, so it relies on c
        // having a single relation row; c had none before this change.
        assertEquals(d("2024-07-01"), rows("hbpm_reportingrelation", "bsed", new QFilter("role", "=", ci))[0].getDate("bsed"));

        DynamicObject nm = current(ROLES, m);
        nm.set("name", "M61c");
        nm.set("bsed", d("2024-08-01"));
        DynamicObject version = newVersions(nm).get(0);
        // Renaming main through the team change has to carry both the name and the new bsed to its
        // work role.
        app.changeProjectRoleByProjectTeam(List.of(version));
        assertEquals("M61c", current("hbpm_workroleshr", m).getString("name"));
        assertEquals(d("2024-08-01"), current("hbpm_workroleshr", m).getDate("bsed"));

        // the roles' versions made on the day a team version takes effect
        save(dy("haos_adminorghr", "id", 61005L, "boid", 61004L, "iscurrentversion", false, "bsed", d("2024-08-01")));
        // The result is keyed by role boid and then by curProRole and oldProRole. The new version
        // counts as curProRole with dataType 1020, and oldProRole points back at its sourcevid.
        Map<String, Map<String, Object>> info = app.getProRoleVersionInfoByVid(61005L, 61004L).get(m);
        assertEquals(Map.of("vid", version.getLong("id"), "boId", m, "dataType", 1020L), info.get("curProRole"));
        assertEquals(version.getLong("sourcevid"), info.get("oldProRole").get("vid"));
    }
}
