/*
 * Declares read operations for position job history for a list of bids; three of them take a date
 * for the point in time.
 */
package kd.hrmp.hbpm.business.domain.service.position;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPositionJobService {

    /**
     * 查询任职历史、主任职历史（现任岗）
     */
    List<Map<String, Object>> queryJobHis(List<Long> bids, Date date);

    /**
     * The only query here with no date parameter.
     */
    DynamicObject[] queryJobHisAndRefHis(List<Long> bids);

    List<Map<String, Object>> queryGradeHisInfo(List<Long> bids, Date date);

    List<Map<String, Object>> queryLevelHisInfo(List<Long> bids, Date date);
}
