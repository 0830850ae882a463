/*
 * Column keys for a position history event record: audit and initialisation columns, a version id,
 * the status and dates before the change, and the business event link.
 */
package kd.hrmp.hbpm.common.constants;

public interface PositionHisEvent {
    public static final String ID_COL = "id";

    public static final String CREATOR_COL = "creator";
    public static final String CREATETIME_COL = "createtime";
    public static final String MODIFIER_COL = "modifier";
    public static final String MODIFYTIME_COL = "modifytime";
    public static final String INITDATASOURCE_COL = "initdatasource";
    public static final String INITSTATUS_COL = "initstatus";
    public static final String INITBATCH_COL = "initbatch";
    /**
     * Version id plus the status and the two dates as they were before the change.
     */
    public static final String VID_COL = "vid";
    public static final String PRESTATUS_COL = "prestatus";
    public static final String PREBSED_COL = "prebsed";
    public static final String PREBSLED_COL = "prebsled";
    public static final String BUSIEVENT_COL = "busievent";
}
