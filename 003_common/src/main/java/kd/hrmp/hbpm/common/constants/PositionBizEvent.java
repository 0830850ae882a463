/*
 * Column keys of a business event record: audit and initialisation columns, the source entity and
 * its primary key, a business-event-object flag, status, a cancelled event ID, operator, operation
 * date and event.
 */
package kd.hrmp.hbpm.common.constants;

public interface PositionBizEvent {
    String ID_COL = "id";
    String CREATOR_COL = "creator";
    String CREATETIME_COL = "createtime";
    String MODIFIER_COL = "modifier";
    String MODIFYTIME_COL = "modifytime";
    String INITDATASOURCE_COL = "initdatasource";
    String INITSTATUS_COL = "initstatus";
    String INITBATCH_COL = "initbatch";

    // 来源实体
    String SOURCEENTITY_COL = "sourceentity";

    // 来源实体的实体主键
    String BOID_COL = "boid";

    // 是否业务事件对象
    String ISBUSINESSEVENTBO_COL = "isbusinesseventbo";

    String STATUS_COL = "status";
    String CANCELEDEVENTID_COL = "canceledeventid";
    String OPERATEUSER_COL = "operateuser";
    String OPERATEDATE_COL = "operatedate";
    String EVENT_COL = "event";


}
