/*
 * Checks a job-system-related entity (given as a DynamicObject) and returns readable error
 * messages rather than throwing. checkJobSystemRelated checks that the chosen schemes fit
 * together. getJobLevelGradeRange builds the allowed grade and level lists.
 * checkJobLevelGradeRange then tests the chosen low and high bounds against those lists and
 * against each other. The allowed lists come from the entity's own grade or level scheme first,
 * then from per-job data found through getLevelGradeRangeByJobId, then from the job system scheme.
 * getJobScmByCollects can supply that scheme, with job-family values merged over the system's.
 */
package kd.hrmp.hbpm.business.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.common.util.HRDyObjectUtils;

/**
 * Holds no instance state apart from the logger, so the one shared instance can be used from any
 * caller.
 */
public class PositionJobRelationCheckUtil {

    private static final Log LOGGER = LogFactory.getLog(PositionJobRelationCheckUtil.class);

    /**
     * Lazy holder: the nested class is initialised by the JVM on the first call here, which
     * creates the single instance once without explicit locking.
     */
    public static PositionJobRelationCheckUtil getInstance() {
        return PositionJobRelationCheckUtil.CommonQueryInstance.INSTANCE;
    }

    private static class CommonQueryInstance {
        private static PositionJobRelationCheckUtil INSTANCE = new PositionJobRelationCheckUtil();
    }

    /**
     * Runs its stages in order and returns after the first stage that finds problems, so one call
     * reports one kind of mistake; an empty list means the entity passed.
     */
    public List<String> checkJobSystemRelated(DynamicObject dy) {
        List<String> results = new LinkedList<>();
        // An unset organization reference reads as id 0, which is treated as no organization
        // chosen.
        long bu = dy.getLong("orgdesignbu.id");
        DynamicObject jobScm = dy.getDynamicObject("jobscm");
        DynamicObject jobGradeScm = dy.getDynamicObject("jobgradescm");
        DynamicObject jobLevelScm = dy.getDynamicObject("joblevelscm");
        // Schemes cannot be judged without an organization, so this is reported alone.
        if (bu == 0 && HRDyObjectUtils.isContainedFiledNotEmpty(dy, "jobscm,jobgradescm,joblevelscm")) {
            results.add(ResManager.loadKDString("请先选择职位体系管理组织。", "JobLevelGradeRangeUtil_2", "hrmp-hbpm-business", new Object[0]));
            return results;
        }

        //职位体系方案与职级方案、职等方案不能同时有值
        if (!HRObjectUtils.isEmpty(jobScm)) {
            // A job system scheme excludes separate level and grade schemes; both conflicts are
            // collected before returning.
            if (Objects.nonNull(jobLevelScm)) {
                results.add(ResManager.loadKDString("“职位体系方案.编码”和“职级方案.编码”不能同时有值。", "JobLevelGradeRangeUtil_19", "hrmp-hbpm-business", new Object[0]));
            }
            if (Objects.nonNull(jobGradeScm)) {
                results.add(ResManager.loadKDString("“职位体系方案.编码”和“职等方案.编码”不能同时有值。", "JobLevelGradeRangeUtil_20", "hrmp-hbpm-business", new Object[0]));
            }
            if (!results.isEmpty()) {
                return results;
            }
        }

        // Without a job system scheme, a job or a grade/level range needs some scheme to belong
        // to; each missing one adds its own message.
        if (HRObjectUtils.isEmpty(jobScm)) {
            //存在职位，职位体系方案一定有值
            if (HRDyObjectUtils.isContainedFiledNotEmpty(dy, "job")) {
                results.add(ResManager.loadKDString("请先选择职位体系方案。", "JobLevelGradeRangeUtil_3", "hrmp-hbpm-business", new Object[0]));
            }
            //职等范围有值，职等方案一定有值
            if (Objects.isNull(jobGradeScm) && HRDyObjectUtils.isContainedFiledNotEmpty(dy, "lowjobgrade,highjobgrade")) {
                results.add(ResManager.loadKDString("请先选择职位体系方案或者职等方案。", "JobLevelGradeRangeUtil_1", "hrmp-hbpm-business", new Object[0]));
            }
            //职级范围有值，职级方案一定有值
            if (Objects.isNull(jobLevelScm) && HRDyObjectUtils.isContainedFiledNotEmpty(dy, "lowjoblevel,highjoblevel")) {
                results.add(ResManager.loadKDString("请先选择职位体系方案或者职级方案。", "JobLevelGradeRangeUtil_0", "hrmp-hbpm-business", new Object[0]));
            }
            if (!results.isEmpty()) {
                return results;
            }
        }
        // 职位所属体系和职体维护的体系相同
        if (HRDyObjectUtils.isContainedFiledNotEmpty(dy, "job")
                && !HRObjectUtils.isEmpty(jobScm)) {
            // The job's own scheme id; 0 means the job carries no scheme, and then no mismatch is
            // reported.
            Long jobScmId = dy.getLong("job.jobscm.id");
            if (jobScmId != 0 && !jobScmId.equals(jobScm.getLong("id"))) {
                results.add(ResManager.loadKDString("“职位.编码”与“职位体系方案.编码”不匹配。", "JobLevelGradeRangeUtil_12", "hrmp-hbpm-business", new Object[0]));
                return results;
            }
        }
        return results;
    }

    /**
     * 职位体系-------职等、职级范围校验
     */
    public List<String> checkJobLevelGradeRange(DynamicObject dy, Map<String, List<DynamicObject>> jobLevelGradeRange) {
        // Both range checks write into one list, grade messages first, then level messages; the
        // map is expected in the shape built by getJobLevelGradeRange.
        List<String> results = new LinkedList<>();
        checkJobGradeRange(results, jobLevelGradeRange, dy.getDynamicObject("lowjobgrade"), dy.getDynamicObject("highjobgrade"));
        checkJobLevelRange(results, jobLevelGradeRange, dy.getDynamicObject("lowjoblevel"), dy.getDynamicObject("highjoblevel"));
        return results;
    }

    /**
     * 职位体系-------职等范围校验
     */
    public List<String> checkJobGradeRange(List<String> results, Map<String, List<DynamicObject>> jobLevelGradeRange,
                                           DynamicObject lowJobGrade, DynamicObject highJobGrade) {
        // Nothing to check when both bounds are empty.
        if (!HRObjectUtils.isEmpty(lowJobGrade) || !HRObjectUtils.isEmpty(highJobGrade)) {
            // With no allowed grades known, any chosen bound is invalid, so one combined message
            // is added and the per-bound checks are skipped.
            if (CollectionUtils.isEmpty(jobLevelGradeRange) || CollectionUtils.isEmpty(jobLevelGradeRange.get("jobgradescm"))) {
                LOGGER.info("the validate from PositionJobRelationCheckUtil checkJobGradeRange");
                results.add(ResManager.loadKDString("“最低职等”、“最高职等”无效。", "JobLevelGradeRangeUtil_5", "hrmp-hbpm-business", new Object[0]));
                return results;
            }
            List<DynamicObject> jobGradeCollection = jobLevelGradeRange.get("jobgradescm");
            // Ids are collected so each bound can be tested for membership by id.
            List<Long> jobGradeList = Lists.newArrayListWithExpectedSize(jobGradeCollection.size());
            for (DynamicObject jobGrade : jobGradeCollection) {
                jobGradeList.add(jobGrade.getLong("id"));
            }
            if (!HRObjectUtils.isEmpty(lowJobGrade) && !jobGradeList.contains(lowJobGrade.getLong("id"))) {
                LOGGER.info("the validate from PositionJobRelationCheckUtil checkJobGradeRange");
                results.add(ResManager.loadKDString("“最低职等”无效。", "JobLevelGradeRangeUtil_7", "hrmp-hbpm-business", new Object[0]));
            }
            if (!HRObjectUtils.isEmpty(highJobGrade) && !jobGradeList.contains(highJobGrade.getLong("id"))) {
                LOGGER.info("the validate from PositionJobRelationCheckUtil checkJobGradeRange");
                results.add(ResManager.loadKDString("“最高职等”无效。", "JobLevelGradeRangeUtil_9", "hrmp-hbpm-business", new Object[0]));
            }
            //最低职等序号大于最高职等
            if (!HRObjectUtils.isEmpty(lowJobGrade) && !HRObjectUtils.isEmpty(highJobGrade)) {
                LOGGER.info("the validate from PositionJobRelationCheckUtil checkJobGradeRange");
                // Ordering uses sequence numbers, not ids: low seq 5 and high seq 3 gives 5 > 3
                // and an error, while equal sequences pass.
                if (getSeq("jobgrade_seq", lowJobGrade) > getSeq("jobgrade_seq", highJobGrade)) {
                    results.add(ResManager.loadKDString("“最高职等”必须大于“最低职等”。", "JobLevelGradeRangeUtil_11", "hrmp-hbpm-business", new Object[0]));
                }
            }
        }
        return results;
    }

    /**
     * 职位体系-------职级范围校验
     */
    public List<String> checkJobLevelRange(List<String> results, Map<String, List<DynamicObject>> jobLevelGradeRange,
                                           DynamicObject lowJobLevel, DynamicObject highJobLevel) {
        if (!HRObjectUtils.isEmpty(lowJobLevel) || !HRObjectUtils.isEmpty(highJobLevel)) {
            // Same flow as the grade check, using the level list and joblevel sequence field.
            if (CollectionUtils.isEmpty(jobLevelGradeRange) || CollectionUtils.isEmpty(jobLevelGradeRange.get("joblevelscm"))) {
                LOGGER.info("the validate from PositionJobRelationCheckUtil checkJobLevelRange");
                results.add(ResManager.loadKDString("“最低职级”、“最高职级”无效。", "JobLevelGradeRangeUtil_4", "hrmp-hbpm-business", new Object[0]));
                return results;
            }
            List<DynamicObject> jobLevelCollection = jobLevelGradeRange.get("joblevelscm");
            List<Long> jobLevelList = Lists.newArrayListWithExpectedSize(jobLevelCollection.size());
            for (DynamicObject jobLevel : jobLevelCollection) {
                jobLevelList.add(jobLevel.getLong("id"));
            }
            if (!HRObjectUtils.isEmpty(lowJobLevel) && !jobLevelList.contains(lowJobLevel.getLong("id"))) {
                LOGGER.info("the validate from PositionJobRelationCheckUtil checkJobLevelRange");
                results.add(ResManager.loadKDString("“最低职级”无效。", "JobLevelGradeRangeUtil_6", "hrmp-hbpm-business", new Object[0]));
            }
            if (!HRObjectUtils.isEmpty(highJobLevel) && !jobLevelList.contains(highJobLevel.getLong("id"))) {
                LOGGER.info("the validate from PositionJobRelationCheckUtil checkJobLevelRange");
                results.add(ResManager.loadKDString("“最高职级”无效。", "JobLevelGradeRangeUtil_8", "hrmp-hbpm-business", new Object[0]));
            }
            //最低职级序号>最高职级序号
            if (!HRObjectUtils.isEmpty(lowJobLevel) && !HRObjectUtils.isEmpty(highJobLevel)) {
                if (getSeq("joblevel_seq", lowJobLevel) > getSeq("joblevel_seq", highJobLevel)) {
                    LOGGER.info("the validate from PositionJobRelationCheckUtil checkJobLevelRange");
                    results.add(ResManager.loadKDString("“最高职级”必须大于“最低职级”。", "JobLevelGradeRangeUtil_10", "hrmp-hbpm-business", new Object[0]));
                }
            }
        }
        return results;
    }

    /**
     * 获取职级（职等）集合，依次取自职级（职等）方案、职位、职位体系方案
     * @param dy    page
     * @param jobScm    jobSystem
     * @return  map
     */
    public Map<String, List<DynamicObject>> getJobLevelGradeRange(DynamicObject dy, DynamicObject jobScm,
                                                                  Map<String, List<DynamicObject>> levelGradeRangeByJobId) {
        // A key is added only when its range has a bound set, matching the range checks, which
        // also skip when both bounds are empty; a present but empty list makes those checks report
        // the bounds invalid.
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(8);
        if (isHandleJobLevelGradeRange(dy, "lowjobgrade", "highjobgrade")) {
            List<DynamicObject> jobGradeScm = getLevelOrGradeScm(dy, "jobgradescm", jobScm,
                    levelGradeRangeByJobId, "jobgrade");
            result.put("jobgradescm", jobGradeScm);
        }
        if (isHandleJobLevelGradeRange(dy, "lowjoblevel", "highjoblevel")) {
            List<DynamicObject> jobLevelScm = getLevelOrGradeScm(dy, "joblevelscm", jobScm,
                    levelGradeRangeByJobId, "joblevel");
            result.put("joblevelscm", jobLevelScm);
        }
        return result;
    }

    /**
     * Picks the allowed entries by precedence: the entity's own scheme named by levelGradeScm,
     * then the job's preloaded list under levelGradeSign ("jobgrade" or "joblevel"), then the
     * matching sub-scheme of jobScm; the first source that applies decides, except that an empty
     * job list falls through.
     */
    public List<DynamicObject> getLevelOrGradeScm(DynamicObject dy, String levelGradeScm, DynamicObject jobScm,
                                                      Map<String, List<DynamicObject>> levelGradeRangeByJobId, String levelGradeSign) {
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(8);
        if (!HRObjectUtils.isEmpty(dy.getDynamicObject(levelGradeScm))) {
            LOGGER.info("PositionJobRelationCheckUtil getLevelOrGradeScm from levelGradeScm");
            DynamicObject levelScm = dy.getDynamicObject(levelGradeScm);
            // The allowed grades or levels are the rows of the scheme's "entryentity" collection.
            DynamicObjectCollection dynamicObjectCollection = levelScm.getDynamicObjectCollection("entryentity");
            if (Objects.isNull(dynamicObjectCollection)) {
                return result;
            }
            result.addAll(dynamicObjectCollection);
            return result;
        }
        if (!HRObjectUtils.isEmpty(dy.getDynamicObject("job"))) {
            LOGGER.info("PositionJobRelationCheckUtil getLevelOrGradeScm from job");
            if (!CollectionUtils.isEmpty(levelGradeRangeByJobId)) {
                // The job list from the map is used as the result itself when present; otherwise
                // the empty list stays.
                result = levelGradeRangeByJobId.get(levelGradeSign) == null ?
                        result : levelGradeRangeByJobId.get(levelGradeSign);
            }
            if (!CollectionUtils.isEmpty(result)) {
                return result;
            }
        }
        // The gate reads the entity's jobscm field, but the sub-scheme is read from the jobScm
        // argument.
        if (!HRObjectUtils.isEmpty(dy.getDynamicObject("jobscm"))) {
            LOGGER.info("PositionJobRelationCheckUtil getLevelOrGradeScm from jobScm");
            DynamicObject dynamicObject = jobScm.getDynamicObject(levelGradeScm);
            if (Objects.isNull(dynamicObject)) {
                return result;
            }
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity");
            if (Objects.isNull(dynamicObjectCollection)) {
                return result;
            }
            result.addAll(dynamicObjectCollection);
            return result;
        }
        // No source applied, so the caller gets an empty list.
        return result;
    }

    /**
     * True when at least one of the two bound fields is filled.
     */
    private boolean isHandleJobLevelGradeRange(DynamicObject dy, String lowSign, String highSign) {
        DynamicObject low = dy.getDynamicObject(lowSign);
        DynamicObject high = dy.getDynamicObject(highSign);
        if (HRObjectUtils.isEmpty(low) && HRObjectUtils.isEmpty(high)) {
            return false;
        }
        return true;
    }

    /**
     * Looks up a scheme in collects, keyed first by scheme id and then by either a job family id
     * or the scheme id itself for the scheme-wide entry. Example: scheme 10, family 20, collects
     * {10: {10: S, 20: F}} returns F; without key 20 it returns S.
     */
    public DynamicObject getJobScmByCollects(DynamicObject entity, Map<Long, Map<Long, DynamicObject>> collects) {
        Long scmId = entity.getLong("jobscm.id");
        Long familyId = entity.getLong("job.jobfamily.id");
        // Id 0 means no scheme on the entity.
        if (scmId == 0) {
            return null;
        }
        Map<Long, DynamicObject> familyOrScmMaps = collects.get(scmId);
        if (Objects.isNull(familyOrScmMaps)) {
            return null;
        }
        DynamicObject jobFamilyScm = familyOrScmMaps.get(familyId);
        if (Objects.isNull(jobFamilyScm)) {
            return familyOrScmMaps.get(scmId);
        }
        // Missing grade or level schemes on the family entry are copied in place from the
        // scheme-wide entry, so later callers of the same map also see the filled values.
        if (Objects.isNull(jobFamilyScm.getDynamicObject("jobgradescm"))) {
            if (!Objects.isNull(familyOrScmMaps.get(scmId))) {
                jobFamilyScm.set("jobgradescm", familyOrScmMaps.get(scmId).getDynamicObject("jobgradescm"));
            }
        }
        if (Objects.isNull(jobFamilyScm.getDynamicObject("joblevelscm"))) {
            if (!Objects.isNull(familyOrScmMaps.get(scmId))) {
                jobFamilyScm.set("joblevelscm", familyOrScmMaps.get(scmId).getDynamicObject("joblevelscm"));
            }
        }
        return jobFamilyScm;
    }

    /**
     * Returns null for an empty job id or missing data; getLevelOrGradeScm treats a null map as
     * having no job list.
     */
    public Map<String, List<DynamicObject>> getLevelGradeRangeByJobId(Map<String, Object> jobLevelGradeRangeInfo, String jobId) {
        if (HRStringUtils.isEmpty(jobId)) {
            return null;
        }
        // "data" is expected to map job id strings to lists keyed "jobgrade" and "joblevel".
        Map<String, Map<String, List<DynamicObject>>> data = (Map<String, Map<String, List<DynamicObject>>>) jobLevelGradeRangeInfo.get("data");
        if (CollectionUtils.isEmpty(data)) {
            return null;
        }
        return data.get(jobId);
    }

    //获取序号，取值失败时改用去掉下划线的字段名
    private int getSeq(String seqSign, DynamicObject levelOrGrade) {
        // For example "jobgrade_seq" is retried as "jobgradeseq"; if the retry also fails, its
        // exception reaches the caller.
        try {
            return levelOrGrade.getInt(seqSign);
        } catch (Exception e) {
            return levelOrGrade.getInt(seqSign.replace("_", ""));
        }
    }
}
