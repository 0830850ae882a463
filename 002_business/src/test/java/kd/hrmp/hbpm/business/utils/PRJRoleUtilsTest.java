/*
 * Covers the project role utilities on roles built with the ProRoleData helpers. Setup runs once
 * for the class: team 62002 gets main role M62 and child A62, and N62 then becomes the new main
 * role from today. The first two tests check the roles, reporting relations, change events and
 * messages that follow, and the last test reuses those roles. The sub-team test builds its own
 * teams.
 */
package kd.hrmp.hbpm.business.utils;

import static kd.hrmp.hbpm.business.ProRoleData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbpm.business.application.impl.projectrole.ProjectRoleApplicationImpl;

class PRJRoleUtilsTest {
    /**
     * Ids and outputs of the one-time setup; they are static so that every test can read them.
     */
    static long main;
    static long child;
    static long newMain;
    /**
     * Filled by the replace call with the versions it changed, and read by the publish test.
     */
    static final List<DynamicObject> CHANGED = new ArrayList<>();
    static final Map<String, Object> MAIN_MAP = new HashMap<>();
    static DynamicObject[] saved;

    /**
     * Joins the current version's duty flag, role type id and super role id, e.g. true:1010:0 for
     * a duty role with no super role.
     */
    private static String superRole(long id) {
        DynamicObject role = current(ROLES, id);
        return role.getBoolean("isdutypers") + ":" + role.getLong("rolestype.id") + ":" + role.getLong("superroles.id");
    }

    /**
     * Returns the parent of the role's current reporting relation of type 1010; indexing [0]
     * throws if there is no such row.
     */
    private static long adminParent(long roleId) {
        return rows("hbpm_reportingrelation", "parent", new QFilter("role", "=", roleId), new QFilter("iscurrentversion", "=", "1"),
                new QFilter("reportingtype", "=", 1010L))[0].getLong("parent");
    }

    /** R3: a team with a main role and a child gets a new main role today. */
    @BeforeAll
    static void replaceMainRole() {
        team(62002L, 62001L);
        DynamicObject m = role("M62", 62002L, 0L, true, "2024-02-01");
        DynamicObject a = role("A62", 62002L, m, false, "2024-02-01");
        ProjectRoleApplicationImpl.getInstance().saveProjectRoles(new ArrayList<>(List.of(m, a)));
        main = m.getLong("id");
        child = a.getLong("id");
        DynamicObject n = role("N62", 62002L, 0L, true, "2024-02-01");
        n.set("bsed", HRDateTimeUtils.getNowDate());
        // The call gives N62 its id and returns the versions it saved.
        saved = PRJRoleUtils.newMainRoleWithSubstituteMainRole(n, 1010L, CHANGED, MAIN_MAP).getData().getNewDynamicObjects();
        newMain = n.getLong("id");
    }

    @Test
    void newMainRoleTakesOverTheOldOneAndItsChildren() {
        // N62 is the duty role of type 1010 with no super role. The old main role and its child
        // lose the duty flag, turn to type 1030 and point at N62, also as their parent in the
        // reporting relation.
        assertEquals("true:1010:0", superRole(newMain));
        assertEquals("false:1030:" + newMain, superRole(main));
        assertEquals("false:1030:" + newMain, superRole(child));
        assertEquals(newMain, adminParent(main));
        assertEquals(newMain, adminParent(child));
        assertEquals(Map.of("newMainDutyProRoleBoId", newMain, "oldMainDutyProRoleId", main, "effDate", HRDateTimeUtils.getNowDate()), MAIN_MAP);
        // R5: one event per new version; the old main role and its child point at the new main role's detail; the old main
        // role is marked replaced (10101), the new one replacing (10102)
        Map<Long, DynamicObject> details = Arrays.stream(rows("hbpm_rolecheventdetail",
                        "id,projrole,sourcetype,changescene,changescenesub,sourceroleid,eventdetailrelid",
                        new QFilter("projrole", "in", List.of(main, child, newMain))))
                .collect(Collectors.toMap(detail -> detail.getLong("projrole"), detail -> detail));
        // toMap throws on a repeated role, so there must be exactly one detail per role.
        long newDetail = details.get(newMain).getLong("id");
        // The fields are source type, change scene, sub scene, source role and related detail,
        // joined by event().
        assertEquals("20:1010:10102:0:0", event(details.get(newMain)));
        assertEquals("20:1020:10101:" + newMain + ":" + newDetail, event(details.get(main)));
        assertEquals("20:1020:0:" + newMain + ":" + newDetail, event(details.get(child)));
    }

    private static String event(DynamicObject detail) {
        return detail.getString("sourcetype") + ":" + detail.getLong("changescene") + ":" + detail.getLong("changescenesub") + ":"
                + detail.getLong("sourceroleid") + ":" + detail.getLong("eventdetailrelid");
    }

    /** R4: a message per changed version; the new main role's names the old main role's version of that day. */
    @Test
    void changedVersionsArePublished() {
        List<DynamicObject> all = new ArrayList<>(CHANGED);
        all.addAll(Arrays.asList(saved));
        List<Map<String, Object>> msgs = new ArrayList<>();
        PRJRoleUtils.assemblyProRoleMsgParams(all, msgs);
        assertEquals(3, msgs.size());
        // The new main role's message is found by its version id, used as msgNumber.
        PRJRoleUtils.proRoleUpSendMsg(msgs, MAIN_MAP);
        long oldMainVid = current(ROLES, main).getLong("sourcevid");
        long newMainVid = current(ROLES, newMain).getLong("sourcevid");
        Map<String, Object> action = HRProducerServiceHelper.getPublishedActions().stream()
                .filter(a -> String.valueOf(newMainVid).equals(a.get("msgNumber"))).findFirst().get();
        assertEquals("项目角色【N62】变更已生效", action.get("msgTitle"));
        // The params are Base64 text of UTF-8 JSON naming the current and the old main role by
        // version and id. They are compared as parsed JSON, so key order does not matter.
        assertEquals(JSON.parseObject("{curProRole:{vid:" + newMainVid + ",boId:" + newMain + ",dataType:1020},oldProRole:{vid:"
                        + oldMainVid + ",boId:" + main + ",dataType:1020}}"),
                JSON.parseObject(new String(Base64.getDecoder().decode((String) action.get("params")), StandardCharsets.UTF_8)));
        // Each assembled message is published under its id.
        assertEquals(3, HRProducerServiceHelper.getPublishedActions().stream().filter(a -> msgs.stream()
                .anyMatch(m -> String.valueOf(m.get("id")).equals(a.get("msgNumber")))).count());
    }

    @Test
    void withoutOldMainTheSubTeamMainsJoinTheNewOne() {
        // Team 62004 has no main role, and team 62005, set up with 62004, has main role S62.
        team(62004L, 62003L);
        team(62005L, 62004L);
        DynamicObject sub = role("S62", 62005L, 0L, true, "2024-02-01");
        ProjectRoleApplicationImpl.getInstance().saveProjectRoles(new ArrayList<>(List.of(sub)));
        DynamicObject n = role("P62", 62004L, 0L, true, "2024-03-01");
        Map<String, Object> mainMap = new HashMap<>();
        // With no old main role, S62 keeps its duty flag and type but gets P62 as its super role,
        // and no old main id is recorded.
        PRJRoleUtils.newMainRoleWithSubstituteMainRole(n, 1010L, new ArrayList<>(), mainMap);
        assertEquals("true:1010:" + n.getLong("id"), superRole(sub.getLong("id")));
        assertEquals(null, mainMap.get("oldMainDutyProRoleId"));
    }

    /** R6: the checks and builders that forms use. */
    @Test
    void checksAndBuilders() {
        // isDuty follows the stored current version: N62 is duty, and M62 no longer is.
        assertTrue(PRJRoleUtils.isDuty(current(ROLES, newMain)));
        assertFalse(PRJRoleUtils.isDuty(current(ROLES, main)));
        // A page marking M62 as duty gives true, while the same for N62, already duty, gives
        // false.
        assertTrue(PRJRoleUtils.isDutyOnlyWithPage(dy(ROLES, "id", main, "isdutypers", true)));
        assertFalse(PRJRoleUtils.isDutyOnlyWithPage(dy(ROLES, "id", newMain, "isdutypers", true)));
        assertTrue(PRJRoleUtils.checkIsEnable(main));
        assertTrue(PRJRoleUtils.checkCanDisable(List.of(main, child)));

        // With one permitted org, the filter matches one current role. The orgs are reset before
        // the query because the filter is already built.
        PermissionServiceHelper.setPermOrgs(List.of(child));
        QFilter perm = PRJRoleUtils.getProRoleCoopOrgPermFilter("hbpm", ROLES, "projteam");
        PermissionServiceHelper.setPermOrgs(null);
        assertEquals(1, rows(ROLES, "id", perm, new QFilter("iscurrentversion", "=", "1")).length);

        // An entry row of the role plan's role list supplies number, name and duty flag to a new
        // role.
        DynamicObject planRow = new DynamicObject(dy("hbpm_roleplan").getDynamicObjectCollection("roleentryentity").getDynamicObjectType());
        planRow.set("plannumber", "PL62");
        planRow.set("planname", "Plan");
        planRow.set("isdutypers", true);
        DynamicObject fromPlan = PRJRoleUtils.createProjectRoleFromPlanRole(planRow);
        fromPlan.set("projteam", 62002L);
        fromPlan.set("bsed", d("2024-05-01"));
        DynamicObject page = dy(ROLES);
        // Applying the role to a page copies the team and sets both bsed and design to the role's
        // start date, status to C and enable to 1. The role's copied fields stay as they were.
        PRJRoleUtils.changeProjectRoleByRolePlanPage(page, fromPlan);
        assertEquals("PL62:Plan:true", fromPlan.getString("number") + ":" + fromPlan.getString("name") + ":" + fromPlan.getBoolean("isdutypers"));
        assertEquals(Arrays.asList(62002L, d("2024-05-01"), d("2024-05-01"), "C", "1"), Arrays.asList(page.getLong("projteam.id"),
                page.getDate("bsed"), page.getDate("design"), page.getString("status"), page.getString("enable")));
    }
}
