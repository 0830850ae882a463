/*
 * Declares duty role operations: building or updating duty roles from positions, then adding,
 * changing, deleting, and enabling or disabling them.
 */
package kd.hrmp.hbpm.business.application.workrole;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDutyWorkRoleServiceApplication {

    List<DynamicObject> createNewDutyRole(List<DynamicObject> positions);

    List<DynamicObject> updateDutyRole(List<DynamicObject> positions);

    void addDutyRoles(List<DynamicObject> dutyRoles);

    void changeDutyRoles(String msgMode, List<DynamicObject> dutyRoles);

    void deleteDutyRoles(List<Long> dutyRoleIds);

    void enableOrDisableDutyRoles(List<DynamicObject> dutyRoles, String status);

    /**
     * Overload of the method above that also passes needCheckVersionDate.
     */
    void enableOrDisableDutyRoles(List<DynamicObject> dutyRoles, String status, Date needCheckVersionDate);
}
