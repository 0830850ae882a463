/*
 * Looks up work-role records in "hbpm_workroleshr" whose position is in a given list and whose
 * init status is "2", newest id first. The repository is a singleton created through a holder
 * class.
 */
package kd.hrmp.hbpm.business.domain.repository.workrole;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WorkRoleRepository {

    private static class WorkRoleInstance {
        private static WorkRoleRepository INSTANCE = new WorkRoleRepository();
    }

    public static WorkRoleRepository getInstance(){
        return WorkRoleInstance.INSTANCE;
    }
    public DynamicObject[] getWorkRoleDynByDutyBoId(String selectProperties, List<Long> boIdList) {
        // A new helper is built on every call rather than held as a field.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        // The values in boIdList are matched against the "position" field.
        QFilter idFilter = new QFilter("position", "in", boIdList);
        QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
        return serviceHelper.query(selectProperties,new QFilter[]{idFilter,initStatusFilter}," id desc");
    }
}
