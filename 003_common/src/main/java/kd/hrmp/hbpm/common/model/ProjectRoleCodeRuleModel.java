/*
 * Holds the inputs of a project role code rule call in final fields: the entity and org the rule
 * belongs to, the numbers taken, and those still in use.
 */
package kd.hrmp.hbpm.common.model;

/**
 * 项目角色编码规则的model
 */
public class ProjectRoleCodeRuleModel {
    /**
     * 编码规则所属实体
     */
    private final String entityNumber;

    /**
     * 组织id，编码规则服务按字符串接收
     */
    private final String orgId;

    /**
     * 已取得的编码
     */
    private final String[] numbers;

    /**
     * 当前使用中的编码
     */
    private final String[] currentNumbers;

    /**
     * The arrays are kept as passed, not copied; both are null when only new numbers are being
     * taken.
     */
    public ProjectRoleCodeRuleModel(String entityNumber, String orgId, String[] numbers, String[] currentNumbers) {
        this.entityNumber = entityNumber;
        this.orgId = orgId;
        this.numbers = numbers;
        this.currentNumbers = currentNumbers;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOrgId() {
        return orgId;
    }

    public String[] getNumbers() {
        return numbers;
    }

    public String[] getCurrentNumbers() {
        return currentNumbers;
    }
}
