package kd.hrmp.hbpm.business.application.position;

import java.util.List;

public interface IPositionInitServiceApplication {

    /**
     * orgId is passed as a String here, while personId is a primitive long.
     */
    List<Long> changeInitStatus(long personId, String orgId, String status);

    List<Long> rollback(long sourcePersonId);
}
