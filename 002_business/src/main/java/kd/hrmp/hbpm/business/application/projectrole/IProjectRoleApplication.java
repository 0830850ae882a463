/*
 * Declares project role operations. Save, disable and both change methods take project role
 * objects and share one reply type, HisResponse of VersionChangeRespData. Two query methods check
 * for disabled data and read version info.
 */
package kd.hrmp.hbpm.business.application.projectrole;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;

public interface IProjectRoleApplication {

    HisResponse<VersionChangeRespData> saveProjectRoles(List<DynamicObject> projectRoles);

    HisResponse<VersionChangeRespData> disableProjectRoles(List<DynamicObject> projectRoles);

    HisResponse<VersionChangeRespData> changeProjectRolesOnlyADRelation(List<DynamicObject> projectRoles);

    HisResponse<VersionChangeRespData> changeProjectRoleByProjectTeam(List<DynamicObject> projectRoles);

    /**
     * Gives one boolean for all the given vids together, not one result per vid.
     */
    boolean isHadDisableData(List<Long> projectTeamVersionVids, String tableName);

    /**
     * 根据项目编制版本Id获取项目角色版本信息
     * @param projTeamVersionVid 项目编制版本vid
     * @return 项目角色版本信息
     */
    Map<Long, Map<String,Map<String,Object>>> getProRoleVersionInfoByVid(Long projTeamVersionVid,Long projteamboId);
}
