/*
 * Immutable record of one change to a business object: its state before and after, the event,
 * operation, type, scene and reason ids, an explanation, the operating user, and the operate and
 * change times. Every value is supplied once through the constructor and only read back through
 * getters.
 */
package kd.hrmp.hbpm.business.utils.model;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeDetailEntity {

    private Long boid;

    private DynamicObject before;

    private DynamicObject after;

    private Long eventId;

    private Long changeOperateId;

    private Long changeTypeId;

    private Long changeSceneId;

    private Long changeReasonId;

    private String changeExplain;

    private Date operateTime;

    private Long modifier;

    private Date changeDate;

    /**
     * The parameter order differs from the field order: operateTime and modifier come right after
     * eventId, and changeDate comes before changeExplain. The id parameters are primitive longs,
     * so the boxed id fields and their getters are never null, while before, after, the dates and
     * the explanation may be.
     */
    public ChangeDetailEntity(long boid, DynamicObject before, DynamicObject after, long eventId, Date operateTime,
        long modifier, long changeOperateId, long changeTypeId, long changeSceneId,
        long changeReasonId, Date changeDate, String changeExplain) {
        this.boid = boid;
        this.before = before;
        this.after = after;
        this.eventId = eventId;
        this.operateTime = operateTime;
        this.modifier = modifier;
        this.changeOperateId = changeOperateId;
        this.changeTypeId = changeTypeId;
        this.changeSceneId = changeSceneId;
        this.changeReasonId = changeReasonId;
        this.changeDate = changeDate;
        this.changeExplain = changeExplain;
    }

    public Long getBoid() {
        return boid;
    }

    public DynamicObject getBefore() {
        return before;
    }

    public DynamicObject getAfter() {
        return after;
    }

    public Long getEventId() {
        return eventId;
    }

    public Long getChangeOperateId() {
        return changeOperateId;
    }

    public Long getChangeTypeId() {
        return changeTypeId;
    }

    public Long getChangeSceneId() {
        return changeSceneId;
    }

    public Long getChangeReasonId() {
        return changeReasonId;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    public Long getModifier() {
        return modifier;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public String getChangeExplain() {
        return changeExplain;
    }
}
