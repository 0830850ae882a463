package kd.hrmp.hbpm.business.application.position;

import java.util.List;

import kd.hrmp.hbpm.business.domain.bo.position.ChangeDetailBo;

public interface IPositionChangeDetailApplication {

    /**
     * Returns one combined list of ChangeDetailBo for all requested detail ids.
     */
    List<ChangeDetailBo> getChangeDetail(List<Long> detailIds);

}
