/*
 * Pairs an org id with a standard position id so the pair can be checked. buildBos reads the pairs
 * from maps, and valideData then marks any pair whose ids are missing or not positive. It records
 * errors and a failure flag through the addErrorMsg and setSuccess members inherited from
 * MServiceBo.
 */
package kd.hrmp.hbpm.business.domain.bo.standardposition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hrmp.hbpm.business.domain.bo.common.MServiceBo;

/**
 * @Description: 校验标准岗位与业务单元
 */
public class ValideStandardPositionAndOrgBo extends MServiceBo {
    private Long orgId;
    private Long standardPositionId;
    /**
     * The valide flag starts false, and valideData never sets it.
     */
    private boolean valide = false;

    /**
     * Null or empty input returns null. The values are read from the map keys "orgId" and
     * "standardPositionId", and a missing key leaves that id null.
     */
    public static List<ValideStandardPositionAndOrgBo> buildBos(List<Map<String, Long>> datas) {
        List<ValideStandardPositionAndOrgBo> list = null;
        if (datas != null && datas.size() > 0) {
            list = new ArrayList<>(datas.size());
            for (Map<String, Long> data : datas) {
                ValideStandardPositionAndOrgBo bo = new ValideStandardPositionAndOrgBo();
                bo.setOrgId(data.get("orgId"));
                bo.setStandardPositionId(data.get("standardPositionId"));
                list.add(bo);
            }
        }
        return list;
    }

    /**
     * The two checks run independently, so a bo with orgId 0 and a null standardPositionId gets
     * both error messages. In each case success is set to false. Null or empty input does nothing.
     */
    public static void valideData(List<ValideStandardPositionAndOrgBo> bos) {
        if (bos != null && bos.size() > 0) {
            for (ValideStandardPositionAndOrgBo bo : bos) {
                if (bo.getOrgId() == null || bo.getOrgId() <= 0) {
                    bo.addErrorMsg("orgId can not be null");
                    bo.setSuccess(false);
                }
                if (bo.getStandardPositionId() == null || bo.getStandardPositionId() <= 0) {
                    bo.setSuccess(false);
                    bo.addErrorMsg("standardPositionId can not be null");
                }
            }
        }
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getStandardPositionId() {
        return standardPositionId;
    }

    public void setStandardPositionId(Long standardPositionId) {
        this.standardPositionId = standardPositionId;
    }

    public boolean isValide() {
        return valide;
    }

    public void setValide(boolean valide) {
        this.valide = valide;
    }
}
