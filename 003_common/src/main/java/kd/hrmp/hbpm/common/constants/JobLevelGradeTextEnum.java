/*
 * Holds, for job levels and job grades, the low and high bound keys, text keys derived from them,
 * separate null-text keys, a text key both constants share, and the scheme key.
 */
package kd.hrmp.hbpm.common.constants;

public enum JobLevelGradeTextEnum {
    LEVEL("lowjoblevel","highjoblevel","llt","hlt","levelgradetext","joblevelscm"),
    GRADE("lowjobgrade","highjobgrade","lgt","hgt","levelgradetext","jobgradescm");
    private String lowSign;
    private String highSign;
    private String lowTextSign;
    private String highTextSign;
    private String lowTextNullSign;
    private String highTextNullSign;
    private String textSign;

    private String scmSign;

    /**
     * The text keys are built by appending "text", so LEVEL gets "lowjoblevel" + "text" =
     * "lowjobleveltext"; the third and fourth arguments fill the null-text keys.
     */
    JobLevelGradeTextEnum(String lowSign,String highSign,String lowTextNullSign,String highTextNullSign,String textSign,String scmSign){
        this.lowSign=lowSign;
        this.highSign=highSign;
        this.lowTextSign=lowSign+"text";
        this.highTextSign=highSign+"text";
        this.lowTextNullSign=lowTextNullSign;
        this.highTextNullSign=highTextNullSign;
        this.textSign=textSign;
        this.scmSign = scmSign;
    }

    public String getLowSign() {
        return lowSign;
    }

    public String getHighSign() {
        return highSign;
    }

    public String getLowTextNullSign() {
        return lowTextNullSign;
    }

    public String getHighTextNullSign() {
        return highTextNullSign;
    }

    public String getTextSign() {
        return textSign;
    }

    public String getLowTextSign() {
        return lowTextSign;
    }

    public String getHighTextSign() {
        return highTextSign;
    }

    public String getScmSign() {
        return scmSign;
    }

    /**
     * Changes the scheme key on the shared constant, so every caller of that constant sees the new
     * value.
     */
    public void setScmSign(String scmSign) {
        this.scmSign = scmSign;
    }
}
