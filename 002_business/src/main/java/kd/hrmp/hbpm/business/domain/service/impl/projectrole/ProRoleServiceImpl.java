/*
 * Lazily created singleton that loads project role versions by their version ids, handing
 * ProjectRoleRepository a fixed list of properties to select.
 */
package kd.hrmp.hbpm.business.domain.service.impl.projectrole;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.domain.repository.projectrole.ProjectRoleRepository;
import kd.hrmp.hbpm.business.domain.service.projectrole.IProRoleService;

public class ProRoleServiceImpl implements IProRoleService {

    public static ProRoleServiceImpl getInstance() {
        return ProRoleServiceInstance.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class ProRoleServiceInstance {
        private static ProRoleServiceImpl INSTANCE = new ProRoleServiceImpl();
    }

    @Override
    public DynamicObject[] getProRoleVersionInfoByVidSet(Set<Long> vidSet) {
        // Only these properties are requested, including the version range bsed/bsled and the
        // current-version flag.
        String selectProperties = "id,boid,sourcevid,bsed,bsled,name,isdutypers,iscurrentversion,datastatus";
        return ProjectRoleRepository.getInstance().getProRoleVersionInfoByVidSet(selectProperties, vidSet);
    }
}
