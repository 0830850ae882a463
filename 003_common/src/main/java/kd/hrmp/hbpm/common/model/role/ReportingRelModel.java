/*
 * Pairs a boId value with one reporting-relationship DynamicObject.
 */
package kd.hrmp.hbpm.common.model.role;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * desc: 对上汇报关系model
 */
public class ReportingRelModel {
    private long boId;
    private DynamicObject reportingRel;

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public DynamicObject getReportingRel() {
        return reportingRel;
    }

    public void setReportingRel(DynamicObject reportingRel) {
        this.reportingRel = reportingRel;
    }

    /**
     * This is the only constructor, so both values must be given up front; the setters can replace
     * them later, and reportingRel may be null.
     */
    public ReportingRelModel(long boId, DynamicObject reportingRel) {
        this.boId = boId;
        this.reportingRel = reportingRel;
    }
}
