/*
 * Checks the permission filters. Without permitted orgs, the HR filter is 1 = 1; once orgs are
 * set, it is an org list. The base-data filter is 1 != 1 for no orgs, and otherwise filters on
 * org, or on id for bos_org.
 */
package kd.hrmp.hbpm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class PermHelperTest {
    /**
     * Renders a filter as property, operator and value so it can be compared as text.
     */
    private static String text(QFilter filter) {
        return filter.getProperty() + " " + filter.getCP() + " " + filter.getValue();
    }

    @Test
    void filtersFollowTheUsersOrgsAndTheEntity() {
        assertEquals("1 = 1", text(PermHelper.getHrPermFilter("homs_positionbill", "adminorg")));
        PermissionServiceHelper.setPermOrgs(List.of(80900L));
        // The permitted orgs are reset in finally so that a failing assertion does not carry them
        // into other tests.
        try {
            assertEquals("adminorg in [80900]", text(PermHelper.getHrPermFilter("homs_positionbill", "adminorg")));
        } finally {
            PermissionServiceHelper.setPermOrgs(null);
        }
        assertEquals("1 != 1", text(PermHelper.getBaseDataFilter("hbpm_positiontype", List.of())));
        assertEquals("org in [80900]", text(PermHelper.getBaseDataFilter("hbpm_positionhr", List.of(80900L))));
        assertEquals("id in [80900]", text(PermHelper.getBaseDataFilter("bos_org", List.of(80900L))));
    }
}
