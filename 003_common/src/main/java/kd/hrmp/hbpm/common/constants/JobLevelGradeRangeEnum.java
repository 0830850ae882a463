/*
 * Pairs job levels and job grades with parallel field keys for a range: the value, its scheme, the
 * low and high bounds, the range, and the name and sequence fields.
 */
package kd.hrmp.hbpm.common.constants;

public enum JobLevelGradeRangeEnum {
    LEVEL("joblevel","joblevelscm","lowjoblevel","highjoblevel","joblevelrange","joblevel_name","name","joblevel_seq"),
    GRADE("jobgrade","jobgradescm","lowjobgrade","highjobgrade","jobgraderange","jobgrade_name","name","jobgrade_seq");
    private String sign;
    private String scmSign;
    private String lowSign;
    private String highSign;
    private String rangeSign;
    private String nameSign;
    private String name;

    private String seqSign;

    /**
     * The constructor takes name before seqSign, so a new constant must give the sequence key
     * last.
     */
    JobLevelGradeRangeEnum(String sign,String scmSign, String lowSign, String highSign, String rangeSign,String nameSign,String name,String seqSign){
        this.sign = sign;
        this.scmSign = scmSign;
        this.lowSign=lowSign;
        this.highSign=highSign;
        this.rangeSign=rangeSign;
        this.nameSign=nameSign;
        this.seqSign = seqSign;
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public String getScmSign() {
        return scmSign;
    }

    public String getLowSign() {
        return lowSign;
    }

    public String getHighSign() {
        return highSign;
    }

    public String getRangeSign() {
        return rangeSign;
    }

    public String getNameSign() {
        return nameSign;
    }

    public String getSeqSign() {
        return seqSign;
    }

    /**
     * Returns the field, not Enum.name(): both constants give "name", not "LEVEL" or "GRADE".
     */
    public String getName() {
        return name;
    }

    /**
     * Each constant is one shared instance, so this changes the value every caller of that
     * constant sees.
     */
    public void setName(String name) {
        this.name = name;
    }
}
