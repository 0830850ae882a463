/*
 * Declares loading of project role records by a set of their version ids.
 */
package kd.hrmp.hbpm.business.domain.service.projectrole;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public interface IProRoleService {

    /**
     * 根据项目角色vid集合获取项目角色
     */
    DynamicObject[] getProRoleVersionInfoByVidSet(Set<Long> proRoleVidSet);
}
