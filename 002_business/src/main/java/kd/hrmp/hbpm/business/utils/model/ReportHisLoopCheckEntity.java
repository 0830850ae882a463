/*
 * Mutable holder for one reporting relationship record (role id, parent id, effective and end
 * dates, reporting type), set and read through plain accessors.
 */
package kd.hrmp.hbpm.business.utils.model;

import java.util.Date;

public class ReportHisLoopCheckEntity {

    /**
     * 汇报关系标识
     */
    private long role;

    /**
     * 上级
     */
    private long parent;

    /**
     * 生效日期
     */
    private Date bsed;

    /**
     * 失效日期
     */
    private Date bsled;

    /**
     * 汇报类型
     */
    private String reportingtype;

    public long getRole() {
        return role;
    }

    public void setRole(long role) {
        this.role = role;
    }

    /**
     * role and parent are primitive longs, so an unset value reads as 0 and never null; the dates
     * and the type stay null until set.
     */
    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public String getReportingtype() {
        return reportingtype;
    }

    public void setReportingtype(String reportingtype) {
        this.reportingtype = reportingtype;
    }

}
