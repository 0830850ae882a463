/*
 * Collects the field keys, page identifiers, operation keys, numeric change codes and shared query
 * filters that project-role forms, lists and operation plugins use to name the same properties.
 * The String and primitive fields are compile-time constants, and javac copies them into each
 * caller, so changing one means rebuilding those callers. The boxed Long codes and the QFilter
 * fields are different: they are created once, when the interface is first initialized, and every
 * user shares them.
 */
package kd.hrmp.hbpm.common.constants;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;

/**
 * 项目-项目角色常量
 **/
public interface ProjectRoleConstants {

	/**
	 * The field is stored as text rather than a boolean, and FILTER_IS_CURRENT_VERSION compares it
	 * with the literal "1".
	 */
	String FIELD_ISCURRENTVERSION = "iscurrentversion";

	String STR_ONE = "1";
	String STR_ZERO = "0";
	String ENABLE = "enable";
	/**
	 * ENABLED and DISABLED have the same text as STR_ONE and STR_ZERO, and Q_FILTER_ENABLE
	 * compares the ENABLE field with ENABLED.
	 */
	String ENABLED = "1";
	String ID = "id";
	String DISABLED = "0";
	int INT_CAPACITY = 16;

	String NUMBER = "number";
	String PARENT = "parent";

	String ENTRY_ENTITY = "entryentity";
	String NAME = "name";
	String SEMICOLON = ";";
	String SAVE = "save";
	String NEW = "new";
	String CREATE_TIME = "createtime";
	String PAGE_PROJECTROLES = "hbpm_projectroles";
	String PROJECTROLE = "projectrole";
	String DATE = "date";

	String PRO_ROLE_SIDEBAR = "PRO_ROLE_SIDEBAR";
	String ADDANDBUTTON = "addandbutton";//新增下级，保留按钮

	String ADDANDLINKCLICK = "addandlinkclick";//新增下级，快捷点击

	String MODIFYANDBUTTON = "modifyandbutton";//修改下级，保留按钮

	String MODIFYANDLINKCLICK = "modifyandlinkclick";//修改下级，快捷点击

	String CHANGEOPER = "changetype";//变更类型（原名变更操作）

	String CHANGE_SCENE = "changescene";

	String CHANGE_REASON = "changereason";

	String CHANGE_DESC = "changedesc";

	String ATTACHMENTPANELAP = "attachmentpanelap";
	String EFFECTDATE = "effectdate";

	String REPORTCORELTYPE = "reportcoreltype";

	/**
	 * WORKROLE has the same text as PARENT, so both names address the one parent key.
	 */
	String WORKROLE = "parent";//作业角色

	String PARENT_ORG = "parentorg";

	String BSED = "bsed";

	/**
	 * The projteam keys build on PROJTEAM by appending names: PROJTEAM_PARENT_ID is
	 * PROJTEAM_PARENT followed by .id, and PROJTEAM_ORG_ID does the same with org.
	 */
	String PROJTEAM_ID = "projteam.id";

	String PROJTEAM_PARENT = "projteam.parentorg";

	String PROJTEAM_PARENT_ID = "projteam.parentorg.id";

	String PROJTEAM_ORG_ID = "projteam.org.id";

	String HBPM_REPORTINGREL = "hbpm_reportingrel";

	String SAVEANDADD = "saveandadd";

	String ISDUTYPERS = "isdutypers";

	String DESIGN = "design";

	String SUPERROLES = "superroles";

	String SUPERROLES_ID = "superroles.id";

	String REPORTING_REL_BO_ID = "reportingrelboid";

	String BSLED = "bsled";

	String REPORTINGRELBSLED = "reportingrelbsled";

	/**
	 * 变更类型（原名变更操作） - 修改
	 */
	Long CHANGEOPER_MODIFY = 1020L;

	/**
	 * 变更类型（原名变更操作） - 注销
	 */
	String CHANGEOPER_DISABLE = "1030";

	//hbpm_projectroles  界面展示用的，跟回写表里的不一样
	String CHANGE_TYPE = "changetype";

	/**
	 * 	  变更类型（新界面中的原名变更操作） - 新增
 	 */
	Long CHANGE_TYPE_NEW = 1010L;

	/**
	 * 	  变更类型（新界面中的原名变更操作） - 隶属关系及当事人
	 */
	Long CHANGE_TYPE_PARENT = 1020L;

	/**
	 * 	  变更类型（新界面中的原名变更操作） - 信息变更
	 */
	Long CHANGE_TYPE_INFO = 1030L;

	/**
	 * 	  变更类型（新界面中的原名变更操作） - 注销
	 */
	Long CHANGE_TYPE_DISABLE = 1040L;

	/**
	 * 变更操作（原名回写类型） - 新增
	 */
	String CHANGE_OPERATE = "changeoperate";
	/**
	 * These codes are boxed Longs, so compare them with equals. 1010 lies outside the -128 to 127
	 * range that Long.valueOf is guaranteed to cache, so this field, CHANGE_TYPE_NEW and
	 * PR_CHANGE_SCENE_ADD may be different objects under ==. The changeoperate set reuses 1010,
	 * 1030 and 1040 from the changetype set, adds 1060 and 1070, and has no 1020.
	 */
	Long CHANGE_OPERATE_NEW = 1010L;

	/**
	 * 变更操作（原名回写类型） - 信息变更
	 */
	Long CHANGE_OPERATE_INFO = 1030L;

	/**
	 * 变更操作（原名回写类型） - 注销
	 */
	Long CHANGE_OPERATE_DISABLE = 1040L;

	/**
	 * 变更操作（原名回写类型） - 协同变更
	 */
	Long CHANGE_OPERATE_COOPERATE = 1060L;

	/**
	 * 变更操作（原名回写类型） - 导入
	 */
	Long CHANGE_OPERATE_IMPORT = 1070L;



	/**
	 * 变更场景 - 新增
	 */
	Long PR_CHANGE_SCENE_ADD = 1010L;

	/**
	 * 变更场景 - 修改
	 */
	Long PR_CHANGE_SCENE_UPDATE = 1020L;

	/**
	 * 变更场景 - 禁用
	 */
	Long PR_CHANGE_SCENE_DISABLE = 1030L;

	/**
	 * 变更类型 - 新增
	 */
	Long PR_CHANGE_TYPE_ADD = 1010L;

	/**
	 * 变更类型 - 修改
	 */
	Long PR_CHANGE_TYPE_UPDATE = 1030L;

	/**
	 * 变更类型 - 禁用
	 */
	Long PR_CHANGE_TYPE_DISABLE = 1040L;

	/**
	 * 变更场景(子分类) - 责任人被替换
	 */
	Long PR_CHANGE_SUB_SCENE_DUTY_BE_REPLACE = 10101L;

	/**
	 * 变更场景(子分类) - 负责人替换
	 */
	Long PR_CHANGE_SUB_SCENE_DUTY_REPLACE = 10102L;

	/**
	 * 页面参数值(协同关系变更)
	 */
	String COOPERATION_CHANGE = "cooperationchange";



	/**  hbpm_projectroles_list 参数 */
	String ROLES_TYPE = "rolestype";

	/** 插件属性 */
	String FORM_PLUGIN = "hrmp-hbpm-formplugin";
	/**
	 * FORM_PLUGIN has the same value as SYSTEM_TYPE_FORM_PLUGIN further down, so both names
	 * resolve to one plugin string.
	 */
	String OP_PLUGIN = "hrmp-hbpm-opplugin";
	String ENTITY_HBPM_PROJECTROLESDETAIL = "hbpm_projectrolesdetail";
	/**
	 * This holds the same identifier as PAGE_PROJECTROLES.
	 */
	String HBPM_PROJECTROLES = "hbpm_projectroles";
	/**
	 * NUMBER_EXIST and EXIST are message keys, not entity fields; EXIST holds the NameExist key.
	 */
	String NUMBER_EXIST = "NumberExist";
	String EXIST = "NameExist";
	String SPECIAL_SYMBOLS = "specialsymbols";

	/** 校验 */
	String PROJTEAM = "projteam";
	/**
	 * 子项目角色表的子项目角色字段
	 */
	String SUBORDINATE_RELATIONS = "subordinateRelations";
	/**
	 * The camel-case keys from here to COLLABORATION_ROLES name validation cases. They are not
	 * lowercase entity field keys like the ones above.
	 */
	String DESIGN_BEFORE_EST = "designBeforeEst";
	String DESIGN_BEFORE_PRO_EARLIEST_EFI = "designBeforeEarliestEfi";
	String EFI_BEFORE_DESIGN = "efiBeforeDesign";
	String EFI_BEFORE_PRO_EARLIEST_EFI = "efiBeforeProEarliestEfi";
	String AT_LEAST_ONE_LEADER = "atLeastOneLeader";
	String PAGE_NUMBER_REPEAT = "pageNumberRepeat";
	String ADD_ANOTHER_LEADER_NOT_TODAY_EFFECT = "addAnotherLeader";
	String COLLABORATION_ROLES = "collaborationRoles";
	/**
	 * 决定单上的协同关系相关
	 */
	String COLLABORATIVE_RELATIONSHIP_CYCLE = "collaborativerelationshipcycle";
	String COLLABORATIVE_RELATIONSHIP_REPEAT = "collaborativerelationshiprepeat";
	String PLAN_NUMBER = "plannumber";
	String PLAN_NAME = "planname";

	/**
	 * This filter is built once at interface initialization and shared by every caller. It matches
	 * rows whose iscurrentversion equals the string "1".
	 */
	QFilter FILTER_IS_CURRENT_VERSION = new QFilter(FIELD_ISCURRENTVERSION, "=", "1");
	/** 有效 */
	QFilter Q_FILTER_ENABLE = new QFilter(ENABLE, "=", ENABLED);


	/**
	 * The filter matches rows whose datastatus is "1" or "2". Its value list comes from
	 * Arrays.asList, which is fixed-size.
	 */
	QFilter Q_FILTER_HIS_DATA_STATUS = new QFilter("datastatus", "in", Arrays.asList("1", "2"));



	String MAIN_PEOIN_CHARGE = "mainpeoincharge";
	String ROLE_ENTRY_ENTITY = "roleentryentity";

	String IS_DEFAULT_PLAN = "isdefaultplan";//是否默认方案的标识
	String IS_SYS_PRE_SET = "issyspreset";//是否系统预置的标识

	String OTCLASSIFY = "otclassify";

	long OT_CLASSIFY_1010 = 1010L;//管理组织

	/**
	 * These are primitive longs, unlike the boxed codes above, so == compares the values exactly.
	 * PROJECT_GROUP_CLASSIFY has the same value, and ProjectRoleTreeListConstants holds it as the
	 * string "1020".
	 */
	long OT_CLASSIFY_1020 = 1020L;//项目团队
	//角色类别为项目团队类型

	long PROJECT_GROUP_CLASSIFY = 1020L;//项目团队

	String INIT_STATUS_FINISH = "2";//初始化完成的状态，业务数据还未更新
	String BO_ID = "boid";

	/**
	 * 角色来源类型 - 预置岗位
	 */
	Long ROLE_SOURCE_POSITION = 1010L;

	/**
	 * 角色来源类型 - 组织变更
	 */
	Long ROLE_SOURCE_ADMIN = 1020L;

	/**
	 * 角色来源类型 - 项目自建
	 */
	Long ROLE_SOURCE_PROJECT = 1030L;

	String ROLE_SOURCE_TYPE = "rolesourcetype";

	String SOURCE_V_ID = "sourcevid";

	String ORG_ID = "org.id";

	//建模
	String SAVE_DO_NOTHING = "save_donothing";//无异动保存

	/**
	 * The three save keys differ only in their suffixes, so a caller must pass the exact text to
	 * pick the save path.
	 */
	String SAVE_CHANGE = "save_change";//异动保存

	String SAVE_COOP_CHANGE = "save_coop_change";//保存协同回写

	String SYSTEM_TYPE_BUSINESS = "hrmp-hbpm-business";
	String SYSTEM_TYPE_FORM_PLUGIN = "hrmp-hbpm-formplugin";

	String DONOTHING_SAVE_AND_NEW = "donothing_saveandnew";

	String COOP_REL_CHG = "reportingrelchange";

	/**
	 * In this pattern, uppercase MM is the month and lowercase dd the day of the month; writing mm
	 * instead would format minutes.
	 */
	String DEFAULT_DATA_PATTERN = "yyyy-MM-dd";

	/**
	 * These keys start with parent., the same text as PARENT.
	 */
	String COOP_PARENT_FIRSTBSED = "parent.firstbsed";

	String COOP_PARENT_NAME = "parent.name";

	String ORG = "org";

	/** 导入当前方案按钮 */
	String BTN_IMPORT_ROLEPLAN = "importroleplan";

	String PAGE_EVENT_SUM = "hbpm_rolecheventsum";

	String PAGE_EVENT_DETAIL = "hbpm_rolecheventdetail";

	/** 操作明细 */
	String PAGE_OP_DETAIL = "hbpm_rolechopdetail";


	/**
	 * The camel-case keys from here to BO_ID_HUMP_KEY are spelled differently from the lowercase
	 * field keys, for example boId versus BO_ID's boid, so lookups must use the exact constant.
	 */
	String OLD_PRO_ROLE_MAIN_DUTY_VID_KEY = "oldMainDutyVid";
	// 新编码规则key
	/** 项目角色数据类型 */
	String PRO_ROLE_DATA_TYPE_KEY = "dataType";
	/** vid */
	String VID_KEY = "vid";
	/** boId */
	String BO_ID_HUMP_KEY = "boId";

	/**
	 * 变更原因页面
	 */
	String PRO_ROLE_CHANGE_REASON_PAGE = "hbpm_rolechangereason";

	/**
	 * 变更原因id
	 */
	String PRO_ROLE_CHANGE_REASON_ID = "changereason.id";

	/**
	 * 变更原因
	 */
	String PRO_ROLE_CHANGE_REASON = "changereason";
}
