/*
 * Adds single-valued references to each side of a change: a before and after id, a before and
 * after loaded DynamicObject record, and a PositionCompareEntryServiceExt carried along with the
 * detail. Every member is a plain accessor with no checks.
 */
package kd.hrmp.hbpm.business.domain.bo.position;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.ext.PositionCompareEntryServiceExt;

/**
 * 岗位变化明细
 */
public class PositionChangeDetailBo extends ChangeDetailBo {
    /**
     * Each side's id and its DynamicObject are set through separate setters, and nothing here
     * keeps them in step. A caller that changes one must also change the other.
     */
    private Long beforeValueId;
    private Long afterValueId;
    private DynamicObject beforeValueInfo;
    private DynamicObject afterValueInfo;
    private PositionCompareEntryServiceExt serviceExt;

    public PositionCompareEntryServiceExt getServiceExt() {
        return serviceExt;
    }

    public void setServiceExt(PositionCompareEntryServiceExt serviceExt) {
        this.serviceExt = serviceExt;
    }

    public Long getBeforeValueId() {
        return beforeValueId;
    }

    public void setBeforeValueId(Long beforeValueId) {
        this.beforeValueId = beforeValueId;
    }

    public Long getAfterValueId() {
        return afterValueId;
    }

    public void setAfterValueId(Long afterValueId) {
        this.afterValueId = afterValueId;
    }

    public DynamicObject getBeforeValueInfo() {
        return beforeValueInfo;
    }

    public void setBeforeValueInfo(DynamicObject beforeValueInfo) {
        this.beforeValueInfo = beforeValueInfo;
    }

    public DynamicObject getAfterValueInfo() {
        return afterValueInfo;
    }

    public void setAfterValueInfo(DynamicObject afterValueInfo) {
        this.afterValueInfo = afterValueInfo;
    }
}
