/*
 * Checks the duty-role service: one duty role is created per position with the position's id and
 * name, then follows name and date changes, is disabled with a new effective date, and can be
 * deleted only while pending. Rows are read back by id through current from the work-role test.
 */
package kd.hrmp.hbpm.business.application.impl.workrole;

import static kd.hrmp.hbpm.business.application.impl.workrole.WorkRoleServiceApplicationImplTest.current;
import static kd.hrmp.hbpm.business.application.impl.workrole.WorkRoleServiceApplicationImplTest.position;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class DutyWorkRoleServiceApplicationImplTest {
    private static final HRBaseServiceHelper DUTY_ROLES = new HRBaseServiceHelper("hbpm_dutyworkroles");
    private final DutyWorkRoleServiceApplicationImpl app = new DutyWorkRoleServiceApplicationImpl();

    @Test
    void oneDutyRolePerPositionFollowsItsChanges() {
        DynamicObject a = position(50301L, null, "1");
        DynamicObject b = position(50302L, a, "1");
        List<DynamicObject> dutyRoles = app.createNewDutyRole(Arrays.asList(a, b));
        // Duty roles come back in position order and take the position id, so the second one is
        // b's 50302.
        assertEquals(50302L, dutyRoles.get(1).getLong("id"));
        assertEquals("岗位50302", current(DUTY_ROLES, 50302L).getString("name"));
        assertEquals(1010L, current(DUTY_ROLES, 50302L).getLong("teamtype"));

        b.set("name", "岗位B2");
        b.set("bsed", Date.valueOf("2024-06-01"));
        app.updateDutyRole(Arrays.asList(b));
        DynamicObject stored = current(DUTY_ROLES, 50302L);
        assertEquals("岗位B2", stored.getString("name"));
        assertEquals(Date.valueOf("2024-06-01"), stored.getDate("bsed"));

        // Disabling from 2024-09-01 sets enable to 0 and moves bsed to that date. After these
        // steps b is expected to hold exactly three rows with iscurrentversion 0.
        app.enableOrDisableDutyRoles(dutyRoles, "disable", Date.valueOf("2024-09-01"));
        assertEquals("0", current(DUTY_ROLES, 50301L).getString("enable"));
        assertEquals(Date.valueOf("2024-09-01"), current(DUTY_ROLES, 50302L).getDate("bsed"));
        assertEquals(3, DUTY_ROLES.query("id", new QFilter[]{new QFilter("boid", "=", 50302L),
                new QFilter("iscurrentversion", "=", "0")}).length);
    }

    @Test
    void onlyPendingDutyRolesAreDeleted() {
        app.createNewDutyRole(Arrays.asList(position(50311L, null, "1"), position(50312L, null, "10")));
        // Deleting an enabled role together with a pending one is refused as a whole, and the
        // lines below show the enabled role is left enabled.
        KDBizException refused = assertThrows(KDBizException.class, () -> app.deleteDutyRoles(Arrays.asList(50311L, 50312L)));
        assertEquals("只有待启用的数据才能删除", refused.getMessage());

        // With only the position built with enable "10", deletion goes through and removes every
        // row of that boid.
        app.deleteDutyRoles(Arrays.asList(50312L));
        assertFalse(DUTY_ROLES.isExists(new QFilter("boid", "=", 50312L)));
        assertEquals("1", current(DUTY_ROLES, 50311L).getString("enable"));
    }
}
