/*
 * Maps each field or operation name to the entity it references and to the selection page used to
 * pick a value. Callers look up a constant by that name and read its entity and page identifiers.
 */
package kd.hrmp.hbpm.common.constants;

import java.util.Arrays;

public enum PositionHisEnum {
    ORG("adminorg", "haos_adminorghr", "haos_orgtreelistf7"),
    POSITION_TYPE("positiontype", "hbpm_positiontype", "bos_listf7"),
    POSITION_CLASSIFY("positionclassify", "hbpm_positionclassify", "bos_listf7"),
    GROUP("group", "hbpm_positiongroup", "bos_listf7"),
    KEY_POSITION("keyposition", "hbpm_keypositiontype", "bos_listf7"),
    DEPUTY_TYPE("deputytype", "hbpm_deputytype", "bos_listf7"),
    JOB_SCM("jobscm", "hbjm_jobscmhr", "bos_listf7"),
    JOB_SEQ("jobseq", "hbjm_jobseqhr", "hbp_hislistf7"),
    JOB_FAMILY("jobfamily", "hbjm_jobfamilyhr", "hbp_hislistf7"),
    JOB_CLASS("jobclass", "hbjm_jobclasshr", "hbjm_jobclasstreelistf7"),
    JOB("job", "hbjm_jobhr", "hbjm_jobtreelistf7"),
    MAIN_ORG("org", "bos_org", "bos_orgtreelistf7"),
    /**
     * These two carry empty entity and page identifiers, so a caller must check for "" before
     * opening a page with them.
     */
    QUERY("query", "", ""),
    IS_LEADER("isleader", "", ""),
    ;

    /**
     * The "" defaults are always replaced, because the only constructor assigns all three fields.
     */
    private String operateName = "";
    private String entityName = "";
    private String entityF7Name = "";

    PositionHisEnum(String name, String entityName, String entityF7Name) {
        this.operateName = name;
        this.entityName = entityName;
        this.entityF7Name = entityF7Name;
    }

    public String getOperateName() {
        return operateName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getEntityF7Name() {
        return entityF7Name;
    }

    /**
     * Scans the constants in declaration order and returns the first one whose name equals the
     * argument, or null when none does. A null argument also yields null, because equals(null) is
     * false, and values() copies the array on every call.
     */
    public static PositionHisEnum getPositionHisByOperate(String operateName){
        return Arrays.stream(PositionHisEnum.values()).filter(v -> v.operateName.equals(operateName)).findFirst().orElse(null);
    }
}
