// Stand-in for the platform's kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus: datastatus values of history version rows.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {
    /** Starts after today (the schedule task makes due ones effective). */
    TO_BE_EFFECTIVE("0"),
    /** Covers today. */
    EFFECTING("1"),
    /** Ended before today. */
    INVALIDED("2"),
    /** Replaced by a version saved with the same start date; kept for the change history. */
    DISCARDED("-2");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
