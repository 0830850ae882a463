/*
 * Names the module projects of this application and the entity and page identifiers for positions,
 * job levels and grades with their ranges, admin organisation pages, the list F7 control, and the
 * role event entities. PAGE_POSITION is also the entity that ChangeEventConstants maps source type
 * "10" to, so its value governs that lookup as well.
 */
package kd.hrmp.hbpm.common.constants;

/**
 * Several values repeat constants of other interfaces in this package: PAGE_HAOS_ADMINORG_STRUCT
 * and PAGE_HAOS_ADMINORGDETAIL match AdminOrgTreeListTemplateConstants, PAGE_HBPM_DUTY_WORK_ROLES
 * matches DutyWorkConstants, and PAGE_HBPM_WORKROLESHR matches HBPMPageConstants, so changing one
 * copy alone makes them point at different entities.
 */
public interface HBPMProjectNameConstants {
    /**
     * hrmp-hbpm-common
     */
    String HRMP_HBPM_COMMON = "hrmp-hbpm-common";
    /**
     * hrmp-hbpm-business
     */
    String HRMP_HBPM_BUSINESS = "hrmp-hbpm-business";
    /**
     * hrmp-hbpm-formplugin
     */
    String HRMP_HBPM_FORMPLUGIN = "hrmp-hbpm-formplugin";
    /**
     * hrmp-hbpm-opplugin
     */
    String HRMP_HBPM_OPPLUGIN = "hrmp-hbpm-opplugin";
    /**
     * hrmp-hbpm-mservice
     */
    String HRMP_HBPM_MSERVICE = "hrmp-hbpm-mservice";
    /**
     * hrmp-hbpm-mservice-api
     */
    String HRMP_HBPM_MSERVICE_API = "hrmp-hbpm-mservice-api";

    /**
     * 岗位实体号
     */
    String PAGE_POSITION = "hbpm_positionhr";
    /**
     * 基准岗位实体号
     */
    String PAGE_HOMS_POSITIONBBILL = "homs_positionbill";

    /**
     * 岗位组织实体号
     */
    String PAGE_ST_POSITION = "hbpm_stposition";

    /**
     *  组织树(含岗位)筛选
     */
    String PAGE_ORGMD_TREE_FILTER = "hbpm_orgmdtreefilter";

    /**
     *  岗位角色类型
     */
    String PAGE_HBPM_ROLE_TYPE="hbpm_roletype";
    /**
     *  职务工作角色
     */
    String PAGE_HBPM_DUTY_WORK_ROLES = "hbpm_dutyworkroles";
    /**
     *  汇报关系
     */
    String PAGE_HBPM_REPORTINGRELATION = "hbpm_reportingrelation";
    /**
    *  工作角色HR
    */
    String PAGE_HBPM_WORKROLESHR = "hbpm_workroleshr";

    /**
     * 岗位职级
     */
    String PAGE_JOBLEVEL="hbjm_joblevelhr";

    /**
     * 岗位职等
     */
    String PAGE_JOBGRADE="hbjm_jobgradehr";

    /**
     * 基准序列职级等级范围
     */
    String PAGE_JOBLEVELRANGE="hjm_joblevelrange";

    /**
     * 基准序列职等级范围
     */
    String PAGE_JOBGRADERANGE="hjm_jobgraderange";

    /**
     * 组织结构
     */
    String PAGE_HAOS_ADMINORG_STRUCT = "haos_adminorgstruct";

    /**
     * 行政组织
     */
    String PAGE_HAOS_ADMINORGDETAIL = "haos_adminorgdetail";

    /**
     * 行政组织基础
     */
    String PAGE_ADMINORG = "haos_adminorg";

    /**
     * 单据列表F7控件
     */
    String BOS_F7 = "bos_listf7";

    /**
     * 岗位组织接口实体
     */
    String PAGE_HBPM_POSITION_API= "hbpm_position_api";

    /**
     * 岗位角色业务事件
     */
    String PAGE_HBPM_ROLESBIZEVENT = "hbpm_rolesbizevent";

    /**
     * 岗位角色事件
     */
    String PAGE_HBPM_ROLESEVENT = "hbpm_rolesevent";

    /**
     * 岗位角色历史事件
     */
    String PAGE_HBPM_ROLESHISEVENT = "hbpm_roleshisevent";

}
