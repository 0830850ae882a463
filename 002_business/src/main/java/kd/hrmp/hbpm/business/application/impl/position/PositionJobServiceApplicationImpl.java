/*
 * Builds, for each position business object, a map of its job-related data as of a given date. It
 * reads the position versions for that date and collects the job, job-grade and job-level ids they
 * reference. Each group is resolved through the job service for the same date, and one map is
 * assembled per position, keyed by the position boid. Jobs take two steps: the job versions dated
 * for effectDate are found first, then those versions are loaded with their sequence, family and
 * class. Unresolved references end up as keys with null values, not as missing keys.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hrmp.hbpm.business.application.position.IPositionJobServiceApplication;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.service.impl.position.PositionJobServiceImpl;
import kd.hrmp.hbpm.business.domain.service.position.IPositionJobService;
import kd.hrmp.hbpm.business.utils.PositionUtils;

public class PositionJobServiceApplicationImpl implements IPositionJobServiceApplication {
    private static final Log LOGGER = LogFactory.getLog(PositionServiceApplicationImpl.class);

    private IPositionJobService positionJobService = PositionJobServiceImpl.getInstance();

    @Override
    public Map<Long, Map<String, Object>> queryPositionRefJobHisInfo(List<Long> positionBoIds, Date effectDate) {
        // Positions without a version on effectDate get no entry. An empty query returns this map
        // still empty.
        Map<Long, Map<String, Object>> positionRefJobHisInfoMap = Maps.newHashMapWithExpectedSize(positionBoIds.size());
        DynamicObject[] positionHisInfo = PositionQueryRepository.getInstance().queryPositionHisInfo(positionBoIds, effectDate);
        if (PositionUtils.isArrayEmpty(positionHisInfo)) {
            return positionRefJobHisInfoMap;
        }
        List<Long> jobBoIds = Lists.newArrayListWithExpectedSize(positionHisInfo.length);
        List<Long> jobGradeBoIds = Lists.newArrayListWithExpectedSize(positionHisInfo.length);
        List<Long> jobLevelBoIds = Lists.newArrayListWithExpectedSize(positionHisInfo.length);
        // Fills the three lists in place; an id of 0 means no reference and is left out.
        // Duplicates are kept, so two positions on job 9 add 9 twice.
        getPositionJobInfo(positionHisInfo, jobBoIds, jobGradeBoIds, jobLevelBoIds);
        Map<Long, DynamicObject> jobHisAndRefHis = handJobInfo(jobBoIds, effectDate);
        // Grade and level rows are keyed by boid so each position's low and high ids can be looked
        // up directly.
        Map<Long, Map<String, Object>> jobGradeHisInfo = handleGradeOrLevelInfo(positionJobService.queryGradeHisInfo(jobGradeBoIds, effectDate));
        Map<Long, Map<String, Object>> jobLevelHisInfo = handleGradeOrLevelInfo(positionJobService.queryLevelHisInfo(jobLevelBoIds, effectDate));
        handlePositionRefJobHisInfo(positionRefJobHisInfoMap, positionHisInfo, jobHisAndRefHis, jobGradeHisInfo, jobLevelHisInfo);

        return positionRefJobHisInfoMap;
    }

    private Map<Long, DynamicObject> handJobInfo(List<Long> jobBoIds, Date effectDate) {
        Map<Long, DynamicObject> jobInfo = Maps.newHashMapWithExpectedSize(jobBoIds.size());
        // The job versions valid on effectDate supply version ids, which are then used to load
        // those versions with their references.
        List<Long> josHisIds = jobHisIds(jobBoIds, effectDate);
        DynamicObject[] jobHisAndRefHis = positionJobService.queryJobHisAndRefHis(josHisIds);
        if (PositionUtils.isArrayEmpty(jobHisAndRefHis)) {
            return jobInfo;
        }
        for (DynamicObject jobHisAndRef : jobHisAndRefHis) {
            // Keyed by job boid, which matches the job field of a position version. If two rows
            // share a boid, the later one wins.
            jobInfo.put(jobHisAndRef.getLong("boid"), jobHisAndRef);
        }
        return jobInfo;
    }

    private List<Long> jobHisIds(List<Long> jobBoIds, Date effectDate) {
        List<Long> jobHisIds = Lists.newArrayListWithExpectedSize(jobBoIds.size());
        List<Map<String, Object>> jobHisInfos = positionJobService.queryJobHis(jobBoIds, effectDate);
        if (CollectionUtils.isEmpty(jobHisInfos)) {
            return jobHisIds;
        }
        // Each id value is turned into text and parsed, so it works for any object whose string
        // form is a long.
        jobHisInfos.stream().forEach(jobHisInfo -> jobHisIds.add(Long.parseLong(jobHisInfo.get("id").toString())));
        return jobHisIds;
    }

    private void getPositionJobInfo(DynamicObject[] positionHisInfos, List<Long> jobBoIds, List<Long> jobGradeBoIds, List<Long> jobLevelBoIds) {
        for (DynamicObject positionHisInfo : positionHisInfos) {
            long jobId = positionHisInfo.getLong("job");
            long lowJobLevelId = positionHisInfo.getLong("lowjoblevel");
            long highJobLevelId = positionHisInfo.getLong("highjoblevel");
            long lowJobGradeId = positionHisInfo.getLong("lowjobgrade");
            long highJobGradeId = positionHisInfo.getLong("highjobgrade");
            if (jobId != 0) {
                jobBoIds.add(jobId);
            }
            if (lowJobGradeId != 0) {
                jobGradeBoIds.add(lowJobGradeId);
            }
            if (highJobGradeId != 0) {
                jobGradeBoIds.add(highJobGradeId);
            }
            if (lowJobLevelId != 0) {
                jobLevelBoIds.add(lowJobLevelId);
            }
            if (highJobLevelId != 0) {
                jobLevelBoIds.add(highJobLevelId);
            }
        }
    }

    private Map<Long, Map<String, Object>> handleGradeOrLevelInfo(List<Map<String, Object>> jobGradeOrLevelHisInfo) {
        // Rows are keyed by their boid cast to Long, so that value must be a Long. A later row
        // with the same boid replaces an earlier one.
        Map<Long, Map<String, Object>> gradeOrLevelInfo = Maps.newHashMapWithExpectedSize(jobGradeOrLevelHisInfo.size());
        if (CollectionUtils.isEmpty(jobGradeOrLevelHisInfo)) {
            return gradeOrLevelInfo;
        }
        for (Map<String, Object> jobGradeOrLevel : jobGradeOrLevelHisInfo) {
            gradeOrLevelInfo.put((Long) jobGradeOrLevel.get("boid"), jobGradeOrLevel);
        }
        return gradeOrLevelInfo;
    }

    private void handlePositionRefJobHisInfo(Map<Long, Map<String, Object>> positionRefJobHisInfoMap, DynamicObject[] positionHisInfo, Map<Long, DynamicObject> jobHisAndRefHis,
                                             Map<Long, Map<String, Object>> jobGradeHisInfo, Map<Long, Map<String, Object>> jobLevelHisInfo) {
        for (DynamicObject dynamicObject : positionHisInfo) {
            Map<String, Object> positionJobHisInfo = Maps.newHashMapWithExpectedSize(positionHisInfo.length);
            // The map is put into the result before it is filled. A later position version with
            // the same boid replaces the earlier entry.
            positionRefJobHisInfoMap.put(dynamicObject.getLong("boid"), positionJobHisInfo);
            positionJobHisInfo.put("id", dynamicObject.getLong("id"));
            positionJobHisInfo.put("boid", dynamicObject.getLong("boid"));
            // The job field holds a job boid, which is the key of jobHisAndRefHis.
            DynamicObject jobRefInfo = jobHisAndRefHis.get(dynamicObject.getLong("job"));
            positionJobHisInfo.put("jobinfo", transferDynamicObjectToMap(jobRefInfo, true));
            // Sequence, family and class are taken from the job row and reduced to number and
            // name. With no job row, all three are null.
            positionJobHisInfo.put("jobseq", transferDynamicObjectToMap(jobRefInfo != null ? jobRefInfo.getDynamicObject("jobseq") : null, false));
            positionJobHisInfo.put("jobfamily", transferDynamicObjectToMap(jobRefInfo != null ? jobRefInfo.getDynamicObject("jobfamily") : null, false));
            positionJobHisInfo.put("jobclass", transferDynamicObjectToMap(jobRefInfo != null ? jobRefInfo.getDynamicObject("jobclass") : null, false));
            // Low and high grade and level share the same two lookups; an id of 0 or an unresolved
            // id yields null.
            positionJobHisInfo.put("lowjobgrade", jobGradeHisInfo.get(dynamicObject.getLong("lowjobgrade")));
            positionJobHisInfo.put("highjobgrade", jobGradeHisInfo.get(dynamicObject.getLong("highjobgrade")));
            positionJobHisInfo.put("lowjoblevel", jobLevelHisInfo.get(dynamicObject.getLong("lowjoblevel")));
            positionJobHisInfo.put("highjoblevel", jobLevelHisInfo.get(dynamicObject.getLong("highjoblevel")));
        }
    }

    /**
     * Returns null for an empty object. Otherwise isAllField adds id and boid to number and
     * localized name, so a job map has four keys and a job class map two.
     */
    private Map<String, Object> transferDynamicObjectToMap(DynamicObject dynamicObject, boolean isAllField) {
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            return null;
        }

        Map<String, Object> result = Maps.newHashMapWithExpectedSize(8);
        if (isAllField) {
            result.put("id", dynamicObject.getLong("id"));
            result.put("boid", dynamicObject.getLong("boid"));
        }
        result.put("number", dynamicObject.getString("number"));
        result.put("name", dynamicObject.getLocaleString("name"));
        return result;
    }
}
