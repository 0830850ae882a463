package kd.hrmp.hbpm.business.domain.service.position;

import java.util.List;

import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;

/**
 * @Description 任职经历服务
 */
public interface IChangeDetailService {

    /**
     * 保存变更信息至变更日志hbpm_changedetail
     */
    void saveChangeDetail(List<ChangeDetailEntity> changeDetails);

    /**
     * 根据批次号回滚任职经历
     */
    void rollbackChangeDetailByBatchNumber(long batchNumber);
}
