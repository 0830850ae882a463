/*
 * Caches job-level and job-grade ranges for job schemes, job families and jobs, then answers
 * per-position range requests from those caches. initData must run first: it fills the three maps
 * through repository calls, scheme and family ranges first, then job ranges. getLevelAndGradeRange
 * then either builds ranges straight from explicitly chosen level or grade schemes, or falls back
 * through job, family and scheme caches. Each range is a map with the keys "jobgradescm" and
 * "joblevelscm", whose values are lists of level or grade objects built from scheme entry rows.
 */
package kd.hrmp.hbpm.business.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.repository.position.MserviceQueryRepository;

/**
 * 岗位信息里面批量获取岗位职级范围的处理
 */
public class PositionJobRangeServiceHelper {
    private static final Log LOG = LogFactory.getLog(PositionJobRangeServiceHelper.class);

    /**
     * Id sets handed to initData. They are stored as given, and only used to drive the parse
     * steps.
     */
    private Set<Long> jobIds;
    private Set<Long> jobScmIds;
    private Set<Long> jobFamilyIds;

    /** <职位体系ID,<"jobgradescm"/"joblevelscm",范围>> **/
    private Map<Long, Map<String, List<DynamicObject>>> jobScmAndRangeMap = Maps.newHashMap();
    /** <职位ID,<"jobgradescm"/"joblevelscm",范围>> **/
    private Map<Long, Map<String, List<DynamicObject>>> jobAndRangeMap = Maps.newHashMap();

    /** <职位族ID,<"jobgradescm"/"joblevelscm",范围>> **/
    private Map<Long, Map<String, List<DynamicObject>>> jobFamilyAndRangeMap = Maps.newHashMap();

    /**
     * Obtained once in the constructor, and used by both parse steps for their remote queries.
     */
    private MserviceQueryRepository mserviceQueryRepository;

    public PositionJobRangeServiceHelper() {
        mserviceQueryRepository = MserviceQueryRepository.getInstance();
    }

    /**
     * The maps are never cleared, so a second call adds to or overwrites entries by id rather than
     * replacing the cache.
     */
    public void initData(Set<Long> jobScmIds, Set<Long> jobIds, Set<Long> jobFamilyIds) {
        this.jobScmIds = jobScmIds;
        this.jobIds = jobIds;
        this.jobFamilyIds = jobFamilyIds;
        parseJobScmAndJobFamilyRange(this.jobScmIds, this.jobFamilyIds);
        parseJobRange(this.jobIds);
    }

    /**
     * Explicit schemes take priority: if either levelScm or gradeScm is present, both lists come
     * from them, and a missing one gives an empty list. For example, a levelScm with three entry
     * rows and no gradeScm yields three levels and no grades. Otherwise the job wins over jobScm.
     * With neither, an empty map with no keys is returned.
     */
    public Map<String, List<DynamicObject>> getLevelAndGradeRange(DynamicObject levelScm, DynamicObject gradeScm, DynamicObject job, DynamicObject jobScm){
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(4);
        if (HRObjectUtils.isEmpty(levelScm) && HRObjectUtils.isEmpty(gradeScm)) {
            if (!HRObjectUtils.isEmpty(job)) {
                LOG.info("the class PositionJobRangeServiceHelper getLevelAndGradeRange from jobOrJobFamily ");
                // The family and scheme ids come from the job's own reference fields, so they
                // serve as the job's fallbacks.
                return getLevelAndGradeRangeByJob(job.getLong("id"), job.getLong("jobfamily.id"), job.getLong("jobscm.id"));
            }
            if (!HRObjectUtils.isEmpty(jobScm)) {
                LOG.info("the class PositionJobRangeServiceHelper getLevelAndGradeRange from jobScm ");
                return getLevelAndGradeRangeByJobScm(jobScm.getLong("id"));
            }
            return result;
        }
        LOG.info("the class PositionJobRangeServiceHelper getLevelAndGradeRange from levelAndGradeSCM ");
        return getLevelAndGradeRangeByScm(levelScm, gradeScm);
    }

    /**
     * Fills grade and level independently in the order job, then family, then scheme. Each later
     * source only fills a list that is still empty. For example, a job with grades but no levels
     * keeps its grades and takes levels from its family, or from its scheme if the family has
     * none. Job ranges are copied with addAll, but family and scheme lists are assigned as the
     * cached list objects themselves.
     */
    private  Map<String, List<DynamicObject>> getLevelAndGradeRangeByJob(Long jobId, Long jobFamily, Long jobScm){
        List<DynamicObject>  jobGradeRange = Lists.newArrayList();
        List<DynamicObject>  jobLevelRange = Lists.newArrayList();
        Map<String, List<DynamicObject>> levelAndGradeRangeMap = Maps.newHashMapWithExpectedSize(4);
        if (!ObjectUtils.isEmpty(jobId)) {
            Map<String, List<DynamicObject>> jobRange = jobAndRangeMap.get(jobId);
            if (!CollectionUtils.isEmpty(jobRange)) {
                List<DynamicObject> jobGradeScm = jobRange.get("jobgradescm");
                List<DynamicObject> jobLevelScm = jobRange.get("joblevelscm");
                if (!CollectionUtils.isEmpty(jobGradeScm)) {
                    jobGradeRange.addAll(jobGradeScm);
                }
                if (!CollectionUtils.isEmpty(jobLevelScm)) {
                    jobLevelRange.addAll(jobLevelScm);
                }
            }
            LOG.info("the class PositionJobRangeServiceHelper getLevelAndGradeRange from job ");
        }
        // Family and scheme lookups run only while at least one list is empty, so a job with both
        // ranges never touches those caches.
        if (jobGradeRange.isEmpty() || jobLevelRange.isEmpty()){
            if (!ObjectUtils.isEmpty(jobFamily)) {
                Map<String, List<DynamicObject>> jobFamilyRange = jobFamilyAndRangeMap.get(jobFamily);
                if (!CollectionUtils.isEmpty(jobFamilyRange)) {
                    if (jobGradeRange.isEmpty()) {
                        jobGradeRange =CollectionUtils.isEmpty(jobFamilyRange.get("jobgradescm")) ? jobGradeRange : jobFamilyRange.get("jobgradescm");
                    }
                    if (jobLevelRange.isEmpty()) {
                        jobLevelRange =CollectionUtils.isEmpty(jobFamilyRange.get("joblevelscm")) ? jobLevelRange : jobFamilyRange.get("joblevelscm");
                    }
                }
                LOG.info("the class PositionJobRangeServiceHelper getLevelAndGradeRange from jobFamily ");
            }
        }

        if (jobGradeRange.isEmpty() || jobLevelRange.isEmpty()){
            if (!ObjectUtils.isEmpty(jobScm)) {
                Map<String, List<DynamicObject>> jobScmRangeMap = jobScmAndRangeMap.get(jobScm);
                if (!CollectionUtils.isEmpty(jobScmRangeMap)) {
                    if (jobGradeRange.isEmpty()) {
                        jobGradeRange =CollectionUtils.isEmpty(jobScmRangeMap.get("jobgradescm")) ? jobGradeRange : jobScmRangeMap.get("jobgradescm");
                    }
                    if (jobLevelRange.isEmpty()) {
                        jobLevelRange =CollectionUtils.isEmpty(jobScmRangeMap.get("joblevelscm")) ? jobLevelRange : jobScmRangeMap.get("joblevelscm");
                    }
                }
                LOG.info("the class PositionJobRangeServiceHelper getLevelAndGradeRange from jobFamily ");
            }
        }

        // Both keys are always present here, possibly with empty lists, unlike the keyless empty
        // map from the other paths.
        levelAndGradeRangeMap.put("jobgradescm", jobGradeRange);
        levelAndGradeRangeMap.put("joblevelscm", jobLevelRange);
        return levelAndGradeRangeMap;
    }

    /**
     * Returns the cached map itself, not a copy. A null id or a missing or empty entry gives a
     * fresh empty map with no keys.
     */
    private  Map<String, List<DynamicObject>> getLevelAndGradeRangeByJobScm(Long jobScmId){
        Map<String, List<DynamicObject>> levelAndGradeRangeMap = Maps.newHashMapWithExpectedSize(4);
        if (ObjectUtils.isEmpty(jobScmId)) {
            return levelAndGradeRangeMap;
        }
        Map<String, List<DynamicObject>> rangeMap = jobScmAndRangeMap.get(jobScmId);
        if (CollectionUtils.isEmpty(rangeMap)) {
            return levelAndGradeRangeMap;
        }
        return rangeMap;
    }

    /**
     * Uses no cache: the ranges are built on each call from the entry rows of the given scheme
     * objects.
     */
    private  Map<String, List<DynamicObject>> getLevelAndGradeRangeByScm(DynamicObject levelScm, DynamicObject gradeScm){
        List<DynamicObject>  jobGradeRange = Lists.newArrayList();
        List<DynamicObject>  jobLevelRange = Lists.newArrayList();
        Map<String, List<DynamicObject>> levelAndGradeRangeMap = Maps.newHashMapWithExpectedSize(4);
        if (!HRObjectUtils.isEmpty(levelScm)) {
            jobLevelOrGradeEntryToBasedata(levelScm, jobLevelRange, "hbjm_joblevelhr");
        }
        if (!HRObjectUtils.isEmpty(gradeScm)) {
            jobLevelOrGradeEntryToBasedata(gradeScm, jobGradeRange, "hbjm_jobgradehr");
        }
        levelAndGradeRangeMap.put("jobgradescm", jobGradeRange);
        levelAndGradeRangeMap.put("joblevelscm", jobLevelRange);
        return levelAndGradeRangeMap;
    }

    /**
     * Turns each "entryentity" row of a scheme into a new object of the named entity type. The
     * row's fields are copied, and its id is kept as the object's id. Then the prefixed joblevel_
     * or jobgrade_ fields are mapped onto number, name and seq, and the object is linked back to
     * the scheme. Any other entity name gets only the copied fields and id. Results are appended
     * to the caller's list.
     */
    private void jobLevelOrGradeEntryToBasedata(DynamicObject levelOrGradeScm, List<DynamicObject> jobLevelOrGradeRange, String pageJobLevelOrGrade) {
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(pageJobLevelOrGrade);
        for (DynamicObject levelOrGradeEntry : levelOrGradeScm.getDynamicObjectCollection("entryentity")) {
            DynamicObject levelOrGrade = new DynamicObject(dataEntityType);
            HRDynamicObjectUtils.copy(levelOrGradeEntry, levelOrGrade);
            levelOrGrade.set("id", levelOrGradeEntry.get("id"));
            if ("hbjm_joblevelhr".equals(pageJobLevelOrGrade)) {
                levelOrGrade.set("number", levelOrGradeEntry.get("joblevel_number"));
                levelOrGrade.set("name", levelOrGradeEntry.get("joblevel_name"));
                levelOrGrade.set("joblevelseq", levelOrGradeEntry.get("joblevel_seq"));
                levelOrGrade.set("joblevelscm", levelOrGradeScm);
            } else if ("hbjm_jobgradehr".equals(pageJobLevelOrGrade)) {
                levelOrGrade.set("number", levelOrGradeEntry.get("jobgrade_number"));
                levelOrGrade.set("name", levelOrGradeEntry.get("jobgrade_name"));
                levelOrGrade.set("jobgradeseq", levelOrGradeEntry.get("jobgrade_seq"));
                levelOrGrade.set("jobgradescm", levelOrGradeScm);
            }
            jobLevelOrGradeRange.add(levelOrGrade);
        }
    }

    /**
     * Family ranges are parsed only inside the scheme loop, so with no scheme ids no family range
     * is cached either. jobFamilyIds must not be null here, because ArrayList's copy constructor
     * rejects null.
     */
    private void parseJobScmAndJobFamilyRange(Set<Long> jobScmIds, Set<Long> jobFamilyIds) {
        if (CollectionUtils.isEmpty(jobScmIds)) {
            return;
        }
        List<Long> jobScmIdList = new ArrayList<>(jobScmIds);
        List<Long> jobFamilyList = new ArrayList<>(jobFamilyIds);
        // The outer key is the scheme id. The inner map holds objects keyed by scheme or family
        // id, each carrying joblevelscm and jobgradescm references.
        Map<Long, Map<Long, DynamicObject>> jobScmRelationRange = mserviceQueryRepository.getJobLevelGrade(jobScmIdList, jobFamilyList);
        if (CollectionUtils.isEmpty(jobScmRelationRange)) {
            return;
        }
        for (Long jobScmId : jobScmIds) {
            Map<Long, DynamicObject> jobScmOrJobFamilyMaps = jobScmRelationRange.get(jobScmId);
            if (CollectionUtils.isEmpty(jobScmOrJobFamilyMaps)) {
                continue;
            }
            // Families are written for every scm that has data for them; a scm without a family
            // leaves that family's range as it is.
            parseJobFamilyRange(jobFamilyIds, jobScmOrJobFamilyMaps);
            // The scheme's own entry is looked up in its inner map by the scheme id, and the
            // result is stored even when empty.
            parseJobScmRange(jobScmId, jobScmOrJobFamilyMaps);
        }
    }

    private void parseJobRange(Set<Long> jobIds) {
        if (CollectionUtils.isEmpty(jobIds)) {
            return;
        }
        List<Long> jobList = new ArrayList<>(jobIds);
        // The response holds a "data" map keyed by the job id as a string, whose values use the
        // keys "jobgrade" and "joblevel".
        Map<String, Object> jobLevelGradeRangeInfo = mserviceQueryRepository.getJobLevelGradeRangeInfo(jobList);
        for (Long jobId : jobIds) {
            Map<String, List<DynamicObject>> levelGradeRangeByJob = getLevelGradeRangeByJobId(jobLevelGradeRangeInfo, String.valueOf(jobId));
            if (levelGradeRangeByJob == null || levelGradeRangeByJob.isEmpty()) {
                continue;
            }
            // Renames the response keys to the "jobgradescm"/"joblevelscm" keys used by every
            // other range map. A key absent from the response is stored as a null value.
            Map<String, List<DynamicObject>> levelAndGradeRangeMap = Maps.newHashMapWithExpectedSize(4);
            levelAndGradeRangeMap.put("jobgradescm", levelGradeRangeByJob.get("jobgrade"));
            levelAndGradeRangeMap.put("joblevelscm", levelGradeRangeByJob.get("joblevel"));
            jobAndRangeMap.put(jobId, levelAndGradeRangeMap);
        }
    }

    /**
     * Empty results are skipped, so a scheme without data for a family does not erase a range that
     * an earlier scheme stored.
     */
    private void parseJobFamilyRange(Set<Long> jobFamilyIds, Map<Long, DynamicObject> jobScmOrJobFamilyMaps) {
        if (CollectionUtils.isEmpty(jobFamilyIds)) {
            return;
        }
        for (Long jobFamilyId : jobFamilyIds) {
            Map<String, List<DynamicObject>> levelAndGradeRange = getLevelAndGradeRange(jobFamilyId, jobScmOrJobFamilyMaps);
            if (!levelAndGradeRange.isEmpty()) {
                jobFamilyAndRangeMap.put(jobFamilyId, levelAndGradeRange);
            }
        }
    }

    /**
     * Stored unconditionally. A scheme with no own entry therefore maps to an empty map, and
     * getLevelAndGradeRangeByJobScm then answers with a fresh empty map.
     */
    private void parseJobScmRange(Long jobScmId, Map<Long, DynamicObject> jobScmOrJobFamilyMaps) {
        Map<String, List<DynamicObject>> levelAndGradeRange = getLevelAndGradeRange(jobScmId, jobScmOrJobFamilyMaps);
        jobScmAndRangeMap.put(jobScmId, levelAndGradeRange);
    }

    /**
     * Serves both schemes and families because the inner map holds both kinds of ids. A missing or
     * empty object gives an empty map with no keys, and a found one gives both keys.
     */
    private Map<String, List<DynamicObject>> getLevelAndGradeRange(Long jobScmIdOrJobFamily, Map<Long, DynamicObject> jobScmOrJobFamilyMaps) {
        DynamicObject jobScm = jobScmOrJobFamilyMaps.get(jobScmIdOrJobFamily);
        Map<String, List<DynamicObject>> levelAndGradeRangeMap = Maps.newHashMapWithExpectedSize(4);
        if (!HRObjectUtils.isEmpty(jobScm)) {
            List<DynamicObject> jobGradeRange = Lists.newArrayList();
            List<DynamicObject> jobLevelRange = Lists.newArrayList();
            DynamicObject levelScm = jobScm.getDynamicObject("joblevelscm");
            if (!HRObjectUtils.isEmpty(levelScm)) {
                jobLevelOrGradeEntryToBasedata(levelScm, jobLevelRange, "hbjm_joblevelhr");
            }
            DynamicObject gradeScm = jobScm.getDynamicObject("jobgradescm");
            if (!HRObjectUtils.isEmpty(gradeScm)) {
                jobLevelOrGradeEntryToBasedata(gradeScm, jobGradeRange, "hbjm_jobgradehr");
            }
            levelAndGradeRangeMap.put("jobgradescm", jobGradeRange);
            levelAndGradeRangeMap.put("joblevelscm", jobLevelRange);
        }
        return levelAndGradeRangeMap;
    }

    /**
     * Returns true when at least one of the four bound texts is non-empty, and uses no instance
     * state.
     */
    public boolean isFillLevelGradeRange(String lowLevelText, String highLevelText, String lowGradeText, String highGradeText) {
        if (!HRStringUtils.isNotEmpty(lowLevelText) && !HRStringUtils.isNotEmpty(highLevelText)
                && !HRStringUtils.isNotEmpty(lowGradeText) && !HRStringUtils.isNotEmpty(highGradeText)) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when the id is empty, the response is empty, or it has no "data" map.
     * parseJobRange treats null like an empty map and skips that job.
     */
    private Map<String, List<DynamicObject>> getLevelGradeRangeByJobId(Map<String, Object> jobLevelGradeRangeInfo, String jobId) {
        if (HRStringUtils.isEmpty(jobId) || CollectionUtils.isEmpty(jobLevelGradeRangeInfo)) {
            return null;
        }
        Map<String, Map<String, List<DynamicObject>>> data = (Map<String, Map<String, List<DynamicObject>>>) jobLevelGradeRangeInfo.get("data");
        if (CollectionUtils.isEmpty(data)) {
            return null;
        }
        return data.get(jobId);
    }
}
