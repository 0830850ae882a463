// Stand-in for the platform's kd.hr.hbp.common.constants.newhismodel.EventOperateEnums: datastatus values of the versions a change event starts from.
package kd.hr.hbp.common.constants.newhismodel;

public enum EventOperateEnums {
    /** The version before the change is still effecting. */
    CHANGE_BEFORE_STATUS_EFFECTING("1"),
    /** The version before the change has ended. */
    CHANGE_BEFORE_STATUS_INVALIDED("2");

    private final String value;

    EventOperateEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
