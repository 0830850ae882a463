/*
 * Saves and modifies imported positions, reusing the current-effective position service's
 * duty-role, work-role and reporting-relation services. The history versions given to the
 * constructor are kept for the instance and passed into the change event raised by each save or
 * modify, so one instance belongs to one set of versions.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.common.constants.ChangeEventConstants;

public class PositionImptServiceApplication extends PositionServiceApplicationImpl {

    /**
     * Passed as the second version argument to handleChangeEvent by both savePosition and
     * modifyPosition.
     */
    private DynamicObject[] hisVersions;

    public PositionImptServiceApplication(DynamicObject[] hisVersions) {
        this.hisVersions = hisVersions;
    }

    @Override
    public Map<String, Object> savePosition(List<DynamicObject> positions,
                                            Map<String, DynamicObjectCollection> reportRelationEntryEntity) {
        // Duty roles are created first because work-role creation takes them as input. The new
        // work roles are then keyed by position.id so each position can find its own.
        List<DynamicObject> newDutyRole = dutyWorkRoleServiceApplication.createNewDutyRole(positions);
        List<DynamicObject> newWorkRole = workRoleServiceApplication.createNewWorkRole(positions, newDutyRole);
        Map<Long, DynamicObject> workRoleMap = PositionUtils.listToMap(newWorkRole, "position.id");
        handlePositionWorkRole(workRoleMap, positions);
        reportingRelationServiceApplication.createNewReportRelationAndSysReportRel(positions, reportRelationEntryEntity, newWorkRole);
        // The first version argument is null because the positions are new. The returned map
        // carries only workRoleMap.
        handleChangeEvent(null, hisVersions, ChangeEventConstants.ADD, ChangeEventConstants.SCENE_ADD,
                true);
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(8);
        result.put("workRoleMap", workRoleMap);
        return result;
    }

    private void handlePositionWorkRole(Map<Long, DynamicObject> workRoleMap,
                                        List<DynamicObject> positions) {
        for (DynamicObject position : positions) {
            // A position with no matching work role keeps whatever workrole value it already had.
            DynamicObject workRole = workRoleMap.get(position.getLong("id"));
            if (!HRObjectUtils.isEmpty(workRole)) {
                position.set("workrole", workRole.getLong("id"));
            }
        }
    }


    public void modifyPosition(List<DynamicObject> positions) {
        workRoleServiceApplication.updateWorkRole(positions);
        dutyWorkRoleServiceApplication.updateDutyRole(positions);
        // This class does not override getEffectiveStatus, so the inherited CurrentEffective
        // status is passed here. getPositionHisVersions also comes from the parent and may fill in
        // sourcevid.
        reportingRelationServiceApplication.updateSysReportRel(positions, getEffectiveStatus());
        handleChangeEvent(getPositionHisVersions(positions), hisVersions,
                ChangeEventConstants.UPDATE, ChangeEventConstants.SCENE_INFO_UPDATE, true);
    }
}
