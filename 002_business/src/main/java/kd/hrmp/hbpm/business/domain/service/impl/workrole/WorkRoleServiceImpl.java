/*
 * Singleton service that loads work role records for a list of duty boids by delegating to
 * WorkRoleRepository with a fixed property list.
 */
package kd.hrmp.hbpm.business.domain.service.impl.workrole;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.domain.repository.workrole.WorkRoleRepository;
import kd.hrmp.hbpm.business.domain.service.workrole.IWorkRoleService;

public class WorkRoleServiceImpl implements IWorkRoleService {
    @Override
    public DynamicObject[] getWorkRoleDynByDutyBoId(List<Long> dutyBoIdList) {
        // Requests the related position and admin org ids along with the version range and the
        // status flags.
        String selectProperties = "id,boid,position.id,adminorg.id,bsed,bsled,iscurrentversion,datastatus";
        return WorkRoleRepository.getInstance().getWorkRoleDynByDutyBoId(selectProperties, dutyBoIdList);
    }

    public static WorkRoleServiceImpl getInstance() {
        return WorkRoleServiceInstance.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call and shared afterwards.
     */
    private static class WorkRoleServiceInstance {
        private static WorkRoleServiceImpl INSTANCE = new WorkRoleServiceImpl();
    }
}
