package kd.hrmp.hbpm.business.domain.service.position;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.domain.bo.position.ChangeDetailBo;

/**
 * @Description 任职经历转换服务--变更详情纬度（字段变更）
 */
public interface IChangeDetailDisplayService {

    /**
     * 任职经历数据转换为任职经历分组展示数据
     * @param changeDetails 任职经历（body）
     */
    List<ChangeDetailBo> buildChangeDetail(List<DynamicObject> changeDetails);
}
