/*
 * Thin gateway to other HR applications' microservices. Each method forwards its arguments through
 * HRMServiceHelper.invokeHRMPService, naming the app, the service interface and the remote method,
 * then casts the untyped result to the declared return type. Apart from the lazily created
 * singleton, no state is kept. getJobLevelGrade is the one method that does local work: it merges
 * two remote lookups into a single nested map keyed by job scm id.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hrmp.hbpm.business.utils.PositionUtils;

public class MserviceQueryRepository {

    private MserviceQueryRepository() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so the instance, only on the first
     * getInstance call, and class initialization runs once.
     */
    private static class MserviceQueryInstance {
        private static MserviceQueryRepository INSTANCE = new MserviceQueryRepository();
    }

    public static MserviceQueryRepository getInstance() {
        return MserviceQueryRepository.MserviceQueryInstance.INSTANCE;
    }

    /**
     * The cast is unchecked. If the remote service returns another shape, the error shows up only
     * as a ClassCastException when the caller reads the elements.
     */
    public List<Map<String, Long>> queryAllSubOrg(List<Long> adminOrg, Date versionDate) {
        return (List)HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "batchGetAllSubOrg", new Object[]{adminOrg, versionDate});
    }

    /**
     * Same service as queryAllSubOrg but a different remote method, which also receives level. The
     * level is passed through unchanged, null included.
     */
    public List<Map<String, Long>> querySubOrgBylevel(List<Long> adminOrg, Date versionDate, Integer level) {
        return (List)HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "batchQuerySubOrg", new Object[]{adminOrg, versionDate, level});
    }

    public Map<String, Map<String, Object>> queryOrg(List<Long> adminOrg, Date versionDate) {
        return (Map)HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "adminOrgInfoQuery", new Object[]{adminOrg, versionDate});
    }

    public Map<Long, Map<String, List<Long>>> queryPermission(Map<Long, Map<String, List<Long>>> bu) {
        return (Map)HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMBuPermissionService", "hasBuPermission", new Object[]{bu});
    }

    /**
     * Returns scm id → (job family id → record), and also stores each scm's own record in its
     * inner map under the scm id itself. Example: scm 10 with family 5 gives {10: {5:
     * familyScmRow, 10: scmRow}}. An empty scmLists returns an empty map with no remote call. An
     * empty jobFamilyLists skips only the first call.
     */
    public Map<Long, Map<Long, DynamicObject>> getJobLevelGrade(List<Long> scmLists, List<Long> jobFamilyLists) {
        Map<Long, Map<Long, DynamicObject>> collects = Maps.newHashMap();
        if (!scmLists.isEmpty()) {
            if (!jobFamilyLists.isEmpty()) {
                DynamicObject[] dys = (DynamicObject[])HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMService", "getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds", new Object[]{scmLists, jobFamilyLists});
                if (!PositionUtils.isArrayEmpty(dys)) {
                    // Groups by jobscm.id, then keys each group by jobfamily.id. This result
                    // replaces the empty starting map.
                    collects = Arrays.stream(dys).collect(Collectors.groupingBy((dy) -> {
                        return dy.getLong("jobscm.id");
                    }, Collectors.toMap((dy) -> {
                        return dy.getLong("jobfamily.id");
                    }, Function.identity(), (v1, v2) -> {
                        return v1;
                    })));
                }
            }

            // Runs whether or not the family lookup happened, so every scm returned here gets an
            // entry.
            DynamicObject[] defaultScm = (DynamicObject[])HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMService", "getJobScmByIds", new Object[]{scmLists});
            if (!PositionUtils.isArrayEmpty(defaultScm)) {
                // Collectors.toMap without a merge function throws IllegalStateException if the
                // service returns the same id twice.
                Map<Long, DynamicObject> collect = Arrays.stream(defaultScm).collect(Collectors.toMap((dy) -> {
                    return dy.getLong("id");
                }, Function.identity()));
                Iterator iterator = collect.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<Long, DynamicObject> entry = (Map.Entry)iterator.next();
                    Long id = entry.getKey();
                    // An scm that was absent from the family result gets a fresh inner map here.
                    Map<Long, DynamicObject> temp = collects.get(id);
                    if (Objects.isNull(temp)) {
                        temp = Maps.newHashMap();
                        collects.put(id, temp);
                    }

                    // The inner key is the scm id itself, so this put replaces any family entry
                    // whose id has the same value.
                    temp.put(id, entry.getValue());
                }
            }
        }

        return collects;
    }

    public Map<Long, DynamicObject> getJobLevelGradeRangeByJobIds(List<Long> jobIds) {
        return (Map)HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobLevelGradeRangeService", "getJobLevelGradeRangeInfo", new Object[]{jobIds});
    }

    public Map<String, Object> getJobLevelGradeRangeInfo(List<Long> jobIds) {
        return (Map)HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobLevelGradeService", "getJobLevelGradeRangeInfo", new Object[]{jobIds});
    }

    public Map<String, Object> getJobGradeAndLevelRange(List<Map<String, Long>> jobGradeAndLevelRangeBo) {
        return (Map)HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobLevelGradeService", "getJobGradeAndLevelRange", new Object[]{jobGradeAndLevelRangeBo});
    }

    /**
     * The leading "1" is passed to the remote method as given, ahead of the position ids.
     */
    public Map<Long, Set<Long>> queryAllUsersByPosition(List<Long> positionIds) {
        return (Map)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getAllUsersOfPosition", new Object[]{"1", positionIds});
    }
}
