/*
 * A multi-valued counterpart to PositionChangeDetailBo. Each side of a change holds a set of ids
 * and a list of loaded DynamicObject records, and both are exposed only through plain accessors.
 */
package kd.hrmp.hbpm.business.domain.bo.position;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 汇报关系变化明细
 */
public class ReportRelationChangeDetailBo extends ChangeDetailBo {
    /**
     * Because the ids are held in Sets, a duplicate id on one side counts once. The info lists are
     * separate fields with no link to the sets, so their size or order need not match the ids.
     */
    private Set<Long> beforeValueIds;
    private Set<Long> afterValueIds;
    private List<DynamicObject> beforeValueInfos;
    private List<DynamicObject> afterValueInfos;

    public Set<Long> getBeforeValueIds() {
        return beforeValueIds;
    }

    public void setBeforeValueIds(Set<Long> beforeValueIds) {
        this.beforeValueIds = beforeValueIds;
    }

    public Set<Long> getAfterValueIds() {
        return afterValueIds;
    }

    public void setAfterValueIds(Set<Long> afterValueIds) {
        this.afterValueIds = afterValueIds;
    }

    public List<DynamicObject> getBeforeValueInfos() {
        return beforeValueInfos;
    }

    public void setBeforeValueInfos(List<DynamicObject> beforeValueInfos) {
        this.beforeValueInfos = beforeValueInfos;
    }

    public List<DynamicObject> getAfterValueInfos() {
        return afterValueInfos;
    }

    public void setAfterValueInfos(List<DynamicObject> afterValueInfos) {
        this.afterValueInfos = afterValueInfos;
    }
}
