/*
 * Queries job history data for positions as of one date and returns a field map for each Long key.
 */
package kd.hrmp.hbpm.business.application.position;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IPositionJobServiceApplication {
    Map<Long, Map<String, Object>> queryPositionRefJobHisInfo(List<Long> positionBoIds, Date effectDate);
}
