package kd.hrmp.hbpm.common.constants;

/**
 * @Description 职位页面标识
 */
public interface HBPMPageConstants {

    /**
     * 岗位角色实体标识
     */
    String HBPM_ROLEPLAN = "hbpm_roleplan";

    /**
     * 项目角色实体标识
     */
    String HBPM_PROJECT_ROLES = "hbpm_projectroles";
    /**
     * 工作角色实体标识
     */
    String HBPM_WORK_ROLES_HR = "hbpm_workroleshr";


    /**
     * 职位类别实体标识
     */
    String HBPM_POSITION_TYPE = "hbpm_positiontype";

    /**
     * 岗位事件实体标识
     */
    String HBPM_POSEVENT = "hbpm_posevent";

    /**
     * 岗位事件业务实体标识
     */
    String HBPM_POSBIZEVENT = "hbpm_posbizevent";

    /**
     * 岗位历史事件实体标识
     */
    String HBPM_POSHISEVENT = "hbpm_poshisevent";

    /**
     * 组织团队实体标识
     */
    String HAOS_ADMIN_ORG_TEAM = "haos_adminorgteam";


    /**
     * 变动操作 基础数据
     */
    String HBPM_CHANGE_OPERATE = "hbpm_changeoperate";

    /**
     * 变动场景 基础数据
     */
    String HBPM_CHANGE_SCENE = "hbpm_changescene";

    /**
     * 变动类型 基础数据
     */
    String HBPM_CHANGE_TYPE = "hbpm_changetype";
}
