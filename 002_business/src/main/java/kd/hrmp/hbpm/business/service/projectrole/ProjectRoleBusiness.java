/*
 * Helpers for project roles. They find the single primary-in-charge work role of a project or of
 * its parent organization, and choose a role type reference by whether a main head exists. They
 * also ask a remote HR service which roles still have members, so those roles can be blocked from
 * disabling, and check that a project team passes the data rule. The methods are static and
 * independent, except that validProjectRoleMembers calls getProjectRoleMembers.
 */
package kd.hrmp.hbpm.business.service.projectrole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hrmp.hbpm.business.utils.PrjRolePermUtils;
import kd.hrmp.hbpm.common.constants.ProjectRoleConstants;

/**
 * @description 项目角色处理类
 */
public class ProjectRoleBusiness implements ProjectRoleConstants {
    private final static Log log = LogFactory.getLog(ProjectRoleBusiness.class);

    /**
     * Key read from each member map returned by the remote service.
     */
    private static final String IS_HAVE_MEMBERS =  "isHaveMembers";

    /**
     * 获取上级角色ID
     * **/
    public static Long getSuperRole(boolean isMainHead ,DynamicObject project) {
        if (project == null) {
            return null;
        }
        QFilter prjFilter ;
        // With isMainHead the search moves up to the organization in parentorg.id; otherwise the
        // project's own id is matched as adminorg.
        if (isMainHead) {
            // 获取主管特殊处理，取该项目的上级组织
            prjFilter = new QFilter("adminorg", "=", project.getLong("parentorg.id"));
        } else {
            prjFilter = new QFilter("adminorg", "=", project.getLong("id"));
        }
        HRBaseServiceHelper workRoleHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        QFilter dutyFilter = new QFilter("mainpeoincharge", "=", "1");
        DynamicObject[] projectRole = workRoleHelper
                .queryOriginalArray("id", new QFilter[]{prjFilter, dutyFilter, FILTER_IS_CURRENT_VERSION, Q_FILTER_ENABLE});
        // Returns an id only when exactly one current, enabled primary-in-charge role matches;
        // none or several give null.
        if (projectRole.length == 1) {
            return projectRole[0].getLong("id");
        }
        return null;
    }

    /**
     * 根据项目是否存在主管设置角色类型
     */
    public static DynamicObject getRoleTypeDynByMainHead(Boolean isMainHead) {
        HRBaseServiceHelper roleTypeHelper = new HRBaseServiceHelper("hbpm_roletype");
        DynamicObject roleTypeDyn = roleTypeHelper.generateEmptyDynamicObject();
        // isMainHead is unboxed here, so null is not accepted. The result is a reference holding
        // only a fixed id, not a loaded record.
        if (isMainHead) {
            roleTypeDyn.set("id", 1010L);
        } else {
            roleTypeDyn.set("id", 1030L);
        }
        return roleTypeDyn;
    }

    /**
     * 获取项目管理的项目角色成员信息
     *
     * @param projectMap <项目角色ID,项目角色名>
     * @return result 项目角色信息集合,List<Map<String, Object>>中
     *                 projectRoleId:项目团队角色ID
     *                 isHaveMembers:是否具有在职人员，若有为true
     */
    public static List<Map<String, Object>> getProjectRoleMembers(Map<Long,String> projectMap){
        // projectMap must not be null; only its keys are sent to the service, not the names.
        List<Long> ids = new ArrayList<>(projectMap.keySet());
        List<Map<String, Object>> result = new ArrayList<>();
        try {
            // The result is cast unchecked; each map is expected to carry projectRoleId and
            // isHaveMembers.
            result = (List)HRMServiceHelper.invokeHRService("ptmm","IPTMMQueryMemberService","getProjectRoleMembersById",new Object[]{ids});
        }catch (Exception e){
            // Any failure is logged and replaced by a business exception with a localized message,
            // so callers see one error type.
            log.error(e);
            throw new KDBizException(ResManager.loadKDString("接口异常，请联系统管理员", "ProjectRoleBusiness_2", "hrmp-hbpm-business",
                    new Object[0]));
        }
        return result;
    }

    /**
     * 检验项目角色是否有成员
     * @param idNameMap  项目角色ID和名称键值对
     * @return idTipMap <项目角色Id,错误信息>
     */
    public static Map<Long,StringBuilder> validProjectRoleMembers(Map<Long,String> idNameMap){
        // Null or empty input gives null rather than an empty map.
        if(idNameMap == null || idNameMap.size() < 1){
            return null;
        }
        List<Map<String, Object>> roleMembers = getProjectRoleMembers(idNameMap);
        Map<Long,StringBuilder> idTipMap = new HashMap<>(16);
        String tipMessage =  ResManager.loadKDString("存在在职人员，不能禁用", "ProjectRoleBusiness_1", "hrmp-hbpm-business",
                new Object[0]);
        roleMembers.forEach(map ->{
            // Only roles flagged as having members get an entry; a missing flag makes the unboxing
            // cast fail.
            if (!(boolean)map.get( IS_HAVE_MEMBERS)){
                return;
            }
            // Each role gets its own builder, so callers can append more text per role.
            StringBuilder tip = new StringBuilder();
            tip.append(tipMessage);
            idTipMap.put((Long)map.get("projectRoleId"),tip);
        });
        return idTipMap;
    }

    /**
     * 校验项目团队是否有权限
     *
     * @param currentNodeId 当前节点ID
     * @return true：有权限，可以访问  ,false：未授权，不能访问
     */
    public static boolean checkPermWithDataAndBU(Object currentNodeId) {
        // An always-true filter starts the condition, so the query still has a valid filter when
        // no data rule applies.
        QFilter qFilter = new QFilter("1", "=", 1);
        // 行级
        Optional.ofNullable(PrjRolePermUtils.getDataRuleForBdProp("projteam")).ifPresent(qFilter::and);
        // The node id passes through its string form, so any value whose text is a long works;
        // null or non-numeric text throws NumberFormatException.
        long value = Long.parseLong(String.valueOf(currentNodeId));
        DynamicObjectCollection projTeams = QueryServiceHelper.query("haos_projteambaseinfo", "id,enable", new QFilter[]{new QFilter("id", "=", value),
                qFilter});
        // True only when exactly one team with that id passes the filters.
        return projTeams.size() == 1;
    }
}
