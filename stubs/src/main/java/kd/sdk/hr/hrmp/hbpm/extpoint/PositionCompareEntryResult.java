// Stand-in for the platform's kd.sdk.hr.hrmp.hbpm.extpoint.PositionCompareEntryResult: result of an entry comparison (plain values; new = not same, no texts).
package kd.sdk.hr.hrmp.hbpm.extpoint;

public class PositionCompareEntryResult {

    private boolean same;
    private String beforeValue;
    private String afterValue;

    public PositionCompareEntryResult() {
    }

    public boolean isSame() {
        return same;
    }

    public String getBeforeValue() {
        return beforeValue;
    }

    public String getAfterValue() {
        return afterValue;
    }
}
