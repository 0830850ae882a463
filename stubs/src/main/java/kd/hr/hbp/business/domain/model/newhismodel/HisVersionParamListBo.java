// Stand-in for the platform's kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo: several version saves in one call, optionally under one event.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;

public class HisVersionParamListBo {
    private List<HisVersionParamBo> listHisVersionParamBo;
    private String mainEntityNumber;
    private Long eventId;

    public List<HisVersionParamBo> getListHisVersionParamBo() {
        return listHisVersionParamBo;
    }

    public void setListHisVersionParamBo(List<HisVersionParamBo> listHisVersionParamBo) {
        this.listHisVersionParamBo = listHisVersionParamBo;
    }

    public String getMainEntityNumber() {
        return mainEntityNumber;
    }

    public void setMainEntityNumber(String mainEntityNumber) {
        this.mainEntityNumber = mainEntityNumber;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    /**
     * This stub drops the flag and keeps no field for it, while the platform class stores the
     * value given.
     */
    public void setAtomicTrans(boolean atomicTrans) {
    }
}
