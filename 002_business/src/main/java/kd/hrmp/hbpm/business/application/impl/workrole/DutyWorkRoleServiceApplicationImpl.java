/*
 * Turns position records into duty role objects and pushes them, together with status changes and
 * deletes, through DutyRolesApiServiceHelper. Every public method turns an unsuccessful ApiResult
 * into a KDBizException carrying the API's message. createNewDutyRole builds fresh roles and hands
 * them to addDutyRoles. updateDutyRole reloads the stored roles, overlays position fields and
 * hands them to changeDutyRoles. The class keeps no fields, so calls share no state and need no
 * order.
 */
package kd.hrmp.hbpm.business.application.impl.workrole;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hrmp.hbpm.business.application.workrole.IDutyWorkRoleServiceApplication;
import kd.hrmp.hbpm.business.domain.repository.position.DutyWorkRoleQueryRepository;
import kd.hrmp.hbpm.business.service.workroles.DutyRolesApiServiceHelper;
import kd.hrmp.hbpm.business.utils.WorkRoleNewHisUtils;
import kd.hrmp.hbpm.common.constants.WorkRolesConstants;

/**
 * 职责角色应用服务层实现类: builds duty roles from position data and forwards saves, changes,
 * status changes and deletes to DutyRolesApiServiceHelper.
 */
public class DutyWorkRoleServiceApplicationImpl implements IDutyWorkRoleServiceApplication {

    /**
     * New roles get the position team and org type constants plus the position's init fields, but
     * no bsled, unlike updates.
     */
    @Override
    public List<DynamicObject> createNewDutyRole(List<DynamicObject> positions) {
        List<DynamicObject> dutyRoles = Lists.newArrayListWithExpectedSize(positions.size());
        for (DynamicObject position : positions) {
            // Every role starts from a fresh empty object, so nothing carries over between
            // positions.
            DynamicObject dutyRole = DutyWorkRoleQueryRepository.getInstance().getEmptyDyn();
            // The duty role takes the position's id, so work roles are matched to it by position id.
            dutyRole.set("id", position.getLong("id"));
            dutyRole.set("number", position.getString("number"));
            dutyRole.set("name", position.getString("name"));
            dutyRole.set("enable", position.getString("enable"));
            dutyRole.set("bsed", position.getDate("bsed"));
            dutyRole.set("teamtype", WorkRolesConstants.TEAM_TYPE_POS);
            dutyRole.set("orgtype", WorkRolesConstants.ORG_TYPE_POS);
            dutyRole.set("initstatus", position.getString("initstatus"));
            dutyRole.set("initdatasource", position.getString("initdatasource"));
            dutyRole.set("initbatch", position.getLong("initbatch"));
            dutyRoles.add(dutyRole);
        }
        // A failed save throws, so the list is returned only when the API accepted every role.
        addDutyRoles(dutyRoles);
        return dutyRoles;
    }

    @Override
    public List<DynamicObject> updateDutyRole(List<DynamicObject> positions) {
        // Position ids double as duty role ids, so the same list keys the lookup below.
        List<Long> dutyRoleIds = positions.stream()
                .map(position -> position.getLong("id"))
                .collect(Collectors.toList());
        // One batch query loads the current duty roles. Each one is copied into a fresh object,
        // then position fields overwrite it.
        Map<Long, DynamicObject> dutyRoleMap = DutyWorkRoleQueryRepository.getInstance().queryDutyWorkRoleToMap(dutyRoleIds);
        List<DynamicObject> dutyRoles = Lists.newArrayListWithExpectedSize(positions.size());
        for (DynamicObject position : positions) {
            DynamicObject dutyRoleDB = dutyRoleMap.get(position.getLong("id"));
            DynamicObject dutyRole = DutyWorkRoleQueryRepository.getInstance().getEmptyDyn();
            // Copying first keeps the stored values of fields not overwritten below, such as
            // teamtype, orgtype and the init fields.
            HRDynamicObjectUtils.copy(dutyRoleDB, dutyRole);
            dutyRole.set("id", position.getLong("id"));
            dutyRole.set("number", position.getString("number"));
            dutyRole.set("name", position.getString("name"));
            dutyRole.set("enable", position.getString("enable"));
            dutyRole.set("bsed", position.getDate("bsed"));
            // Updates also carry the position's end date, which new roles do not set.
            dutyRole.set("bsled", position.getDate("bsled"));
            dutyRoles.add(dutyRole);
        }
        // Runs after number is copied from the position, so it works on the position's number, not
        // the stored one.
        WorkRoleNewHisUtils.setPrefixNumber(dutyRoles);
        // Rebuilt roles are pushed with operation type "1"; a failure throws before anything is
        // returned.
        changeDutyRoles("1", dutyRoles);
        return dutyRoles;
    }

    @Override
    public void addDutyRoles(List<DynamicObject> dutyRoles) {
        // Sends the whole list in one call; on failure the exception message is the API's.
        ApiResult apiResult = DutyRolesApiServiceHelper.addDutyRoles(dutyRoles);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    @Override
    public void changeDutyRoles(String msgMode, List<DynamicObject> dutyRoles) {
        ApiResult apiResult = DutyRolesApiServiceHelper.changeDutyRolesProp(msgMode, dutyRoles);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    @Override
    public void deleteDutyRoles(List<Long> dutyRoleIds) {
        // Deletes by id only; no role objects are loaded first.
        ApiResult apiResult = DutyRolesApiServiceHelper.deleteDutyRoles(dutyRoleIds);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    @Override
    public void enableOrDisableDutyRoles(List<DynamicObject> dutyRoles, String status) {
        // Same status change as the overload below, without a version-check date.
        ApiResult apiResult = DutyRolesApiServiceHelper.changeDutyWorkStatus(status, dutyRoles);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    @Override
    public void enableOrDisableDutyRoles(List<DynamicObject> dutyRoles, String status, Date needCheckVersionDate) {
        // needCheckVersionDate is passed through unchanged to changeDutyWorkStatus.
        ApiResult apiResult = DutyRolesApiServiceHelper.changeDutyWorkStatus(status, dutyRoles, needCheckVersionDate);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }
}
