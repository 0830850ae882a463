/*
 * Declares batch write operations on positions: save, enable or disable selected by an operate
 * string, change, delete by primary keys, revise a single position version, and record failure
 * messages keyed by operation bill id.
 */
package kd.hrmp.hbpm.business.domain.service.position;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPositionService {

    /**
     * 批量保存岗位信息
     */
    DynamicObject[] batchSave(DynamicObject[] positions);

    /**
     * 批量启用、停用岗位
     */
    DynamicObject[] batchEnableOrDisable(DynamicObject[] positions, String operate);

    /**
     * 批量异动岗位
     */
    DynamicObject[] batchChange(DynamicObject[] positions);

    /**
     * 批量删除岗位信息
     */
    void batchDeleted(List<Long> positionPks);

    /**
     * 修订岗位版本
     * @param modifiedPostion 修订后的岗位
     */
    DynamicObject revisePositionVersion(DynamicObject modifiedPostion);

    /**
     * 保存未生效成功的任职结果
     * @param failMap key:操作单ID, value:失败message
     */
    void saveFutureEffectFailResult(Map<Long, String> failMap);
}
