// Stand-in for the platform's kd.hr.hbp.business.domain.model.newhismodel.enable.HisEnableParamBo: enable or disable business objects from a date.
package kd.hr.hbp.business.domain.model.newhismodel.enable;

import java.util.Date;

import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;

public class HisEnableParamBo {
    private HisBaseBo hisBaseBo;
    private Date effectDate;
    private boolean disabled;

    public HisBaseBo getHisBaseBo() {
        return hisBaseBo;
    }

    public void setHisBaseBo(HisBaseBo hisBaseBo) {
        this.hisBaseBo = hisBaseBo;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
