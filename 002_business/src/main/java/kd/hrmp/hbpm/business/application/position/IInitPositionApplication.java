package kd.hrmp.hbpm.business.application.position;

import java.util.Map;

public interface IInitPositionApplication {

    Map<String, Object> refreshInitStatus(Map<String, Object> dataMap);

    /**
     * rollbackPosition takes only initBatch and returns a loosely typed result map.
     */
    Map<String, Object> rollbackPosition(long initBatch);
}
