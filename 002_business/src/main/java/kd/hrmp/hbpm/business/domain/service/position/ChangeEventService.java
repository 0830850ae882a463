package kd.hrmp.hbpm.business.domain.service.position;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 任职事件服务处理
 */
public interface ChangeEventService {

    /**
     * 处理雇佣记录变更事件
     * @param changeType 事件类型
     * @param beforeDataArr 变更前数据
     * @param afterDataArr 变更后数据
     * @param boIdVidMap 雇佣关系BoIdVersionIdMap boId到vid的映射关系
     * @param isRelySync 是否同步
     * @param isDelEvent 是否处理删除任职事件
     */
    void handleChangeEvent(String changeType, DynamicObject[] beforeDataArr, DynamicObject[] afterDataArr, Map<Long, Long> boIdVidMap, boolean isRelySync, boolean isDelEvent);

    /**
     * 删除任职事件
     * @param eventIds 任职事件id列表
     */
    void delEvent(List<Long> eventIds);

    /**
     * 获取任职事件对应的任职行
     * @param eventIds 任职事件id列表
     * @return 任职事件id到任职行的映射关系
     */
    Map<Long, List<DynamicObject>> getOpdetailByEventIds(List<Long> eventIds);
}
