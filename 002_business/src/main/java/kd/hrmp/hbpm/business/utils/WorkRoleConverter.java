/*
 * Maps duty role ids to work role ids using one repository query made in the constructor. Zero ids
 * and repeats are removed before querying, and the loaded work roles are indexed by their
 * "position" id; getWorkRoleId reads that index and returns the work role's boid. Two work roles
 * with the same position id make construction fail.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.business.domain.repository.position.WorkRoleQueryRepository;

public class WorkRoleConverter {

    List<Long> dutyRoleIds;
    Map<Long, DynamicObject> result;
    public WorkRoleConverter(List<Long> dutyRoleIds) {
        this.dutyRoleIds = dutyRoleIds;
        initResult();
    }

    /**
     * Declared final so a subclass cannot override this method while the constructor is running.
     */
    final void initResult() {
        List<Long> noZeroDistinctIdList = dutyRoleIds.stream().filter(id -> id != 0L).distinct().collect(Collectors.toList());
        DynamicObject[] dynamicObjects = WorkRoleQueryRepository.getInstance().queryByDutyRoleIds(noZeroDistinctIdList);
        result = Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(dy -> WorkRoleNewHisUtils.smartGetId(dy, "position"), dy -> dy,
                        (workRole1, workRole2) -> {
                            // A duplicate position id throws instead of silently picking one work
                            // role.
                            throw new RuntimeException(String.format("same duty work role map to different work role（id1：%s，id2：%s）", workRole1.getLong("id"), workRole2.getLong("id")));
                        }));
    }

    /**
     * An unknown id, including 0 since zeros are never queried, gives 0 rather than null.
     */
    public long getWorkRoleId(long dutyRoleId) {
        DynamicObject workRole = result.get(dutyRoleId);
        if (workRole == null) {
            return 0;
        }
        return WorkRoleNewHisUtils.smartGetId(workRole, "boid");
    }
}
