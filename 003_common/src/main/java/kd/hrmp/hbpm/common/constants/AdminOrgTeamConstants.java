/*
 * Field and entity keys for organisation team records and their structure entity: validity start
 * and end dates, team type, org form, business classification, structure number, and the links to
 * a team and its parent team.
 */
package kd.hrmp.hbpm.common.constants;

public interface AdminOrgTeamConstants {
    /**
     * 实体名称
     * */
    String ADMIN_ORG_TEAM_KEY = "haos_adminorgteam";
    /**
     * 行政组织实体
     * */
    String ORG_TEAM_STRUCT_KEY = "haos_adminorgstructure";
    /**
     * 开始时间字段
     * */
    String BSED = "bsed";

    /**
     * 结束时间字段
     */
    String BSLED = "bsled";

    /**
     * 组织团队类型字段
     * */
    String KEY_TEAMTYPE = "teamtype";

    /**
     * 组织形态字段
     * */
    String KEY_ORGTYPE = "orgtype";

    /**
     * 业务分类字段
     */
    String KEY_OTCLASSIFY = "otclassify";

    /**
     * 结构编码字段
     * */
    String STRUCT_NUMBER_FIELD = "structnumber";
    /**
     * 组织团队字段,结构实体
     * */
    String STRUCT_ORG_TEAM = "orgteam";

    /**
     * 父组字段
     */
    String PARENT_ORG_KEY = "parentorgteam";
}
