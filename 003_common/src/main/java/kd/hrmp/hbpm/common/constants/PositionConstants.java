/*
 * Shared keys and codes for the position module: field keys, page and entity identifiers,
 * operation keys, operation-type and change-type codes, and page or query parameter names. There
 * are no methods, so callers only read these values when they build queries, open pages or compare
 * field values. Most values are strings, while a few change-type and type ids are boxed Long or
 * Integer, and one database route object is created here and shared by every caller.
 */
package kd.hrmp.hbpm.common.constants;

import kd.bos.db.DBRoute;

/**
 * Every field in an interface is implicitly public, static and final, so the mixed modifiers below
 * all mean the same thing, including the Long declared without final just below.
 */
public interface PositionConstants {
    // 业务编码 团队类型（职位团队）
    static Long ORGTEAM_TEAMTYPE_POSITION = 1010L;

    // 业务编码 实体类型（职位实体）
    static final String ENTITY_TYPE_POSITION = "1060";

    // 业务编码 实体类型（职位实体）
    static final String ID_ENTITYTYPE_POSITION = "2020";

    // 页面标识 操作状态展示页面
    static final String PAGE_POSITIONHIS = "hbpm_positionhis";

    // 页面标识 业务号码规则
    static final String PAGE_BOSCODERULE = "bos_coderule";

    // 操作 变更
    static final String OP_DOCHANGE = "dochange";

    // 操作 保存
    static final String OP_SAVE = "save";

    // 操作 启用职位
    static final String OP_ENBALEPOS = "enablepos";

    // 属性改变
    static final String PROPERTY_CHANGE = "propertychange";

    // 汇报关系改变
    static final String REPORT_CHANGE = "reportchange";

    // 任职关系改变
    static final String MODIFY = "modify";

    // 初始化状态
    static final String INIT_STATUS = "initstatus";

    // 初始化数据来源
    static final String INIT_DATA_SOURCE = "initdatasource";

    // 初始化批次
    static final String INIT_BATCH = "initbatch";

    // 序时簿图标悬浮标提示枚举
    static final String LOOP_CHECK_ENUM = "loopCheckEnum";

    /**
     * Field key for the effective-date column, matched exactly as written.
     */
    static final String FIELD_EFFDT = "effdt";

    /**
     * Key of the enable field, paired with the enable and disable codes that follow.
     */
    static final String ENABLE = "enable";
    // 业务编码 操作类型（变更）
    static final String OPTYPE_CHANGE = "5";

    // 操作类型（启用）
    static final String OPTYPE_ENABLE = "6";

    // 操作类型（停用）
    static final String OPTYPE_DISABLE = "7";

    // 操作类型（岗位链变更（变更））
    static final String OPTYPE_JOBCHANGE_CHANGE = "9";

    // 操作类型（岗位链变更（任职变更））
    static final String OPTYPE_JOBCHANGE_MODIFY = "10";

    // 操作类型（组织异动跟随操作（变更））
    static final String OPTYPE_ORGCHANGE_CHANGE = "11";

    // 操作类型（组织异动跟随操作（任职变更））
    static final String OPTYPE_ORGCHANGE_MODIFY = "12";

    // 操作类型（组织异动跟随操作（失效））
    static final String OPTYPE_ORGCHANGE_DISABLED = "13";

    // 操作类型（岗位异动跟随操作（任职变更））
    static final String OPTYPE_POSITIONMOVE_MODIFY = "14";

    // 操作类型（岗位异动跟随操作（变更））
    static final String OPTYPE_POSITIONMOVE_CHANGE = "15";

    // 岗位异动跟随操作（变更），岗位族岗位序列级别联动
    static final String OPTYPE_DIFFJOBCHANGE_CHANGE = "16";

    // 岗位异动跟随操作（任职变更），岗位族岗位序列级别联动
    static final String OPTYPE_DIFFJOBCHANGE_MODIFY = "17";

    /**
     * Key for a business object id, read from or written to data objects by name.
     */
    static final String BIZ_OBJECT_ID = "bizobjectid";

    /**
     * Holds two field keys, the admin organisation key and the level key, joined by a comma as one
     * selection string.
     */
    static final String STRUCT_ORGID_LEVEL = "adminorg,level";
    static final String STRUCT_LEVEL = "level";
    static final String STRUCT_STRUCTLONGNUMBER = "structlongnumber";
    /**
     * These levels are strings, not numbers, so they must be compared to a field value with
     * equals, for example "1".equals(value).
     */
    static final String level_1 = "1";
    static final String level_2 = "2";

    static final String ADMINORG = "adminorg";
    /**
     * The ".id" forms reach the id of the referenced object behind the plain key of the same stem
     * above.
     */
    static final String ADMINORG_ID = "adminorg.id";
    static final String ADMINORG_ENABLE = "adminorg.enable";
    static final String JOB = "job";
    static final String JOB_ID = "job.id";
    static final String JOB_POSITION_TYPE = "jobpositiontype";
    static final String PROATTR_ID = "proattr.id";
    static final String POSITION_TYPE = "positiontype";
    static final String POSITION_CLASSIFY = "positionclassify";
    static final String GROUP = "group";
    static final String KEY_POSITION = "keyposition";
    static final String POSITION_TYPE_ID = "positiontype.id";
    static final String IS_LEADER = "isleader";
    static final String IS_SENSITIVE = "issensitive";
    static final String DEPUTY_TYPE = "deputytype";
    static final String ORIENTATION = "orientation";
    static final String DUTY = "duty";
    static final String STANDARD = "standard";
    /**
     * Digit flags "1" and "0"; they are not interchangeable with the word flags YES and NO further
     * down.
     */
    static final String IS_YES = "1";
    static final String IS_NO = "0";
    /**
     * ROLE_TYPE_RESPONSIBLE and POSITION_TYPE_MANAGE_ID are both "1010", and the next two are both
     * "1020", so a compared value alone cannot tell which of the paired constants was meant.
     */
    static final String ROLE_TYPE_RESPONSIBLE = "1010";
    static final String POSITION_TYPE_COLLABORATION = "1020";
    static final String POSITION_TYPE_MANAGE_ID = "1010";
    static final String POSITION_TYPE_NONMANAGE_ID = "1020";
    /**
     * A camelCase key, unlike most keys here, so it must be matched in exactly this case.
     */
    static final String OPERATION_STATUS = "operationStatus";
    static final String POSITION = "position";
    static final String POSITION_ID = "position.id";
    static final String WORK_ROLE = "workrole";
    static final String CREATE_TYPE = "createtype";
    static final String CREATE_TIME = "createtime";
    static final String START_DATE = "startdate";
    /**
     * This upper-case value only matches a key spelled "ROLES" in the same case.
     */
    static final String ROLES = "ROLES";
    static final String WORKROLE_ID = "workrole.id";
    static final String ROLE_SOURCE_TYPE = "rolesourcetype";
    static final String TEAM_TYPE = "teamtype";
    static final String ORG_TYPE = "orgtype";
    static final String ROLE_TYPE = "roletype";
    static final String MAIN_PEOIN_CHARGE = "mainpeoincharge";
    static final String PARENT_ROLE = "parentrole";
    static final String PARENT = "parent";
    static final String PARENT_ID = "parent.id";
    /**
     * TRUE is the text "true", not a Boolean, so it has to be compared as a string.
     */
    static final String TRUE = "true";
    static final String CQ_LEVEL = "cqlevel";
    static final String WORKRELATION = "workrelation";
    static final String LOW_JOB_LEVEL = "lowjoblevel";
    static final String LOW_JOB_LEVEL_ID = "lowjoblevel.id";
    static final String HIGH_JOB_LEVEL = "highjoblevel";
    static final String HIGH_JOB_LEVEL_ID = "highjoblevel.id";
    static final String LOW_JOB_GRADE = "lowjobgrade";
    static final String LOW_JOB_GRADE_ID = "lowjobgrade.id";
    static final String ORG_DESIGN_BU_ID = "orgdesignbu.id";
    static final String HIGN_JOB_GRADE = "highjobgrade";
    static final String HIGN_JOB_GRADE_ID = "highjobgrade.id";
    static final String JOB_LEVEL_RANGE = "joblevelrange";
    static final String JOB_GRADE_RANGE = "jobgraderange";
    static final String JOB_SCM = "jobscm";
    static final String JOB_SEQ = "jobseq";
    static final String JOB_FAMILY = "jobfamily";
    static final String JOB_CLASS = "jobclass";
    static final String JOB_GRADE_SCM = "jobgradescm";
    static final String JOB_GRADE_SCM_ID = "jobgradescm.id";
    static final String JOB_LEVEL_SCM = "joblevelscm";
    static final String JOB_LEVEL_SCM_ID = "joblevelscm.id";
    static final String JOB_SCM_ID = "jobscm.id";
    static final String JOB_FAMILY_ID = "jobfamily.id";
    static final String JOB_CLASS_ID = "jobclass.id";
    static final String WEIGHT_STANDARD = "weighstandard";
    static final String MAIN_DUTY = "mainduty";
    static final String FIXED_POSITION = "fixedposition";
    static final String COUNTRY = "country";
    static final String COUNTRYREGION = "countryregion";
    static final String CITY = "city";
    static final String WORKPLACE = "workplace";
  
    /**
     * Page identifier for the platform user list.
     */
    static public final String PAGE_BOS_USER = "bos_user";

    /**
     * Keys of a result map: an error message, a numeric code and a data payload.
     */
    static final String ERR_MSG = "errMsg";

    static final String CODE = "code";

    static final String DATA = "data";

    /**
     * CODE_0 and CODE_999 are boxed Integers, so compare them with equals; == on separately boxed
     * values of 999 is false because the Integer cache only covers -128 to 127.
     */
    static final Integer CODE_0 = 0;

    static final Integer CODE_999 = 999;

    /**
     * Change-type ids are boxed Long values such as 1010L and 1020L, so they need equals as well,
     * since all four lie outside the Long cache range.
     */
    static final Long CHANGETYPE_NEW_ID = 1010L;

    static final Long CHANGETYPE_CHANGE_ID = 1020L;

    static final Long CHANGETYPE_DISABLE_ID = 1040L;

    static final Long CHANGETYPE_ENABLE_ID = 1060L;

    static final String REFRESH = "refresh";

    static final String EMPTYROOT = "emptyRoot";

    static final String EFFECT_DATE  = "effectdate";
    //标准岗位
    static final String STANDARD_POSITION = "stposition";
    //只读
    static final String READ_ONLY = "readOnly";
    // 历史版本
    static final String HIS_NEW_VERSION = "hisnewversion";
    // 配套复制索引
    static final String INDEX = "index";
    /**
     * The SQL LIKE wildcard, added to the start or end of search text, for example "%" + text +
     * "%" for a contains match.
     */
    static final String LIKE = "%";
    static final String APP_ID_HBJM = "hbjm";
    /**
     * The four-letter text "NULL", not a null reference, so it must be compared with equals.
     */
    static final String STRING_NULL = "NULL";
    /**
     * Keys of the text fields that show the low and high job level and grade, plus one combined
     * level and grade text.
     */
    static final String LOW_LEVEL_TEXT = "lowjobleveltext";
    static final String HIGH_LEVEL_TEXT = "highjobleveltext";
    static final String LOW_GRADE_TEXT = "lowjobgradetext";
    static final String HIGH_GRADE_TEXT = "highjobgradetext";
    static final String LEVEL_GRADE_TEXT = "levelgradetext";
    // 查询条件参数-是否显示历史版本
    static final String PARAM_SHOW_HISTORY = "showHistory";

    /**
     * Parameter keys are case-sensitive, and searchdate is all lower case while its neighbours are
     * camelCase.
     */
    static final String PARAM_HISTORY_DATE = "historyDate";
    static final String PARAM_SEARCH_DATE = "searchdate";
    // 查询条件参数-历史字段
    static final String PARAM_HISTORY_FIELD = "historyField";

    // 组织
    static final String ORG = "org";

    // 创建方式
    static final String CREATEMODE = "createmode";

    // 关联自然人
    static final String PERSON = "person";

    /**
     * Boxed Long type id, compared with equals like the other Long codes.
     */
    static final Long POSITION_TYPE_JOB = 1001L;

    // 页面标识 变更字段配置
    static final String PAGE_REVISEFIELDCONFIG = "hbpm_revisefieldconfig";

    // 页面标识 变更审计日志
    static final String PAGE_REVISELOG = "hbpm_reviselog";

    // 页面标识 变更审计日志详情
    static final String PAGE_REVISELOGDETAIL = "hbpm_reviselogdetail";

    // 操作字段 修订编辑
    static final String REVISE_EDIT = "reviseedit";
    // 未来版本的修订编辑
    static final String FUTURE_MODIFY_EDIT = "future_modify";
    // 未来版本的修订保存
    static final String FUTURE_MODIFY_SAVE = "future_save";
    // 操作字段 修订保存
    static final String REVISE_SAVE = "revisesave";

    // 操作字段 修订取消
    static final String REVISE_CANCEL = "revisecancel";

    // 操作字段 查看日志
    static final String REVISE_LOG = "reviselog";

    // 页面来源 来源于审计日志页面
    static final String PAGE_FROM_REVISE = "fromRevise";

    // 页面 是否处于编辑状态
    static final String IS_EDITING = "isediting";

    // 页面 修订审计日志修改的历史
    static final String TO_CHANGE_HISID = "toChangeHisid";

    // 页面标识 岗位
    static final String POSITION_PAGE = "hbpm_positionhr";

    // 自定义控件AP
    static final String CUSTOM_CONTROL_AP = "customcontrolap";

    // 页面事件 值改变
    static final String CUSTOM_EVENT_NAME = "changeselect";

    // 自定义控件状态 初始化
    static final String EVENTSTATUS_INIT = "init";

    // 自定义控件状态 更新
    static final String EVENTSTATUS_UPDATE = "update";

    // 自定属性值 初始化
    static final String EVENTNAME_INIT = "init";

    // 自定义属性值 值改变
    static final String EVENTNAME_CHANGESELECT = "changeselect";

    // 自定义属性值 更新版本时间范围
    static final String EVENTNAME_UPDATEVERSIONINFO = "updateversioninfo";

    // 页面交互参数-来源于新增版本
    static final String ISADDVERSION = "isadd";

    /**
     * Three distinct string codes, "1", "2" and "3", that tell the establishment-date property,
     * the effective-date property and any other property apart.
     */
    static final String TYPE_ESTABLISHMENTDATE_PROP = "1";

    static final String TYPE_EFFDT_PROP = "2";

    static final String TYPE_OTHER_PROP = "3";

    /**
     * Page identifiers for the future-version list and the effect log.
     */
    static final String PAGE_FUTURE = "homs_position_future";
    static final String PAGE_POS_EFFECT_LOG = "homs_posefflog";


    /**
     * Parameter key that switches future versions on in a page or query.
     */
    static final String SHOW_FUTURE = "showfuture";


    /**
     * Column keys for each future record's effect status and the reason it failed.
     */
    static final String COL_EFFECTSTATUS = "effectstatus";


    static final String COL_FAILREASON = "failreason";


    /**
     * Operation keys for retrying or revoking a future record.
     */
    static final String FUTURE_RETRY = "retry";

    static final String FUTURE_REVOKE = "revoke";


    /**
     * Word flags "yes" and "no", separate from the digit flags IS_YES and IS_NO.
     */
    static final String YES = "yes";
    static final String NO = "no";

    /**
     * Field keys for bill status, audit status and establishment date.
     */
    static final String BILL_STATUS = "billstatus";
    static final String AUDIT_STATUS = "auditstatus";
    static final String ESTABLISHMENT_DATE = "establishmentdate";


    /**
     * Parameter key that marks a call as coming through the API.
     */
    static final String FROM_API = "fromapi";

    /**
     * The change-reason constant maps to the field "changedesc", not to a field named
     * changereason.
     */
    static final String FIELD_CHANGE_TYPE = "changetype";
    static final String FIELD_CHANGE_OPERATE = "changeoperate";
    static final String FIELD_CHANGE_SCENE = "changescene";
    static final String FIELD_CHANGE_REASON = "changedesc";

    /**
     * A type and a reason of the same kind share one string, for example both new-record codes are
     * "10001", so the value alone does not show which field it came from.
     */
    static final String FIELD_CHANGE_TYPE_NEW_ID = "10001";

    static final String FIELD_CHANGE_REASON_NEW_ID = "10001";

    static final String FIELD_CHANGE_TYPE_MOD_ID = "10002";

    static final String FIELD_CHANGE_REASON_MOD_ID = "10002";

    static final String FIELD_ENABLE_TYPE_MOD_ID = "10003";

    static final String FIELD_ENABLE_REASON_MOD_ID = "10003";

    static final String FIELD_DISABLE_TYPE_MOD_ID = "10004";

    static final String FIELD_DISABLE_REASON_MOD_ID = "10004";

    static final String FIELD_CHANGE_REASON_ID = "10005";

    /**
     * Change codes for job changes and organisation or position moves; compare them as strings.
     */
    static final String FIELD_JOB_CHANGE_MOD_ID = "10006";

    static final String VALUE_ORG_MOV_CHG_ID = "10007";

    static final String VALUE_POSITION_MOV_CHG_ID = "10008";

    /**
     * String code for the job-scheme change, matched as text like the codes above.
     */
    static final String FIELD_DIFFJOBSCM_CHANGE_MOD_ID = "10010";

    /**
     * Key of the position template field and of its invisible counterpart.
     */
    static final String POSITIONTPL = "positiontpl";
    static final String POSITIONTPL_INVISIBLE = "positiontpl_invisible";
    /**
     * The route is built once, when this interface is first initialised, and the same instance is
     * then shared by every caller that reaches the "hr" route.
     */
    public static final DBRoute DB_ROUTE_HBPM = new DBRoute("hr");

    // 启用和停用相关信息
    static final String ENABLER = "enabler";
    /**
     * Field keys for the date and user recorded when a position is enabled or disabled.
     */
    static final String ENABLE_DATE = "enabledate";
    static final String DISABLER = "disabler";
    static final String DISABLE_DATE = "disabledate";

    // 业务编码 变更类型（变更）的值
    static final Long VALUE_CHANGETYPE_CHANGE = 10005l;

    // 业务码 变更原因（变更）的值
    static final Long VALUE_CHANGEREASON_CHANGE = 10005L;

    // 申请单字段标识 变更原因
    static final String BILLFIELD_CHANGE_REASON = "changedescbasedata";
    /**
     * Holds the same "5" as OPTYPE_CHANGE, so either constant matches the same operation type.
     */
    static final String OPERATE_TYPE_CHANGE = "5";

    /**
     * "0" stands for the normal position standard and is compared as a string.
     */
    static final String POSITIONSTANDARD_NORMAL = "0";

    /**
     * Control key of the attachment panel on the page.
     */
    static final String ATTACHMENT_PANEL = "attachmentpanel";

    // 申请单业务2.0应用标识
    static final String OHPMS_APP_ID = "14SPF8/IN7P7";

    /**
     * CamelCase keys that name the job, job-scheme and organisation change scenarios, matched in
     * exactly this case.
     */
    static final String JOB_CHANGE = "jobChange";

    static final String DIFFJOBSCM_CHANGE = "diffJobScmChange";
    static final String ORG_CHANGE = "orgChange";

    /**
     * Key of the to-be-disabled flag, whose "not pending" value is the "0" just below.
     */
    static final String TOBEDISABLE = "tobedisable";

    // 启动异动跟随操作，不为待停用状态的数据
    static final String TOBEDISABLE_NO = "0";
}
