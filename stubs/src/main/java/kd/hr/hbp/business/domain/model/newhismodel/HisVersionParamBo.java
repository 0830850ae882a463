// Stand-in for the platform's kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo: the rows of one entity to save as history versions.
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionParamBo {
    private String entityNumber;
    private DynamicObject[] hisDyns;
    private String operateType;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DynamicObject[] getHisDyns() {
        return hisDyns;
    }

    public void setHisDyns(DynamicObject[] hisDyns) {
        this.hisDyns = hisDyns;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    /**
     * This stub drops the flag and keeps no field for it, while the platform class stores the
     * value given.
     */
    public void setAtomicTrans(boolean atomicTrans) {
    }
}
