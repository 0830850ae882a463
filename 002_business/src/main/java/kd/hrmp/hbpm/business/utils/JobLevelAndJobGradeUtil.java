/*
 * Builds, for a set of position records, the job level and job grade ranges they allow, wrapped in
 * a code/ErrMsg/data result map. Each position's lower and upper bounds are first collected into
 * lists keyed "joblevel" and "jobgrade" under the position id. When the two bounds differ, the
 * lower bound's scheme id is recorded. All recorded schemes are then queried once per kind in
 * sequence order, and each two-bound list is replaced by the ordered run of entries from the lower
 * bound to the upper. Lists with a single bound, equal bounds or no bounds stay as collected.
 */
package kd.hrmp.hbpm.business.utils;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Stateless static helpers; the maps passed between them are created anew on each call to
 * queryStdPostionOrPositionLevelAndGrade.
 */
public class JobLevelAndJobGradeUtil {


    /**
     * 查询职位的职级、职等范围
     * 返回结构：{"code":200,"ErrMsg":"","data":{职位id:{"joblevel":[...],"jobgrade":[...]}}}
     */
    public static Map<String, Object> queryStdPostionOrPositionLevelAndGrade(DynamicObject[] positonDyns) {

        // No positions gives code 203 with a message and null data, built by the same result
        // builder as success.
        if (positonDyns == null || positonDyns.length == 0) {
            return buildSuccessResult(203, "can't find any position ,please give the correct positionIds", null);
        }
        // data:id:[jobgrade,joblevel]
        Map<Long, Map<String, List<DynamicObject>>> map = Maps.newHashMapWithExpectedSize(positonDyns.length);
        // 将所有的有值的职级上下限从position中拿出 后面在查 补齐
        Set<Long> allJobLevelScms = new HashSet<>();
        Set<Long> allJobGradeScms = new HashSet<>();
        // key:mainId  value:scmId
        Map<Long, Long> positionToJobLevelScm = Maps.newHashMapWithExpectedSize(positonDyns.length);
        Map<Long, Long> positionToJobGradeScm = Maps.newHashMapWithExpectedSize(positonDyns.length);

        // Fills map with the collected bounds, plus the scheme sets and position-to-scheme maps
        // for positions whose bounds differ; those drive the range queries below.
        Arrays.stream(positonDyns).forEach(dyn -> fillResultMap(map, allJobLevelScms, allJobGradeScms, positionToJobLevelScm, positionToJobGradeScm, dyn));



        // 无需补齐上下限之间的数据时直接返回
        if (allJobLevelScms.size() == 0 && allJobGradeScms.size() == 0) {

            // When no position has two distinct bounds, the collected bounds are already final and
            // no query is made.
            return JobLevelAndJobGradeUtil.buildSuccessResult(200, "", map);
        }
        // One query per kind covers every recorded scheme, and each result list is ordered by
        // sequence ascending.
        Map<Long, List<DynamicObject>> rangeOfJobLevel = queryRangeOfJobLevelOrGrade(allJobLevelScms, "hbjm_joblevelhr");
        Map<Long, List<DynamicObject>> rangeOfJobLGrade = queryRangeOfJobLevelOrGrade(allJobGradeScms, "hbjm_jobgradehr");

        // 填补标准职位上下限之间的数据
        for (Map.Entry<Long, Map<String, List<DynamicObject>>> longMapEntry : map.entrySet()) {
            Long positionId = longMapEntry.getKey();

            for (Map.Entry<String, List<DynamicObject>> idLists : longMapEntry.getValue().entrySet()) {
                // Only lists holding exactly two bounds are expanded; empty lists, single bounds
                // and lists enlarged by repeated position ids are left as collected.
                if (CollectionUtils.isEmpty(idLists.getValue()) || idLists.getValue().size() != 2) {
                    continue;
                }

                List<DynamicObject> rangeList = getRangeList(idLists.getKey().equals("joblevel") ? positionToJobLevelScm : positionToJobGradeScm, idLists.getKey().equals("joblevel")?rangeOfJobLevel:rangeOfJobLGrade, positionId, idLists);

                // Putting under an existing key replaces the value without a structural change, so
                // the surrounding entrySet iteration stays valid.
                longMapEntry.getValue().put(idLists.getKey(), rangeList);

            }
        }
        return buildSuccessResult(200, "", map);
    }

    private static Map<Long, List<DynamicObject>> queryRangeOfJobLevelOrGrade(Set<Long> ids, String entityName) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        Map<Long, List<DynamicObject>> result = new HashMap<>();
        QFilter qFilter = null;
        DynamicObject[] dynamicObjects = null;
        // Any other entity name falls to default and returns an empty map.
        switch (entityName) {
            case "hbjm_joblevelhr":
                qFilter = new QFilter("joblevelscm", "in", ids);
                dynamicObjects = serviceHelper.query("id, number, name, description, enable, txtsimplename, entryboid, joblevelscm, joblevelseq", new QFilter[]{qFilter}, "joblevelseq asc");
                // groupingBy keeps the query's sequence order inside each scheme's list, and
                // getRangeList relies on that order.
                result = Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dyn -> dyn.getLong("joblevelscm.id")));
                break;
            case "hbjm_jobgradehr":
                qFilter = new QFilter("jobgradescm", "in", ids);
                dynamicObjects = serviceHelper.query("id, number, name, description, enable, txtfsimplename, entryboid, jobgradescm, jobgradeseq", new QFilter[]{qFilter}, "jobgradeseq asc");
                result = Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dyn -> dyn.getLong("jobgradescm.id")));
                break;
            default:
                break;
        }

        return result;
    }

    private static void fillResultMap(Map<Long, Map<String, List<DynamicObject>>> map, Set<Long> allJobLevelScms, Set<Long> allJobGradeScms, Map<Long, Long> positionToJobLevelScm, Map<Long, Long> positionToJobGradeScm, DynamicObject dyn) {
        // getOrDefault lets a repeated position id add its bounds to the lists already collected
        // for it instead of starting over.
        Map<String, List<DynamicObject>> allData = map.getOrDefault(dyn.getLong("id"), new HashMap<>());
        List<DynamicObject> joblevel = allData.getOrDefault("joblevel", new ArrayList<>());
        List<DynamicObject> jobgrade = allData.getOrDefault("jobgrade", new ArrayList<>());
        // 取职级、职等的上下限
        DynamicObject lowjoblevel = dyn.getDynamicObject("lowjoblevel");
        DynamicObject highjoblevel = dyn.getDynamicObject("highjoblevel");
        DynamicObject lowjobgrade = dyn.getDynamicObject("lowjobgrade");
        DynamicObject highjobgrade = dyn.getDynamicObject("highjobgrade");


        // Levels and grades are handled independently; each kind records its own scheme only when
        // its two bounds differ.
        putJobLevelOrJobGrade(allJobLevelScms, positionToJobLevelScm, dyn, joblevel, lowjoblevel, highjoblevel, "joblevelscm");
        putJobLevelOrJobGrade(allJobGradeScms, positionToJobGradeScm, dyn, jobgrade, lowjobgrade, highjobgrade, "jobgradescm");

        // 放入map
        allData.put("joblevel", joblevel);
        allData.put("jobgrade", jobgrade);
        map.put(dyn.getLong("id"), allData);
    }

    private static void putJobLevelOrJobGrade(Set<Long> scms, Map<Long, Long> positionToScm, DynamicObject dyn, List<DynamicObject> bounds, DynamicObject low, DynamicObject high, String whatScm) {
        // Both bounds present (non-null, non-zero id): equal ids add one entry, while different
        // ids add low then high and record the lower bound's scheme for the position and for the
        // query set.
        if (!Objects.isNull(low) && low.getLong("id") != 0L && !Objects.isNull(high) && high.getLong("id") != 0L) {
            Long lowId = low.getLong("id");
            Long highId = high.getLong("id");
            if (lowId.equals(highId)) {
                bounds.add(low);
            } else {
                bounds.add(low);
                bounds.add(high);
                positionToScm.put(dyn.getLong("id"), low.getDynamicObject(whatScm).getLong("id"));
                scms.add(low.getDynamicObject(whatScm).getLong("id"));
            }

        } else if (!Objects.isNull(low) && low.getLong("id") != 0L || Objects.isNull(high) || high.getLong("id") == 0L) {
            // 上限为空（或id为0）时只放入下限
            if ((Objects.isNull(high) || high.getLong("id") == 0L) && !Objects.isNull(low) && low.getLong("id") != 0L) {
                // Trace: with low present and high missing, low is added. With both missing, this
                // branch is entered too but adds nothing, leaving the list empty.
                bounds.add(low);
            }
        } else {
            // 下限为空（或id为0）时只放入上限
            bounds.add(high);
        }
    }


    private static List<DynamicObject> getRangeList(Map<Long, Long> positionTolScm, Map<Long, List<DynamicObject>> rangeOfJob, Long positionId, Map.Entry<String, List<DynamicObject>> idLists) {
        // Looks up the sorted entries of the scheme recorded for this position; a position with no
        // recorded scheme gets null here.
        List<DynamicObject> dynamicObjects = rangeOfJob.get(positionTolScm.get(positionId));
        List<DynamicObject> value = idLists.getValue();
        // Two bounds from separate rows of one position have no scheme and are kept as given.
        if (dynamicObjects == null) {
            return value;
        }
        // value holds low at index 0 and high at index 1, the order in which putJobLevelOrJobGrade
        // added them.
        Long startId = value.get(0).getLong("id");
        Long endId = value.get(1).getLong("id");
        List<DynamicObject> rangeList = new ArrayList<>();
        boolean start=false;
        // The scan keeps entries from the start id through the end id inclusive; for example,
        // sequence A,B,C,D with bounds B and D yields B,C,D. If the end id comes before the start
        // id, only the end entry is returned. If the end id is absent, the run continues to the
        // last entry.
        for (DynamicObject dynamicObject : dynamicObjects) {
            if (endId.equals(dynamicObject.getLong("id"))) {
                rangeList.add(dynamicObject);
                break;
            }
            if(startId.equals(dynamicObject.getLong("id"))){
                start=true;
                rangeList.add(dynamicObject);
                continue;
            }
            if (!start){
                continue;
            }
            rangeList.add(dynamicObject);
        }
        return rangeList;
    }


    /**
     * Keys are "code", "ErrMsg" and "data". Both the 200 and 203 outcomes use this builder, so
     * code alone tells them apart.
     */
    public static Map<String, Object> buildSuccessResult(int code, String errMsg, Object data) {
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(3);
        result.put("code", code);
        result.put("ErrMsg", errMsg);
        result.put("data", data);
        return result;
    }

}
