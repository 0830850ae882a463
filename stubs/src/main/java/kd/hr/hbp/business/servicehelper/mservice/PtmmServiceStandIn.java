// Stand-in for the ptmm app's IPTMMQueryMemberService: whether project roles have active members, from ptmm_projectmember in the store.
package kd.hr.hbp.business.servicehelper.mservice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Answers only getProjectRoleMembersById, from enabled ptmm_projectmember rows in the local store,
 * giving each requested role, in order, whether any such row names it.
 */
public class PtmmServiceStandIn extends MServiceStandIn {
    static final String PROJECT_MEMBER = "ptmm_projectmember";

    @Override
    public Object invoke(String service, String method, Object[] args) {
        if ("IPTMMQueryMemberService".equals(service) && "getProjectRoleMembersById".equals(method)) {
            return getProjectRoleMembersById(ids(arg(args, 0)));
        }
        throw unknown(service, method);
    }

    /** One {projectRoleId, isHaveMembers} per role: true when an enabled member row names the role. */
    private List<Map<String, Object>> getProjectRoleMembersById(List<Long> projectRoleIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (projectRoleIds.isEmpty()) {
            return result;
        }
        DynamicObject[] members = new HRBaseServiceHelper(PROJECT_MEMBER).queryOriginalArray("projectrole",
                new QFilter[]{new QFilter("projectrole", "in", projectRoleIds), new QFilter("enable", "=", "1")});
        Set<Long> withMembers = new HashSet<>();
        for (DynamicObject member : members) {
            withMembers.add(member.getLong("projectrole"));
        }
        for (Long roleId : projectRoleIds) {
            Map<String, Object> role = new LinkedHashMap<>();
            role.put("projectRoleId", roleId);
            role.put("isHaveMembers", withMembers.contains(roleId));
            result.add(role);
        }
        return result;
    }
}
