/*
 * Checks that PositionPermissionUtil passes on what the permission services return: the permitted
 * admin orgs, a result without all-org rights, and the data rule registered for homs_position on
 * adminorg.
 */
package kd.hrmp.hbpm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.mservice.HrcsServiceStandIn;

class PositionPermissionUtilTest {
    @Test
    void positionPermissionsComeFromThePermissionServices() {
        QFilter rule = new QFilter("adminorg", "in", List.of(80900L));
        // Both registrations are undone in finally so later tests start without them.
        HrcsServiceStandIn.setDataRule("homs_position", "adminorg", () -> rule);
        PermissionServiceHelper.setPermOrgs(List.of(80900L));
        try {
            assertEquals(List.of(80900L), PositionPermissionUtil.getHasPermAdminOrg(1L).getHasPermOrgs());
            assertFalse(PositionPermissionUtil.getPosHasPermOrg().hasAllOrgPerm());
            assertEquals(rule, PositionPermissionUtil.getDataRuleForBdProp(1L));
            // No rule is registered for the org property, so this lookup gives null.
            assertNull(PositionPermissionUtil.getDataRuleForBdProp(1L, "homs", "homs_position", "org"));
        } finally {
            PermissionServiceHelper.setPermOrgs(null);
            HrcsServiceStandIn.setDataRule("homs_position", "adminorg", null);
        }
    }
}
