// Stand-in for the platform's kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl: the template an HR entity inherits from (plain or versioned).
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumEntityTpl {
    /** A plain entity: one row per object. */
    COMMON_TPL("hrcommontpl"),
    /** A versioned entity: a current row and version rows (boid, iscurrentversion, bsed/bsled). */
    HIS_TPL("hrhistpl");

    private final String number;

    EnumEntityTpl(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
