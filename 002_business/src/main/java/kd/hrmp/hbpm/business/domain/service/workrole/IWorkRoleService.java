package kd.hrmp.hbpm.business.domain.service.workrole;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任职项目
 */
public interface IWorkRoleService {
    /**
     * 通过职位boid，查询任职项目
     * @param dutyBoIds
     * @return
     */
    DynamicObject[] getWorkRoleDynByDutyBoId(List<Long> dutyBoIds);
}
