/*
 * Declares work role operations: creating roles from positions and new duty roles, updating,
 * adding, enabling or disabling, changing properties, deleting, and querying parent or child
 * relations.
 */
package kd.hrmp.hbpm.business.application.workrole;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IWorkRoleServiceApplication {

    List<DynamicObject> createNewWorkRole(List<DynamicObject> positions, List<DynamicObject> newDutyRoles);

    List<DynamicObject> updateWorkRole(List<DynamicObject> positions);

    void addWorkRoles(List<DynamicObject> workRoles);

    void enableOrDisableRoles(String enable, List<DynamicObject> workRoles);

    void enableOrDisableRoles(String enable, List<DynamicObject> workRoles, Date date);

    void changeWorkRolesProp(String msgMode, List<DynamicObject> workRoles);

    void deleteWorkRoles(List<Long> deleteIds);

    /**
     * The parent and child queries share one parameter list: a date, work role ids and a role type
     * id.
     */
    List<DynamicObject> queryAllParentRelations(Date date, List<Long> workRoleIds, Long roleTypeId);

    List<DynamicObject> queryAllChildRelations(Date date, List<Long> workRoleIds, Long roleTypeId);
}
