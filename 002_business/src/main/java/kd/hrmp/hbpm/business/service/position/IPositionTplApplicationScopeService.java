/*
 * Declares lookups for the position templates whose application scope covers an admin org,
 * identified by its long structure number, and for an org's subordinate orgs.
 */
package kd.hrmp.hbpm.business.service.position;

import java.util.List;

public interface IPositionTplApplicationScopeService {

    List<Long> queryApplicationScope(Long adminorgId, String longStructNumber);

    /**
     * 根据行政组织id，获取下级行政组织
     * @param orgId
     * @return
     */
    List<Long> getSubOrgId(Long orgId);


    boolean contansApplicationScope(Long positionTplId, Long adminorgId, String longStructNumber);
}
