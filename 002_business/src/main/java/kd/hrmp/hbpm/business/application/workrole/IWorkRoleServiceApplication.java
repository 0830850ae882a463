package kd.hrmp.hbpm.business.application.workrole;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IWorkRoleServiceApplication {

    List<DynamicObject> createNewWorkRole(List<DynamicObject> workRoles, List<DynamicObject> contentRoleEntrys);

    List<DynamicObject> updateWorkRole(List<DynamicObject> workRoles);

    void addWorkRoles(List<DynamicObject> workRoles);

    void enableOrDisableRoles(String optionName, List<DynamicObject> workRoles);

    /**
     * Same as the two-argument form plus a Date.
     */
    void enableOrDisableRoles(String optionName, List<DynamicObject> workRoles, Date date);

    void changeWorkRolesProp(String msgMode, List<DynamicObject> workRoles);

    void deleteWorkRoles(List<Long> deleteIds);

    /**
     * queryAllParentRelations and queryAllChildRelations take the same parameters: a date, a list
     * of workRoleIds and a single id.
     */
    List<DynamicObject> queryAllParentRelations(Date date, List<Long> workRoleIds, Long id);

    List<DynamicObject> queryAllChildRelations(Date date, List<Long> workRoleIds, Long id);
}
