/*
 * Collects the keys for work roles: API operation tags, team and organization types, role and
 * source type codes, property names, page identifiers, tree-filter controls and operation types.
 * Several codes share a number across groups: ROLETYPE_CHARGE, ROLE_SOURCE_TYPE_POS, TEAM_TYPE_POS
 * and ORG_TYPE_POS are all 1010. So a value means something only together with the field that
 * stores it. Compare the boxed Long codes with equals, because Long.valueOf guarantees caching
 * only from -128 to 127.
 */
package kd.hrmp.hbpm.common.constants;

/**
 * <p>@描述：作业角色常量类</p>
 *
 */
public interface WorkRolesConstants {

    /**
     * The four API tags have the same texts as ReportRelConstants.
     */
    String ENABLE_API="enable_api";

    String DISABLE_API="disable_api";

    String CHANGE_API="change_api";

    String SAVE_API="save_api";// 是在建模时，点保存按钮时，插件所用标识

    String CHANGE_PROP_TYPE = "change_prop_type";// 变更作业角色-》类型时使用

    /**
     * MODIFY_UNUSING and CHANGE_ENABLED repeat ReportRelConstants' "1" and "2".
     */
    String MODIFY_UNUSING = "1"; // 不可用修改

    String CHANGE_ENABLED = "2"; // 已生效变更

    String TEAMTYPE = "teamtype";//团队类型

    String ORGTYPE = "orgtype";//组织类型

    /**
     * PARENT maps to parentrole, not parent; the plain parent key is PROPERNAME_PARENT.
     */
    String PARENT = "parentrole";//上级作业角色

    /**
     * These team type codes are the Strings "0" and "1", while TEAM_TYPE_POS below is a Long, so
     * the two sets need different comparisons.
     */
    String TEAMTYPE_ADMINORG = "0"; // 团队类型为管理组织类型

    String TEAMTYPE_VIRTUALTEAM= "1"; // 团队类型为虚拟团队类型

    Long ROLETYPE_CHARGE = 1010L; // 作业角色为负责人的类型
    
    Long ROLE_SOURCE_TYPE_POS = 1010L; // 作业角色为岗位来源类型

    Long ROLE_SOURCE_TYPE_STDPOS = 1020L; //来源类型 -- 标准岗初始化
    
    Long TEAM_TYPE_POS = 1010L;// 团队类型为岗位时

    Long ORG_TYPE_POS = 1010L; // 组织类型为岗位

    Long ROLETYPE_WORKER = 1020L;//作业角色为执行者的类型

    Long ROLETYPE_SERVER = 1030L; // 作业角色为服务者类型

    /**
     * The create-type codes are the Strings "0", "1" and "2".
     */
    String CREATETYPE_PERSET = "0";// 作业角色来源类型为默认预设

    String CREATETYPE_SELFSET = "1";//作业角色来源人员配置岗位

    String CREATETYPE_POSITION = "2";//作业角色来源类型为岗位

    /**
     * The plural ROLES_ prefix differs from ROLE_SOURCE_TYPE_POS and ROLE_SOURCE_TYPE_STDPOS. With
     * them, the source-type codes are 1010, 1020 and 1060.
     */
    Long ROLES_SOURCE_TYPE_SYS = 1060L;//作业角色来源类型为系统预设 

    /**
     * PROPERNAME_TEAMTYPE repeats TEAMTYPE, and PROPERNAME_PARENTROLE repeats PARENT.
     */
    String PROPERNAME_TEAMTYPE = "teamtype";

    String PROPERNAME_ADMINORG = "adminorg";

    String PROPERNAME_VIRTUALTEAM = "virtualteam";

    String PROPERNAME_ROLETYPE = "roletype";

    String PROPERNAME_CREATETYPE = "createtype";

    String PROPERNAME_NUMBER ="number";

    String PROPERNAME_MAINCHARGE = "mainpeoincharge";

    String PROPERNAME_PARENTROLE = "parentrole";

    String PROPERNAME_PARENTORG = "parentorg";

    String PROPERNAME_SOURCETYPE = "rolesourcetype";

    String PROPERNAME_ROLE = "role";
    
    String PROPERNAME_COMPANY = "company";
    
    String PROPERNAME_REPORTINGTYPE = "reportingtype";
    
    String PROPERNAME_ENABLEDATE = "enabledate";
    
    String PROPERNAME_DIASBLEDATE = "disabledate";
    
    String PROPERNAME_POSITION = "position";
    
    String PROPERNAME_PARENT = "parent";
    
    String PARENT_ID = "parent.id";
    
    String PROPERNAME_PARENTCOMPANY = "parentcompany";
    
    String PROPERNAME_PARENTADMIN = "parentadmin";
    
    String PROPERNAME_PARENTPOSITION = "parentposition";
    
    String PROPERNAME_PARENTVIRTUALTEAM = "parentvirtualteam";
    
    String PROPERNAME_WORKROLE = "workrole";

    String PAGE_WORKROLES = "hbpm_workroleshr"; // 作业角色表单标识

    String PAGE_WORKROLETEMP = "hbpm_workroletemp";//作业角色临时表

    /**
     * This is the same identifier as ReportRelConstants.PAGE_REPORTINGRELATION.
     */
    String PAGE_REPORTINGRELATION = "hbpm_reportingrelation";//汇报关系表

    String PAGE_POSITION = "hbpm_positionhr";

    String PAGE_ORG_STRUCTURE = "haos_adminstructtpl"; // 组织视图表单标识

    String PAGE_PERSONROLERELHIS = "haos_personrolerelhis"; // 人员角色关系历史查询表单

    String PAGE_PERSONROLERELQUERYHIS = "haos_personrolerellist"; // 人员角色关系列表页面

    String PAGE_PERSONROLEREL = "haos_personrolerel";

    /**
     * This is the text 1010, the same as ReportRelConstants.SYSTEM_REPORT_TYPE_ID_S.
     */
    String REPORTINGTYPEID_ADMIN = "1010";

    String PARAM_ROLEID = "roleId";

    String BTN_TREE_FILTER  = "btntreefilter";

    String TREE_FILTER_OPERATION = "treefilteroperation";

    String PAGE_ORG_TREEFILTERDLG = "haos_orgtreefilterdialog";// 树过滤展示弹窗

    String CHK_INCLUDE_CHILD = "chkincludechild";//参数字段-包含下级

    String CHK_SHOW_DEPT = "chkshowdept";//参数字段-显示部门层级

    String CHK_SHOW_DISABLE = "chkshowdisable";//参数字段-显示停用

    /**
     * The operation types run from "1" to "7" as Strings, so compare them with equals.
     */
    String OP_TYPE_SAVE = "1"; // 保存

    String OP_TYPE_ADD = "2"; // 新建

    String OP_TYPE_UPDATE = "3"; // 变更

    String OP_TYPE_DELETE = "4"; // 删除

    String OP_TYPE_ENABLE = "5"; // 启用

    String OP_TYPE_DISABLE = "6"; // 禁用

    String OP_TYPE_VALIDATE = "7"; // 生效性校验
    
    /**
     * All the HAOS_-named constants here hold hbpm_ values except HAOS_WORKROLES_BLEVENT, which
     * holds a haos_ value. When matching a page, go by the value, not the name.
     */
    String HAOS_WORKROLESHIS = "hbpm_workroleshis";  // 作业角色历史表单标识
    
    String HAOS_WORKROLESLIST = "hbpm_workroleslist";  // 作业角色列表表单标识
    
    String HAOS_WORKROLES = "hbpm_workroles";  // 作业角色主数据表单标识

    String HAOS_WORKROLES_BLEVENT = "haos_workroles_blevent";  // 作业角色动作事件

    String HAOS_WORKROLES_OPEVENT = "hbpm_workroles_opevent";  // 作业角色业务事件

    String HAOS_WORKROLESREFRED = "hbpm_workrolesrefred";  // 作业角色回写表单标识

    String RELATE_COMPANY_ORG = "10050_S";

    String RELATE_DEPARTMENT_ORG = "11050_S";

    String RELATE_GROUP_ORG = "1060_S";

    String RELATE_AREA_ORG = "11070_S";

    String START_DATE = "startdate";

    String PAGE_ADMIN_ORG = "haos_adminorghr";
    
    String INITSTATUS = "initstatus";// 作业角色的是否初始化状态
    
}
