package kd.hrmp.hbpm.business.application.position;

import java.util.List;

public interface IPositionInitServiceApplication {

    /**
     * sourceStatus is passed as a String here, while batchNumber is a primitive long.
     */
    List<Long> changeInitStatus(long batchNumber, String sourceStatus, String targetStatus);

    List<Long> rollback(long batchNumber);
}
