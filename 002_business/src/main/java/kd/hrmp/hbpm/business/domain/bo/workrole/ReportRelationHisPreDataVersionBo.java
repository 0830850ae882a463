/*
 * Tracks, for one position and possibly a linked work role, the data needed to find earlier
 * versions in report relation history: current, business and previous-version ids, an effective
 * date, a modify time, an event id, the loaded records and the collected previous-version ids.
 * buildBosByChangeEntity creates the bos from change records, and callers then fill the remaining
 * fields as the lookup runs.
 */
package kd.hrmp.hbpm.business.domain.bo.workrole;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;

/**
 * The success flag starts true, so a bo counts as successful until some step sets it to false.
 */
public class ReportRelationHisPreDataVersionBo {
    private Long workRoleId;
    private Long workRoleBoId;
    private Long workRolePreVersionId;
    private Long positionId;
    private Long positionBoId;
    private Long positionPreVersionId;
    private Date bsed;
    private Date modifyTime;
    private Long eventId;
    private List<DynamicObject> data;
    /**
     * The builder leaves preVersionIds and data unset. They stay null until a caller sets them, so
     * callers must check for null before reading them.
     */
    private List<Long> preVersionIds;
    private boolean success = true;

    /**
     * A null or empty input, as judged by ObjectUtils.isEmpty, returns null. Otherwise each change
     * record gives one bo, in order.
     */
    public static List<ReportRelationHisPreDataVersionBo> buildBosByChangeEntity(List<ChangeDetailEntity> relationChangeDatas) {
        if (!ObjectUtils.isEmpty(relationChangeDatas)) {
            List<ReportRelationHisPreDataVersionBo> bos = new ArrayList<>(relationChangeDatas.size());
            for (ChangeDetailEntity info : relationChangeDatas) {
                ReportRelationHisPreDataVersionBo bo = new ReportRelationHisPreDataVersionBo();
                // This repeats the field's default of true, so every bo built here starts out
                // successful.
                bo.setSuccess(true);
                // The record's boid is stored as positionBoId, not workRoleBoId, so each input
                // record is treated as a position change. The change date becomes bsed and the
                // operate time becomes modifyTime. The work role and position ids are left null
                // for later steps.
                bo.setPositionBoId(info.getBoid());
                bo.setBsed(info.getChangeDate());
                bo.setModifyTime(info.getOperateTime());
                bo.setEventId(info.getEventId());
                bos.add(bo);
            }
            return bos;
        } else {
            return null;
        }
    }

    public Long getWorkRoleId() {
        return workRoleId;
    }

    public void setWorkRoleId(Long workRoleId) {
        this.workRoleId = workRoleId;
    }

    public Long getWorkRoleBoId() {
        return workRoleBoId;
    }

    public void setWorkRoleBoId(Long workRoleBoId) {
        this.workRoleBoId = workRoleBoId;
    }

    public Long getWorkRolePreVersionId() {
        return workRolePreVersionId;
    }

    public void setWorkRolePreVersionId(Long workRolePreVersionId) {
        this.workRolePreVersionId = workRolePreVersionId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getPositionBoId() {
        return positionBoId;
    }

    public void setPositionBoId(Long positionBoId) {
        this.positionBoId = positionBoId;
    }

    public Long getPositionPreVersionId() {
        return positionPreVersionId;
    }

    public void setPositionPreVersionId(Long positionPreVersionId) {
        this.positionPreVersionId = positionPreVersionId;
    }

    public List<DynamicObject> getData() {
        return data;
    }

    public void setData(List<DynamicObject> data) {
        this.data = data;
    }

    public List<Long> getPreVersionIds() {
        return preVersionIds;
    }

    public void setPreVersionIds(List<Long> preVersionIds) {
        this.preVersionIds = preVersionIds;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }
}
