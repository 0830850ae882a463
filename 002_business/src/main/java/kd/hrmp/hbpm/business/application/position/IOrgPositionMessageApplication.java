package kd.hrmp.hbpm.business.application.position;

import java.util.Date;
import java.util.List;

public interface IOrgPositionMessageApplication {

    void orgDisablePosition(List<Long> orgIds);

    /**
     * Unlike orgDisablePosition, this also takes a toBeDisable value alongside the organization ids.
     */
    void orgChangePosition(List<Long> orgIds, String toBeDisable);

    void positionChangeOrg(Long adminOrgId, Long orgId, Date eventDate);
}
