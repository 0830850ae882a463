/*
 * Checks a job position record's management organization, job system scheme, level and grade
 * schemes, and low/high level and grade ranges, and returns localized error texts.
 * checkJobSystemRelatedInfo runs the first stage: the organization permission, the
 * scheme-to-organization mapping passed in as scmBu, the level/grade text checks (which can
 * rewrite fields on the record), and then the scheme conflicts. The range methods return either
 * null or message texts, looked up in a static map that the constructor fills once. Keys in that
 * map are a range sign plus a suffix, and several keys share one supplier.
 * checkLevelGradeInputText and insertOldLevelGradeScm are overridable.
 */
package kd.hrmp.hbpm.business.utils;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.common.constants.JobLevelGradeRangeEnum;
import kd.hrmp.hbpm.common.constants.JobLevelGradeTextEnum;
import kd.hrmp.hbpm.common.util.HRDyObjectUtils;

public class JobLevelGradeRangeCheck {
    private final static Log LOGGER = LogFactory.getLog(JobLevelGradeRangeCheck.class);

    /**
     * Each instance fills the shared message map on construction, so every range check can assume
     * its keys are present once any instance exists.
     */
    public JobLevelGradeRangeCheck() {
        this.initMessageTips();
    }

    /**
     * Static and shared by all instances. Keys are a sign such as joblevel or jobgrade followed by
     * a suffix such as AllNotFound. A lookup for a key that is not here returns null, and the
     * following get() call then throws NullPointerException.
     */
    private static Map<String, Supplier<String>> messageTips = Maps.newHashMapWithExpectedSize(14);

    /**
     * 检查体系相关
     */
    public List<String> checkJobSystemRelatedInfo(DynamicObject dy, HasPermOrgResult posHasPermOrg, Map<Long, Map<String, List<Long>>> scmBu) {
        // A zero organization id means none was chosen; in that case the else branch below rejects
        // any filled scheme field.
        Long bu = dy.getLong("orgdesignbu.id");
        DynamicObject jobScm = dy.getDynamicObject("jobscm");
        Map<String, List<Long>> map = Maps.newHashMap();
        // Reused as a scratch variable: each scheme check assigns the list for its entity key
        // inside the condition and then tests it.
        List<Long> list = null;
        List<String> results = new LinkedList<>();


        if (bu != 0) {
            // 组织编码-无效
            if (!posHasPermOrg.hasAllOrgPerm()) {// 如果有所有组织权限就可以跳过
                List<Long> org = posHasPermOrg.getHasPermOrgs();
                if (CollectionUtils.isEmpty(org) || !org.contains(bu)) {
                    results.add(ResManager.loadKDString("“职位体系管理组织.编码”无效。", "JobLevelGradeRangeUtil_21", "hrmp-hbpm-business"));
                    return results;
                }
            }

            // 获取体系与bu的关系
            if (!CollectionUtils.isEmpty(scmBu)) {
                // scmBu maps an organization id to lists of allowed scheme ids, keyed by entity
                // name; each scheme check below reads one of these lists.
                map = scmBu.get(bu);
            }

            // The job system scheme id must appear in the organization's hbjm_jobscmhr list. A
            // missing map, a missing list or an absent id all produce the same mismatch error.
            if (Objects.nonNull(jobScm) &&
                    (CollectionUtils.isEmpty(map) || CollectionUtils.isEmpty(list = map.get("hbjm_jobscmhr")) || !list.contains(jobScm.getLong("id")))) {
                results.add(ResManager.loadKDString("“职位体系方案.编码”与“职位体系管理组织.编码”不匹配。", "JobLevelGradeRangeUtil_22", "hrmp-hbpm-business"));
                return results;
            }
        } else {
            // With no organization, filling any of the three scheme fields is an error and stops
            // further checks.
            if (isContainedFiledNotEmpty(dy, "jobscm,jobgradescm,joblevelscm")) {
                results.add(ResManager.loadKDString("请先选择职位体系管理组织。", "JobLevelGradeRangeUtil_2", "hrmp-hbpm-business"));
                return results;
            }
        }

        // Both text checks run so that level and grade errors are reported together. They run
        // before the scheme checks because they may fill in the empty bound text on dy.
        if (!checkLevelGradeInputText(dy, JobLevelGradeTextEnum.LEVEL)) {
            results.add(ResManager.loadKDString("“最低职级”、“最高职级”无效。", "JobLevelGradeRangeUtil_4", "hrmp-hbpm-business"));
        }
        if (!checkLevelGradeInputText(dy, JobLevelGradeTextEnum.GRADE)) {
            results.add(ResManager.loadKDString("“最低职等”、“最高职等”无效。", "JobLevelGradeRangeUtil_5", "hrmp-hbpm-business"));
        }
        if (!results.isEmpty()) {
            return results;
        }


        DynamicObject jobGradeScm = dy.getDynamicObject("jobgradescm");
        DynamicObject jobLevelScm = dy.getDynamicObject("joblevelscm");

        // 职位体系方案为空
        if (Objects.isNull(jobScm)) {
            // A job without a job system scheme is rejected at once. When the job is empty, the
            // grade and level checks below run independently, so both errors can be returned
            // together.
            if (isContainedFiledNotEmpty(dy, "job")) {
                results.add(ResManager.loadKDString("请先选择职位体系方案。", "JobLevelGradeRangeUtil_3", "hrmp-hbpm-business"));
                return results;
            } else
            // 都为空, 职级或职等范围不能有值
            if (Objects.isNull(jobGradeScm) && isContainedFiledNotEmpty(dy, "lowjobgrade,lowjobgradetext,highjobgrade,highjobgradetext,jobgraderange")) {
                results.add(ResManager.loadKDString("请先选择职位体系方案或者职等方案。", "JobLevelGradeRangeUtil_1", "hrmp-hbpm-business"));
            }

            if (Objects.isNull(jobLevelScm) && isContainedFiledNotEmpty(dy, "lowjoblevel,highjoblevel,lowjobleveltext,highjobleveltext,joblevelrange")) {
                results.add(ResManager.loadKDString("请先选择职位体系方案或者职级方案。", "JobLevelGradeRangeUtil_0", "hrmp-hbpm-business"));
            }

            if (!results.isEmpty()) {
                return results;
            }

        } else {
            // 职位体系方案有值时不应该存在职级或者职等方案
            if (Objects.nonNull(jobLevelScm)) {
                results.add(ResManager.loadKDString("“职位体系方案.编码”和“职级方案.编码”不能同时有值。", "JobLevelGradeRangeUtil_19", "hrmp-hbpm-business"));
            }
            if (Objects.nonNull(jobGradeScm)) {
                results.add(ResManager.loadKDString("“职位体系方案.编码”和“职等方案.编码”不能同时有值。", "JobLevelGradeRangeUtil_20", "hrmp-hbpm-business"));
            }
            if (!results.isEmpty()) {
                return results;
            }
            // 职位所属体系须与职位体系方案一致
            Long jobScmId = dy.getLong("job.jobscm.id");
            if (jobScmId.longValue() != 0 && !jobScmId.equals(jobScm.getLong("id"))) {
                results.add(ResManager.loadKDString("“职位.编码”与“职位体系方案.编码”不匹配。", "JobLevelGradeRangeUtil_12", "hrmp-hbpm-business"));
                return results;
            }
        }

        // 获取体系与bu的关系
        if (!CollectionUtils.isEmpty(scmBu)) {
            map = scmBu.get(bu);
        }

        // 校验与bu-scm关系
        if (Objects.nonNull(jobGradeScm) &&
                (CollectionUtils.isEmpty(map) || CollectionUtils.isEmpty(list = map.get("hbjm_jobgradescmhr")) || !list.contains(jobGradeScm.getLong("id")))) {
            results.add(ResManager.loadKDString("“职等方案.编码”与“职位体系管理组织.编码”不匹配。", "JobLevelGradeRangeUtil_23", "hrmp-hbpm-business"));
        }

        if (Objects.nonNull(jobLevelScm) &&
                (CollectionUtils.isEmpty(map) || CollectionUtils.isEmpty(list = map.get("hbjm_joblevelscmhr")) || !list.contains(jobLevelScm.getLong("id")))) {
            results.add(ResManager.loadKDString("“职级方案.编码”与“职位体系管理组织.编码”不匹配。", "JobLevelGradeRangeUtil_24", "hrmp-hbpm-business"));
        }

        return results;
    }

    /**
     * A null marker in the text field forces that bound to "NULL". Both bounds NULL clears both
     * references and passes, while exactly one NULL fails. When one text is empty, it is filled
     * from that bound's referenced name, or else copied from the other text. Example: low "L3",
     * high empty, no high reference → high text becomes "L3", giving the range L3 to L3.
     */
    protected boolean checkLevelGradeInputText(DynamicObject dy, JobLevelGradeTextEnum enu) {
        String value = dy.getString(enu.getTextSign());
        String lowText, highText;
        if (value.contains(enu.getLowTextNullSign())) {
            lowText = "NULL";
        } else {
            lowText = dy.getString(enu.getLowTextSign());
        }
        if (value.contains(enu.getHighTextNullSign())) {
            highText = "NULL";
        } else {
            highText = dy.getString(enu.getHighTextSign());
        }

        if (HRStringUtils.equals(lowText, "NULL") && HRStringUtils.equals(highText, "NULL")) {
            dy.set(enu.getLowSign(), null);
            dy.set(enu.getHighSign(), null);
            return true;
        }
        if (HRStringUtils.equalsIgnoreCase(lowText, "NULL") && !HRStringUtils.equalsIgnoreCase(highText, "NULL") ||
                !HRStringUtils.equalsIgnoreCase(lowText, "NULL") && HRStringUtils.equalsIgnoreCase(highText, "NULL")) {
            LOGGER.info(MessageFormat.format("JobLevelGradeRangeCheck:{4},checkLevelGradeInputText errInfo {0}:{1},{2}:{3}",
                    enu.getLowSign(), lowText, enu.getHighSign(), highText, dy.getString("number")));
            return false;
        }
        if (HRStringUtils.isNotEmpty(lowText) && HRStringUtils.isEmpty(highText)) {
            // 高范围为空，给高范围赋值
            if (HRObjectUtils.isEmpty(dy.getDynamicObject(enu.getHighSign()))) {
                dy.set(enu.getHighTextSign(), lowText);
            } else {
                dy.set(enu.getHighTextSign(), dy.getDynamicObject(enu.getHighSign()).getString("name"));
            }
        } else if (HRStringUtils.isNotEmpty(highText) && HRStringUtils.isEmpty(lowText)) {
            // 低范围为空，给低范围赋值
            if (HRObjectUtils.isEmpty(dy.getDynamicObject(enu.getLowSign()))) {
                dy.set(enu.getLowTextSign(), highText);
            } else {
                dy.set(enu.getLowTextSign(), dy.getDynamicObject(enu.getLowSign()).getString("name"));
            }
        }
        return true;
    }

    /**
     * Fills the record's level/grade scheme from the low bound's own scheme. This happens only
     * when neither the record scheme nor the job system scheme is set, a low reference exists, and
     * neither bound is marked NULL.
     */
    public void insertOldLevelGradeScm(DynamicObject dy, JobLevelGradeTextEnum enu) {
        String value = dy.getString(enu.getTextSign());
        String lowText, highText;
        if (value.contains(enu.getLowTextNullSign())) {
            lowText = "NULL";
        } else {
            lowText = dy.getString(enu.getLowTextSign());
        }
        if (value.contains(enu.getHighTextNullSign())) {
            highText = "NULL";
        } else {
            highText = dy.getString(enu.getHighTextSign());
        }
        DynamicObject low = dy.getDynamicObject(enu.getLowSign());
        // 主表体系已有值则跳过
        if (!HRObjectUtils.isEmpty(dy.getDynamicObject(enu.getScmSign()))) {
            return;
        }
        // 职位体系已有值则跳过
        if (!HRObjectUtils.isEmpty(dy.getDynamicObject("jobscm"))) {
            return;
        }
        if (HRObjectUtils.isEmpty(low)) {
            return;
        }
        if (!HRStringUtils.equals(lowText, "NULL") && !HRStringUtils.equals(highText, "NULL")) {
            dy.set(enu.getScmSign(), low.getDynamicObject(enu.getScmSign()));
        }
    }

    /**
     * Returns null when the range is valid; otherwise returns the first failure in this order:
     * both bounds missing, low missing, high missing, then high below low. Comparison is by
     * sequence, so low seq 5 with high seq 3 fails. Equal sequences pass, because only a strictly
     * greater low is rejected.
     */
    public String checkJobLevelGradeRangeValid(DynamicObject dy, JobLevelGradeRangeEnum rangeEnum) {
        DynamicObject low = dy.getDynamicObject(rangeEnum.getLowSign());
        DynamicObject high = dy.getDynamicObject(rangeEnum.getHighSign());

        if (Objects.isNull(low) && Objects.isNull(high)) {
            LOGGER.info(MessageFormat.format("JobLevelGradeRangeCheck:{2},checkJobLevelGradeRangeValid errInfo {0},{1} is null", rangeEnum.getLowSign(), rangeEnum.getHighSign(), dy.getString("number")));
            return messageTips.get(rangeEnum.getSign() + "AllNotFound").get();
        }

        if (Objects.isNull(low)) {
            LOGGER.info(MessageFormat.format("JobLevelGradeRangeCheck:{1},checkJobLevelGradeRangeValid errInfo {0} is null", rangeEnum.getLowSign(), dy.getString("number")));
            return messageTips.get(rangeEnum.getSign() + "LowNotFound").get();
        }

        if (Objects.isNull(high)) {
            LOGGER.info(MessageFormat.format("JobLevelGradeRangeCheck:{1},checkJobLevelGradeRangeValid errInfo {0} is null", rangeEnum.getHighSign(), dy.getString("number")));

            return messageTips.get(rangeEnum.getSign() + "HighNotFound").get();
        }

        // 高范围小于低范围, max(seq)
        if (getSeq(rangeEnum.getSeqSign(), low) > getSeq(rangeEnum.getSeqSign(), high)) {
            return messageTips.get(rangeEnum.getSign() + "HighLessThanLow").get();
        }

        return null;
    }

    /**
     * Runs the same three null checks on bounds passed in directly, with no sequence comparison;
     * the log lines carry no record number.
     */
    public String checkJobRangeValid(JobLevelGradeRangeEnum rangeEnum, DynamicObject low, DynamicObject high) {

        if (Objects.isNull(low) && Objects.isNull(high)) {
            LOGGER.info(MessageFormat.format("checkJobRangeValid errInfo {0},{1} is null", rangeEnum.getLowSign(), rangeEnum.getHighSign()));
            return messageTips.get(rangeEnum.getSign() + "AllNotFound").get();
        }

        if (Objects.isNull(low)) {
            LOGGER.info(MessageFormat.format("checkJobRangeValid errInfo {0} is null", rangeEnum.getLowSign()));
            return messageTips.get(rangeEnum.getSign() + "LowNotFound").get();
        }

        if (Objects.isNull(high)) {
            LOGGER.info(MessageFormat.format("checkJobRangeValid errInfo {0} is null", rangeEnum.getHighSign()));

            return messageTips.get(rangeEnum.getSign() + "HighNotFound").get();
        }

        return null;
    }

    /**
     * Returns the AllNotFound text when there is no scheme but either bound text is given. It
     * returns null when a scheme is set or when both texts are empty.
     */
    public String checkLevelGradeScmValid(DynamicObject levelGradeScm, String low, String high, JobLevelGradeRangeEnum rangeEnum) {
        if (HRObjectUtils.isEmpty(levelGradeScm)) {
            if (HRStringUtils.isNotEmpty(low) || HRStringUtils.isNotEmpty(high)) {
                return messageTips.get(rangeEnum.getSign() + "AllNotFound").get();
            }
        }
        return null;
    }

    /**
     * 检查范围在职位对应的范围内
     */
    public List<String> checkRangeWithInJobRange(DynamicObject dy, DynamicObject scmDy, DynamicObject jobByQuery, JobLevelGradeRangeEnum rangeEnum) {
        DynamicObject low = dy.getDynamicObject(rangeEnum.getLowSign());
        DynamicObject high = dy.getDynamicObject(rangeEnum.getHighSign());
        DynamicObject rangeScm;

        if (Objects.isNull(low) || Objects.isNull(high)) {
            return null;
        }
        List<String> result = new LinkedList<>();

        // The scheme is taken from the record first, and from scmDy only when the record has none.
        // If neither has one, the ScmNotMatch message is returned.
        if ((Objects.isNull(rangeScm = dy.getDynamicObject(rangeEnum.getScmSign())) &&
                (Objects.isNull(scmDy) || Objects.isNull(rangeScm = scmDy.getDynamicObject(rangeEnum.getScmSign()))))) {
            LOGGER.info(MessageFormat.format("JobLevelGradeRangeCheck:{0},checkRangeWithInJobRange high large than job", dy.getString("number")));
            result.add(messageTips.get(rangeEnum.getSign() + "ScmNotMatch").get());
            return result;
        }

        // 校验职等或者职级范围与方案是否匹配
        if (!HRObjectUtils.equals(rangeScm, getLevelGradeParent(rangeEnum, low)) ||
                !HRObjectUtils.equals(rangeScm, getLevelGradeParent(rangeEnum, high))) {
            LOGGER.info(MessageFormat.format("JobLevelGradeRangeCheck:{3},checkRangeWithInJobRange errInfo :{0},{1},{2}", rangeScm.getPkValue(), low.getPkValue(), high.getPkValue(), dy.getString("number")));
            result.add(messageTips.get(rangeEnum.getSign() + "ScmNotMatch").get());
            return result;
        }


        // The record's range must lie inside the job's range. Example: job seq 2..6 and record
        // 1..7 give both the low and the high message; a missing job bound skips its side.
        if (Objects.nonNull(jobByQuery)) {
            DynamicObject lowQuery = jobByQuery.getDynamicObject(rangeEnum.getLowSign());
            DynamicObject highQuery = jobByQuery.getDynamicObject(rangeEnum.getHighSign());

            // 低范围与职位不匹配
            // min(seq)
            if (lowQuery != null && getSeq(rangeEnum.getSeqSign(), low) < getSeq(rangeEnum.getSeqSign(), lowQuery)) {
                LOGGER.info(MessageFormat.format("JobLevelGradeRangeCheck:{0},checkRangeWithInJobRange low less than job", dy.getString("number")));
                result.add(messageTips.get(rangeEnum.getSign() + "LowLessThanJob").get());
            }
            // 高范围与职位不匹配
            // max(seq)
            if (highQuery != null && getSeq(rangeEnum.getSeqSign(), high) > getSeq(rangeEnum.getSeqSign(), highQuery)) {
                LOGGER.info(MessageFormat.format("JobLevelGradeRangeCheck:{0},checkRangeWithInJobRange high large than job", dy.getString("number")));
                result.add(messageTips.get(rangeEnum.getSign() + "HighLargeThanJob").get());
            }

            if (!result.isEmpty()) {
                return result;
            }
        }
        return null;
    }

    /**
     * A bound that is nested under a parent data entity takes that parent as its scheme; otherwise
     * its scheme reference field is used.
     */
    private DynamicObject getLevelGradeParent(JobLevelGradeRangeEnum rangeEnum, DynamicObject dy) {
        return Objects.nonNull(dy.getParent()) ? (DynamicObject) dy.getParent() : dy.getDynamicObject(rangeEnum.getScmSign());
    }

    /**
     * If reading the sequence field throws, the read is retried with underscores removed from the
     * name, e.g. x_seq becomes xseq. A failure on that retry propagates to the caller.
     */
    private int getSeq(String seqSign, DynamicObject levelOrGrade) {
        try {
            return levelOrGrade.getInt(seqSign);
        } catch (Exception e) {
            return levelOrGrade.getInt(seqSign.replace("_", ""));
        }
    }

    /**
     * Runs once per class, under the class lock so that no instance reads a half-filled map. The
     * later entries reuse suppliers registered above, so those puts must stay after them.
     */
    private void initMessageTips() {
        synchronized (JobLevelGradeRangeCheck.class) {
            if (messageTips.size() > 0) {
                return;
            }
            messageTips.put("joblevelAllNotFound", () -> ResManager.loadKDString("“最低职级”、“最高职级”无效。", "JobLevelGradeRangeUtil_4", "hrmp-hbpm-business"));
            messageTips.put("jobgradeAllNotFound", () -> ResManager.loadKDString("“最低职等”、“最高职等”无效。", "JobLevelGradeRangeUtil_5", "hrmp-hbpm-business"));
            messageTips.put("joblevelLowNotFound", () -> ResManager.loadKDString("“最低职级”无效。", "JobLevelGradeRangeUtil_6", "hrmp-hbpm-business"));
            messageTips.put("jobgradeLowNotFound", () -> ResManager.loadKDString("“最低职等”无效。", "JobLevelGradeRangeUtil_7", "hrmp-hbpm-business"));
            messageTips.put("joblevelHighNotFound", () -> ResManager.loadKDString("“最高职级”无效。", "JobLevelGradeRangeUtil_8", "hrmp-hbpm-business"));
            messageTips.put("jobgradeHighNotFound", () -> ResManager.loadKDString("“最高职等”无效。", "JobLevelGradeRangeUtil_9", "hrmp-hbpm-business"));
            messageTips.put("joblevelHighLessThanLow", () -> ResManager.loadKDString("“最高职级”必须大于“最低职级”。", "JobLevelGradeRangeUtil_10", "hrmp-hbpm-business"));
            messageTips.put("jobgradeHighLessThanLow", () -> ResManager.loadKDString("“最高职等”必须大于“最低职等”。", "JobLevelGradeRangeUtil_11", "hrmp-hbpm-business"));
            // The out-of-job-range and scheme-mismatch keys reuse the NotFound suppliers, so those
            // failures show the same texts as an invalid bound.
            messageTips.put("joblevelLowLessThanJob", messageTips.get("joblevelLowNotFound"));
            messageTips.put("jobgradeLowLessThanJob", messageTips.get("jobgradeLowNotFound"));
            messageTips.put("joblevelHighLargeThanJob", messageTips.get("joblevelHighNotFound"));
            messageTips.put("jobgradeHighLargeThanJob", messageTips.get("jobgradeHighNotFound"));
            messageTips.put("joblevelScmNotMatch", messageTips.get("joblevelAllNotFound"));
            messageTips.put("jobgradeScmNotMatch", messageTips.get("jobgradeAllNotFound"));
        }
    }

    /**
     * Field names are passed as a single comma-separated string; the test itself is delegated to
     * HRDyObjectUtils.
     */
    public Boolean isContainedFiledNotEmpty(DynamicObject dy, String fields) {
        return HRDyObjectUtils.isContainedFiledNotEmpty(dy, fields);
    }
}
