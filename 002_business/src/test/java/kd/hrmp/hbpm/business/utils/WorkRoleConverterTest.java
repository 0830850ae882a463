/*
 * Tests how work roles are found by their duty role, through WorkRoleServiceImpl and through
 * WorkRoleConverter, and how WorkRoleNewHisUtils puts a number prefix in front of duty work role
 * numbers.
 */
package kd.hrmp.hbpm.business.utils;

import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hrmp.hbpm.business.domain.service.impl.workrole.WorkRoleServiceImpl;

class WorkRoleConverterTest {

    /**
     * Saves one work role version whose position field holds the duty role id.
     */
    private static void workRole(long id, long boId, boolean current, long dutyRole) {
        save("hbpm_workroleshr", "id", id, "boid", boId, "iscurrentversion", current, "position", dutyRole, "initstatus", "2");
    }

    @Test
    void workRolesAreFoundByTheirDutyRole() {
        workRole(50601L, 50601L, true, 50611L);
        workRole(50602L, 50601L, false, 50611L);
        DynamicObject[] versions = WorkRoleServiceImpl.getInstance().getWorkRoleDynByDutyBoId(Arrays.asList(50611L));
        // Both versions of boid 50601 are returned, the non-current 50602 first.
        assertEquals(Arrays.asList(50602L, 50601L), Arrays.asList(versions[0].getLong("id"), versions[1].getLong("id")));

        // The id list may hold 0 and ids without a work role: 50611 maps to 50601, and 50619,
        // which has none, maps to 0.
        WorkRoleConverter converter = new WorkRoleConverter(Arrays.asList(50611L, 0L, 50619L));
        assertEquals(50601L, converter.getWorkRoleId(50611L));
        assertEquals(0L, converter.getWorkRoleId(50619L));

        workRole(50603L, 50603L, true, 50612L);
        workRole(50604L, 50604L, true, 50612L);
        // Two distinct work roles for duty role 50612 make the converter's constructor throw.
        assertThrows(RuntimeException.class, () -> new WorkRoleConverter(Arrays.asList(50612L)));
    }

    @Test
    void numbersTakeThePrefixOfTheirTeamAndOrgType() {
        save("hbss_numberprefix", "id", 50621L, "numberprefix", "GW", "type", "DUTYWORKROLES", "teamtype", 50622L, "orgtype", 50623L);
        // Clears the cached hbss_numberprefix entry before the prefix is looked up, so the row
        // saved above is read.
        HRAppCache.get("hbp").put("hbss_numberprefix", null);
        DynamicObject numbered = save("hbpm_dutyworkroles", "id", 50631L, "number", "A01", "teamtype", 50622L, "orgtype", 50623L);
        DynamicObject blank = save("hbpm_dutyworkroles", "id", 50632L, "number", " ", "teamtype", 50622L, "orgtype", 50623L);
        // A01 gets prefix GW joined with an underscore; a blank number is left as it is.
        WorkRoleNewHisUtils.setPrefixNumber(Arrays.asList(numbered, blank));
        assertEquals("GW_A01", numbered.getString("number"));
        assertEquals(" ", blank.getString("number"));
    }
}
