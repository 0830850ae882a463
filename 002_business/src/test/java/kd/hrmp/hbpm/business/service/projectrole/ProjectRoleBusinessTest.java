/*
 * Tests ProjectRoleBusiness lookups against seeded admin orgs, work roles and project members. The
 * super role is taken from the main work role of either the team or its parent team, and is null
 * when the team is null or has more than one main role. Members that are enabled block disabling.
 * Team access is checked against the data rule registered for the project role detail form.
 */
package kd.hrmp.hbpm.business.service.projectrole;

import static kd.hrmp.hbpm.business.ProRoleData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.mservice.HrcsServiceStandIn;

/** R7: super role, members and permission checks of project roles. */
class ProjectRoleBusinessTest {
    /**
     * Builds a current, enabled work role in an admin org; main sets mainpeoincharge, which is the
     * flag that super-role lookup uses.
     */
    private static DynamicObject workRole(long id, long org, boolean main) {
        return dy("hbpm_workroleshr", "id", id, "boid", id, "iscurrentversion", true, "enable", "1", "adminorg", org, "mainpeoincharge", main);
    }

    @Test
    void superRoleIsTheSingleMainRoleOfTheTeamOrOfItsParent() {
        team(67010L, 0L);
        team(67011L, 67010L);
        save(workRole(67001L, 67010L, true), workRole(67002L, 67011L, true), workRole(67003L, 67011L, false));
        DynamicObject team = current("haos_adminorghr", 67011L);
        // With true, the lookup uses the parent team 67010 and returns its main role 67001; with
        // false (the next line), it uses team 67011 itself and returns 67002, while the non-main
        // role 67003 is ignored.
        assertEquals(67001L, ProjectRoleBusiness.getSuperRole(true, team));
        assertEquals(67002L, ProjectRoleBusiness.getSuperRole(false, team));
        // A second main role in team 67011 makes the lookup ambiguous, so it returns null.
        save(workRole(67004L, 67011L, true));
        assertNull(ProjectRoleBusiness.getSuperRole(false, team));
        assertNull(ProjectRoleBusiness.getSuperRole(false, null));
    }

    @Test
    void rolesWithActiveMembersCannotBeDisabled() {
        // Role 67005 has an enabled member and role 67006 has only a disabled one.
        save(dy("ptmm_projectmember", "id", 67020L, "projectrole", 67005L, "enable", "1"),
                dy("ptmm_projectmember", "id", 67021L, "projectrole", 67006L, "enable", "0"));
        Map<Long, StringBuilder> tips = ProjectRoleBusiness.validProjectRoleMembers(Map.of(67005L, "A", 67006L, "B"));
        // Only 67005 gets a tip; the names passed in as map values do not appear in the message.
        assertEquals("{67005=存在在职人员，不能禁用}", tips.toString());
        // An empty map returns null, not an empty map.
        assertNull(ProjectRoleBusiness.validProjectRoleMembers(Map.of()));
    }

    @Test
    void teamAccessFollowsTheDataRule() {
        team(67012L, 0L);
        assertTrue(ProjectRoleBusiness.checkPermWithDataAndBU(67012L));
        // An id with no seeded team fails the check.
        assertFalse(ProjectRoleBusiness.checkPermWithDataAndBU(67999L));
        // A data rule that admits only team 67013 makes the seeded team 67012 fail.
        HrcsServiceStandIn.setDataRule("hbpm_projectrolesdetail", "projteam", () -> new QFilter("id", "=", 67013L));
        try {
            assertFalse(ProjectRoleBusiness.checkPermWithDataAndBU(67012L));
        } finally {
            // Clears the rule so that later tests see no data rule for this form and field.
            HrcsServiceStandIn.setDataRule("hbpm_projectrolesdetail", "projteam", null);
        }
    }
}
