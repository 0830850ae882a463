package kd.hr.hbpm.mservice.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 岗位集成微服务：新增、变更岗位
 */
public interface IIntegrationPositionService {
    /**
     * 新增岗位（hbpm_position_api）
     */
    Map<String, Object> savePosition(List<DynamicObject> positions);

    /**
     * 变更岗位（hbpm_position_api）
     */
    Map<String, Object> changePosition(List<DynamicObject> positions);

    /**
     * 以Map传入的新增岗位
     */
    Map<String, Object> savePositionTest(List<Map<String, Object>> data);

    /**
     * 以Map传入的变更岗位
     */
    Map<String, Object> changePositionTest(List<Map<String, Object>> data);
}
