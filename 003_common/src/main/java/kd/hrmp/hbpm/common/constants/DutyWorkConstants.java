package kd.hrmp.hbpm.common.constants;

/**
 * 职务工作
 *
 */
public interface DutyWorkConstants {

    /**
     * 启用接口
     */
    String ENABLE_API="enable_api";
    /**
     * 停用接口
     */
    String DISABLE_API="disable_api";

    /**
     * 变更接口
     */
    String CHANGE_API="change_api";

    /**
     *  保存接口
     */
    String SAVE_API = "save_api";

    /**
     * 工作组类型
     */
    String TEAMTYPE = "teamtype";

    /**
     * 组织形态
     */
    String ORGTYPE = "orgtype";

    /**
     * 工作组类型id
     */
    String TEAMTYPE_ID = "teamtype.id";

    /**
     * 组织形态id
     */
    String ORGTYPE_ID = "orgtype.id";

    /**
     * 1未使用
     */
    String MODIFY_UNUSING = "1";

    /**
     * 2启用
     */
    String CHANGE_ENABLED = "2";

    /** 职务工作角色 */
    String PAGE_HAOS_DUTYWORKROLES = "hbpm_dutyworkroles";

    /** 职务工作角色历史 */
    String PAGE_HAOS_DUTYWORKROLESHIS = "hbpm_dutyworkroleshis";
}
