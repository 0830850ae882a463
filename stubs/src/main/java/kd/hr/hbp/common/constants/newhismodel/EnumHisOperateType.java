// Stand-in for the platform's kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType: the kinds of history-version change.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisOperateType {
    /** Save the given rows as versions of their business objects, each from its bsed. */
    SAVE_VERSION("save_version");

    private final String type;

    EnumHisOperateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
