// Stand-in for the hbjm app's services (IHBJMService, IHBJMJobLevelGradeService, IHBJMHisVerService): jobs, job schemes, levels and grades from the hbjm_* entities in the store.
package kd.hr.hbp.business.servicehelper.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HbjmServiceStandIn extends MServiceStandIn {
    static final String JOB = "hbjm_jobhr";
    static final String JOB_SCM = "hbjm_jobscmhr";
    static final String JOB_FAMILY_SCM = "hbjm_jobfamilyscm";
    static final String JOB_LEVEL = "hbjm_joblevelhr";
    static final String JOB_GRADE = "hbjm_jobgradehr";
    static final String JOB_HIS_EVENT = "hbjm_jobhisevent";
    static final String JOB_BIZ_EVENT = "hbjm_jobbizevent";
    static final String JOB_EVENT = "hbjm_jobevent";

    @Override
    public Object invoke(String service, String method, Object[] args) {
        switch (service + "." + method) {
            case "IHBJMService.getJobAndEvevtInfoByBoIds":
                return getJobAndEvevtInfoByBoIds(ids(arg(args, 0)));
            case "IHBJMService.getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds":
                return getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds(ids(arg(args, 0)), ids(arg(args, 1)));
            case "IHBJMService.getJobScmByIds":
                return getJobScmByIds(ids(arg(args, 0)));
            case "IHBJMJobLevelGradeService.getJobLevelGradeRangeInfo":
                return getJobLevelGradeRangeInfo(ids(arg(args, 0)));
            case "IHBJMHisVerService.selectJobHisinfo":
                return selectHisInfo(JOB, "number,name", ids(arg(args, 0)), date(arg(args, 1)));
            case "IHBJMHisVerService.queryJobHisAndRefHis":
                return queryJobHisAndRefHis(ids(arg(args, 0)));
            case "IHBJMHisVerService.selectGradeHisinfo":
                return selectHisInfo(JOB_GRADE, "number,name,jobgradeseq,jobgradescm", ids(arg(args, 0)), date(arg(args, 1)));
            case "IHBJMHisVerService.selectLevelHisinfo":
                return selectHisInfo(JOB_LEVEL, "number,name,joblevelseq,joblevelscm", ids(arg(args, 0)), date(arg(args, 1)));
            default:
                throw unknown(service, method);
        }
    }

    /**
     * The jobs of the given business objects, all their rows (current row first, then the history versions by bsed),
     * under "data", with their events: "bizEvent" (hbjm_jobbizevent of those boids), "hisEvent" (hbjm_jobhisevent
     * of those rows, by vid) and "event" (hbjm_jobevent named by the business events). An empty map when no job is found.
     */
    public Map<String, DynamicObject[]> getJobAndEvevtInfoByBoIds(List<Long> boIds) {
        Map<String, DynamicObject[]> result = new LinkedHashMap<>();
        if (boIds.isEmpty()) {
            return result;
        }
        DynamicObject[] jobs = new HRBaseServiceHelper(JOB).loadDynamicObjectArray(
                new QFilter[]{new QFilter("boid", "in", boIds).or(new QFilter("id", "in", boIds))});
        if (jobs == null || jobs.length == 0) {
            return result;
        }
        jobs = Arrays.stream(jobs).sorted(Comparator
                .comparingLong((DynamicObject job) -> job.getLong("boid") != 0L ? job.getLong("boid") : job.getLong("id"))
                .thenComparing(job -> HisVersions.isCurrentOrPlain(job) ? 0 : 1)
                .thenComparing(job -> job.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder())))
                .toArray(DynamicObject[]::new);
        result.put("data", jobs);
        List<Long> jobRowIds = Arrays.stream(jobs).map(job -> job.getLong("id")).collect(Collectors.toList());
        DynamicObject[] bizEvents = new HRBaseServiceHelper(JOB_BIZ_EVENT).loadDynamicObjectArray(
                new QFilter[]{new QFilter("boid", "in", boIds)});
        DynamicObject[] hisEvents = new HRBaseServiceHelper(JOB_HIS_EVENT).loadDynamicObjectArray(
                new QFilter[]{new QFilter("vid", "in", jobRowIds)});
        List<Long> eventIds = bizEvents == null ? new ArrayList<>() : Arrays.stream(bizEvents)
                .map(event -> event.getLong("event")).filter(id -> id != 0L).distinct().collect(Collectors.toList());
        DynamicObject[] events = eventIds.isEmpty() ? new DynamicObject[0] : new HRBaseServiceHelper(JOB_EVENT)
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", eventIds)});
        result.put("hisEvent", hisEvents == null ? new DynamicObject[0] : hisEvents);
        result.put("bizEvent", bizEvents == null ? new DynamicObject[0] : bizEvents);
        result.put("event", events == null ? new DynamicObject[0] : events);
        return result;
    }

    /** The job-family rows of hbjm_jobfamilyscm (jobscm, jobfamily, joblevelscm, jobgradescm) of those schemes and families. */
    public DynamicObject[] getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds(List<Long> jobScmIds, List<Long> jobFamilyIds) {
        if (jobScmIds.isEmpty() || jobFamilyIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return new HRBaseServiceHelper(JOB_FAMILY_SCM).loadDynamicObjectArray(new QFilter[]{
                new QFilter("jobscm", "in", jobScmIds), new QFilter("jobfamily", "in", jobFamilyIds)});
    }

    /** The job schemes (hbjm_jobscmhr with joblevelscm, jobgradescm) of those ids. */
    public DynamicObject[] getJobScmByIds(List<Long> jobScmIds) {
        if (jobScmIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return new HRBaseServiceHelper(JOB_SCM).loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", jobScmIds)});
    }

    /**
     * {"data": {job id as text: {"joblevel": [levels], "jobgrade": [grades]}}}: the levels (grades) of the job's range,
     * i.e. those of the low bound's scheme whose seq lies between the seqs of lowjoblevel and highjoblevel, by seq;
     * only the one bound when the other is empty; an empty list when the job has no bound.
     */
    public Map<String, Object> getJobLevelGradeRangeInfo(List<Long> jobIds) {
        Map<String, Map<String, List<DynamicObject>>> data = new LinkedHashMap<>();
        if (!jobIds.isEmpty()) {
            DynamicObject[] jobs = new HRBaseServiceHelper(JOB).loadDynamicObjectArray(
                    new QFilter[]{new QFilter("id", "in", jobIds)});
            for (DynamicObject job : jobs) {
                Map<String, List<DynamicObject>> ranges = new LinkedHashMap<>();
                ranges.put("joblevel", range(JOB_LEVEL, "joblevelscm", "joblevelseq",
                        job.getDynamicObject("lowjoblevel"), job.getDynamicObject("highjoblevel")));
                ranges.put("jobgrade", range(JOB_GRADE, "jobgradescm", "jobgradeseq",
                        job.getDynamicObject("lowjobgrade"), job.getDynamicObject("highjobgrade")));
                data.put(String.valueOf(job.getLong("id")), ranges);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("data", data);
        return result;
    }

    private List<DynamicObject> range(String entity, String scmField, String seqField, DynamicObject low, DynamicObject high) {
        List<DynamicObject> range = new ArrayList<>();
        if (low == null && high == null) {
            return range;
        }
        if (low == null || high == null || low.getLong("id") == high.getLong("id")) {
            range.add(low != null ? low : high);
            return range;
        }
        int from = Math.min(low.getInt(seqField), high.getInt(seqField));
        int to = Math.max(low.getInt(seqField), high.getInt(seqField));
        DynamicObject[] all = new HRBaseServiceHelper(entity).loadDynamicObjectArray(
                new QFilter[]{new QFilter(scmField, "=", low.getLong(scmField))});
        Arrays.stream(all)
                .filter(HisVersions::isCurrentOrPlain)
                .filter(row -> row.getInt(seqField) >= from && row.getInt(seqField) <= to)
                .sorted(Comparator.comparingInt(row -> row.getInt(seqField)))
                .forEach(range::add);
        return range;
    }

    /**
     * {"data": [{id, boid, and the selected fields}]}: per business object the version valid on the date
     * (basedata fields as ids).
     */
    private Map<String, Object> selectHisInfo(String entity, String select, List<Long> boIds, Date date) {
        List<Map<String, Object>> data = new ArrayList<>();
        HisVersions.at(entity, select, boIds, date).forEach((boid, row) -> {
            Map<String, Object> version = new LinkedHashMap<>();
            version.put("id", row.getLong("id"));
            version.put("boid", boid);
            for (String field : select.split(",")) {
                Object value = row.get(field);
                version.put(field, value instanceof kd.bos.dataentity.entity.ILocaleString ? row.getString(field) : value);
            }
            version.put("bsed", row.getDate("bsed"));
            version.put("bsled", row.getDate("bsled"));
            data.add(version);
        });
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("data", data);
        return result;
    }

    /** {"data": the hbjm_jobhr rows (versions) of those ids, with their jobseq, jobfamily and jobclass}. */
    public Map<String, Object> queryJobHisAndRefHis(List<Long> jobVersionIds) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("data", jobVersionIds.isEmpty() ? new DynamicObject[0] : new HRBaseServiceHelper(JOB)
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", jobVersionIds)}));
        return result;
    }
}
