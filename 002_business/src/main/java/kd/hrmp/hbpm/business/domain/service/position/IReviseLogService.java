package kd.hrmp.hbpm.business.domain.service.position;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;

/**
 * @Description 修订日志服务
 */
public interface IReviseLogService {

    /**
     * 保存修订日志信息
     */
    DynamicObject saveReviseLog(ChangeDetailEntity changeDetail);

    /**
     * 根据hbpm_reviselog的id获取修订版本数据
     */
    DynamicObject getReviseVersionEntry(long id);
}
