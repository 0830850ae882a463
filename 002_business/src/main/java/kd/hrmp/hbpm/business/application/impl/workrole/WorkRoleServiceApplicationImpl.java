/*
 * Keeps work roles in step with positions and reads the work-role hierarchy. Create and update
 * turn position records into work-role objects in memory, then send them through
 * WorkRolesApiServiceHelper; any failed API call becomes a KDBizException. The two query methods
 * walk relation rows level by level, upward through parents or downward through children. Each
 * walk keeps a visited-id list and a depth counter, and both are carried through every recursive
 * call.
 */
package kd.hrmp.hbpm.business.application.impl.workrole;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.application.workrole.IWorkRoleServiceApplication;
import kd.hrmp.hbpm.business.domain.repository.position.WorkRoleQueryRepository;
import kd.hrmp.hbpm.business.service.position.PositionWorkRoleServiceHelper;
import kd.hrmp.hbpm.business.service.workroles.WorkRolesApiServiceHelper;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.business.utils.WorkRoleNewHisUtils;
import kd.hrmp.hbpm.common.constants.WorkRolesConstants;

/**
 * Holds no instance state, so every call works only on the lists passed in and the services it
 * calls.
 */
public class WorkRoleServiceApplicationImpl implements IWorkRoleServiceApplication {

    /**
     * The walk stops once the depth counter exceeds this value, so one walk runs at most 31
     * relation queries (counts 0 through 30).
     */
    private static final int MAX_QUERY_COUNT = 30;

    @Override
    public List<DynamicObject> createNewWorkRole(List<DynamicObject> positions, List<DynamicObject> newDutyRole) {
        // createWorkRoleFromPosition looks up each position's id in this map to fill the role's
        // position field, so a position with no matching entry gets null there.
        Map<Long, DynamicObject> dutyRoleMap = PositionUtils.listToMap(newDutyRole, "id");
        List<DynamicObject> newWorkRole = createWorkRoleFromPosition(positions, dutyRoleMap);
        // The roles are built fully in memory first and only then persisted; if the add fails, the
        // exception stops the method and the caller gets no list.
        addWorkRoles(newWorkRole);
        return newWorkRole;
    }

    @Override
    public List<DynamicObject> updateWorkRole(List<DynamicObject> positions) {
        // Builds updated copies and also repoints each position's workrole to its copy before
        // anything is sent.
        List<DynamicObject> updateWorkRole = updateWorkRoleFromPosition(positions);
        // The op type "1" is passed to the API unchanged.
        changeWorkRolesProp("1", updateWorkRole);
        return updateWorkRole;
    }

    @Override
    public void addWorkRoles(List<DynamicObject> workRoles) {
        // A failed result is turned into a KDBizException that carries the API message, so callers
        // never receive a failure status; the wrappers below follow the same pattern.
        ApiResult apiResult = WorkRolesApiServiceHelper.addWorkRoles(workRoles);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    @Override
    public void enableOrDisableRoles(String enable, List<DynamicObject> workRoles) {
        ApiResult apiResult = WorkRolesApiServiceHelper.changeWorkRolesStatus(enable, workRoles);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    @Override
    public void enableOrDisableRoles(String enable, List<DynamicObject> workRoles, Date effectDate) {
        // Same as the overload above, but the effect date is also passed to the status change.
        ApiResult apiResult = WorkRolesApiServiceHelper.changeWorkRolesStatus(enable, workRoles, effectDate);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    @Override
    public void changeWorkRolesProp(String opType, List<DynamicObject> roleList) {
        ApiResult apiResult = WorkRolesApiServiceHelper.changeWorkRolesProp(opType, roleList);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    @Override
    public void deleteWorkRoles(List<Long> roleIds) {
        ApiResult apiResult = WorkRolesApiServiceHelper.deleteWorkRoles(roleIds);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    @Override
    public List<DynamicObject> queryAllParentRelations(Date date, List<Long> workroleIds, Long roletypeId) {
        // Visited list shared by all levels, so it grows across the whole walk rather than per
        // level.
        List<Long> exsitWorkRoleIds = new ArrayList<>(workroleIds.size());
        List<DynamicObject> result = new ArrayList<>(workroleIds.size());
        // 递归超过30次,不执行递归，防止死递归
        int count = 0;
        // Results collect in query order: the first level's relations first, then each higher
        // level after it.
        recurQueryParentRelations(date, workroleIds, roletypeId, exsitWorkRoleIds, result, count);
        return result;
    }

    public void recurQueryParentRelations(Date date, List<Long> workroleIds, Long roletypeId,
                                   List<Long> exsitWorkRoleIds, List<DynamicObject> result, int count) {
        if (count > MAX_QUERY_COUNT) {
            return;
        }
        //防止死递归
        List<Long> needQueryWorkRoleIds = workroleIds.stream()
                .filter(id -> {
                    // Skips ids already queried, so a loop such as 5 → 3 → 5 does not query 5 a
                    // second time.
                    return exsitWorkRoleIds == null || !exsitWorkRoleIds.contains(id);
                })
                .collect(Collectors.toList());
        // Matches enabled relation rows whose role is one of the current ids; the parents of those
        // rows become the next level.
        DynamicObject[] relations = WorkRoleQueryRepository.getInstance()
                .queryRelations(date, needQueryWorkRoleIds, roletypeId, qfilter -> {
                    QFilter boidFilter = new QFilter("role", "in", needQueryWorkRoleIds);
                    qfilter.and(boidFilter);
                    QFilter enableFilter = new QFilter("enable", "=", "1");
                    qfilter.and(enableFilter);
                });
        // Ends the walk when a level returns no rows, for example at the top of the hierarchy or
        // when every id was already visited.
        if (ObjectUtils.isEmpty(relations)) {
            return;
        }
        // The caller's list is cleared here and refilled with the next level's parent ids, so it
        // must be mutable and ends up holding only the last level.
        workroleIds.clear();
        // Example: current ids [5] with a row role 5 → parent 3 add that row to result, add 5 to
        // visited, and make [3] the next level; a parent id of 0 is not queued.
        Arrays.stream(relations).forEach(relation -> {
            result.add(relation);
            if (relation.get("role.id") != null) {
                exsitWorkRoleIds.add(relation.getLong("role.id"));
            }
            if (relation.get("parent.id") != null && relation.getLong("parent.id") != 0L) {
                workroleIds.add(relation.getLong("parent.id"));
            }
        });
        count++;
        // The same list instance is passed on, now holding only the parent ids.
        recurQueryParentRelations(date, workroleIds, roletypeId, exsitWorkRoleIds, result, count);
    }

    @Override
    public List<DynamicObject> queryAllChildRelations(Date date, List<Long> workroleIds, Long roletypeId) {
        // Same setup as the parent walk, but it moves downward.
        List<Long> exsitWorkRoleIds = new ArrayList<>(workroleIds.size());
        List<DynamicObject> result = new ArrayList<>(workroleIds.size());
        // 递归超过30次,不执行递归，防止死递归
        int count = 0;
        recurQueryChildRelations(date, workroleIds, roletypeId, exsitWorkRoleIds, result, count);
        return result;
    }

    public void recurQueryChildRelations(Date date, List<Long> workroleIds, Long roletypeId,
                                   List<Long> exsitWorkRoleIds, List<DynamicObject> result, int count) {
        if (count > MAX_QUERY_COUNT) {
            return;
        }

        List<Long> needQueryWorkRoleIds = workroleIds.stream()
                .filter(id -> {
                    return exsitWorkRoleIds == null || !exsitWorkRoleIds.contains(id);
                })
                .collect(Collectors.toList());

        DynamicObject[] relations = WorkRoleQueryRepository.getInstance().queryRelations(date, needQueryWorkRoleIds, roletypeId, qfilter -> {
            // Filters on parent instead of role, so rows found here are the children of the
            // current ids.
            QFilter boidFilter = new QFilter("parent", "in", needQueryWorkRoleIds);
            qfilter.and(boidFilter);
            QFilter enableFilter = new QFilter("enable", "=", "1");
            qfilter.and(enableFilter);
        });
        if (ObjectUtils.isEmpty(relations)) {
            return;
        }
        // As in the parent walk, the caller's list is cleared and refilled, here with child ids.
        workroleIds.clear();
        Arrays.stream(relations).forEach(relation -> {
            result.add(relation);
            // Parent ids are marked as visited, and child role ids that are not 0 become the next
            // level.
            if (relation.get("parent.id") != null) {
                exsitWorkRoleIds.add(relation.getLong("parent.id"));
            }
            if (relation.get("role.id") != null && relation.getLong("role.id") != 0L) {
                workroleIds.add(relation.getLong("role.id"));
            }
        });
        count++;
        recurQueryChildRelations(date, workroleIds, roletypeId, exsitWorkRoleIds, result, count);
    }

    /**
     * Builds one unsaved work role per position, copying its fields and linking the duty role.
     * Parent roles come from the parent position's existing role, or else from a role built in
     * this same batch.
     */
    public List<DynamicObject> createWorkRoleFromPosition(List<DynamicObject> positions, Map<Long, DynamicObject> dutyRoleMap) {
        List<DynamicObject> workRoleList = Lists.newArrayListWithExpectedSize(positions.size());
        //岗位id和内存态工作角色map
        Map<Long, DynamicObject> positionToWorkRoleMap = Maps.newHashMapWithExpectedSize(positions.size());
        //工作角色id和内存态工作角色父岗位idmap
        Map<Long, Long> workRoleToParentPositionMap = Maps.newHashMapWithExpectedSize(16);
        // Each role gets a new id right away, so workRoleToParentPositionMap can key on it before
        // anything is saved.
        positions.stream().forEach(position -> {
            DynamicObject workRole = emptyWorkRoleDynamicObject();
            workRole.set("id", PositionUtils.createId("hbpm_workroleshr"));
            workRole.set("number", position.getString("number"));
            workRole.set("name", position.getString("name"));
            workRole.set("adminorg", position.get("adminorg"));
            workRole.set("mainpeoincharge", position.getString("isleader"));
            workRole.set("enable", position.getString("enable"));
            // Every new role starts with status "C", whatever the position's own status is.
            workRole.set("status", "C");
            workRole.set("org", position.get("org"));
            // The role type is a bare hbpm_roletype object with only its id set.
            DynamicObject roleType = new DynamicObject(MetadataServiceHelper.getDataEntityType("hbpm_roletype"));
            roleType.set("id", PositionWorkRoleServiceHelper.getRoleTypeInfo(position));
            workRole.set("roletype", roleType);

            //父岗位没有工作角色时，后续从内存中获取
            DynamicObject parent = position.getDynamicObject("parent");
            // Example: if P2's parent P1 has no work role yet, P2's new role id is mapped to P1's
            // id, and later it gets the role built here for P1.
            if (!HRObjectUtils.isEmpty(parent)) {
                if (!HRObjectUtils.isEmpty(parent.getDynamicObject("workrole"))) {
                    workRole.set("parentrole", parent.getDynamicObject("workrole"));
                } else {
                    workRoleToParentPositionMap.put(workRole.getLong("id"), parent.getLong("id"));
                }
            }
            // startdate and bsed both take the position's bsed, while createtime is the current
            // time.
            workRole.set("createtime", new Date());
            workRole.set("startdate", position.getDate("bsed"));
            // Only createmode "3" gives the standard-position source type; any other value gives
            // the position type.
            if (HRStringUtils.equals(position.getString("createmode"), "3")) {
                workRole.set("rolesourcetype", WorkRolesConstants.ROLE_SOURCE_TYPE_STDPOS);
            } else {
                workRole.set("rolesourcetype", WorkRolesConstants.ROLE_SOURCE_TYPE_POS);
            }
            workRole.set("teamtype", WorkRolesConstants.TEAM_TYPE_POS);
            workRole.set("orgtype", WorkRolesConstants.ORG_TYPE_POS);
            workRole.set("initstatus", position.getString("initstatus"));
            workRole.set("initdatasource", position.getString("initdatasource"));
            workRole.set("initbatch", position.getLong("initbatch"));
            workRole.set("position", dutyRoleMap.get(position.getLong("id")));
            // 记录生效日期
            workRole.set("bsed", position.getDate("bsed"));
            workRoleList.add(workRole);

            // Lets handleMemoryWorkRole find a parent's role built in this batch by the parent
            // position's id.
            positionToWorkRoleMap.put(position.getLong("id"), workRole);

        });
        // 处理内存态工作角色的上级属性，查询不到直接取内存中获取
        handleMemoryWorkRole(workRoleList, workRoleToParentPositionMap, positionToWorkRoleMap);
        return workRoleList;
    }


    /**
     * 查询不到父岗位的数据直接从内存数据中取
     *
     * @param workRoleList               工作角色列表
     * @param workRoleToParentPositionMap 工作角色和父岗
     * @param positionToWorkRoleMap      岗位和工作角色map
     */
    private void handleMemoryWorkRole(List<DynamicObject> workRoleList, Map<Long, Long> workRoleToParentPositionMap, Map<Long, DynamicObject> positionToWorkRoleMap) {
        // Nothing to resolve when every parent already had a work role.
        if (CollectionUtils.isEmpty(workRoleToParentPositionMap)) {
            return;
        }
        if (CollectionUtils.isEmpty(workRoleList)) {
            return;
        }
        for (DynamicObject workRole : workRoleList) {
            // Only roles recorded as waiting for a parent are changed; all others keep the
            // parentrole set earlier.
            Long parentId = workRoleToParentPositionMap.get(workRole.getLong("id"));
            if (parentId != null) {

                //当parentId为0时,没有上级,不需要再进行赋值
                if (parentId !=0L) {
                    // If the parent position is not in this batch, get returns null and parentrole
                    // is set to null.
                    workRole.set("parentrole", positionToWorkRoleMap.get(parentId));
                }
            }
        }

    }


    /**
     * Rebuilds each position's existing work role with the current position data, so the result
     * can be sent as a property change.
     */
    private List<DynamicObject> updateWorkRoleFromPosition(List<DynamicObject> positions) {
        List<DynamicObject> workRoles = Lists.newArrayListWithExpectedSize(positions.size());
        // Collects all role ids first so the stored roles load in a single query.
        List<Long> workRoleId = positions.stream()
                .map(position -> position.getLong("workrole.id"))
                .collect(Collectors.toList());
        Map<Long, DynamicObject> workRoleMap = WorkRoleQueryRepository.getInstance().queryWorkRoleToMap(workRoleId);
        for (DynamicObject position : positions) {
            DynamicObject workRoleDB = workRoleMap.get(position.getLong("workrole.id"));
            DynamicObject workRole = WorkRoleQueryRepository.getInstance().getEmptyDyn();
            // Stored values are copied into a new object first, so fields not set below keep their
            // stored values.
            HRDynamicObjectUtils.copy(workRoleDB, workRole);
            // Sets the id again so the copy keeps the stored role's identity.
            workRole.set("id", position.getLong("workrole.id"));
            workRole.set("number", position.getString("number"));
            workRole.set("name", position.getString("name"));
            workRole.set("adminorg", position.get("adminorg"));
            workRole.set("mainpeoincharge", position.getString("isleader"));
            DynamicObject roleType = new DynamicObject(MetadataServiceHelper.getDataEntityType("hbpm_roletype"));
            roleType.set("id", PositionWorkRoleServiceHelper.getRoleTypeInfo(position));
            workRole.set("roletype", roleType);
            if (!ObjectUtils.isEmpty(position.getDynamicObject("parent"))) {
                workRole.set("parentrole", position.getDynamicObject("parent").getDynamicObject("workrole"));
            } else {
                // Clears parentrole when the position has no parent, so a removed parent also
                // clears it on the role.
                workRole.set("parentrole", null);
            }
            workRole.set("enable", position.getString("enable"));
            workRole.set("bsed", position.getDate("bsed"));
            // Unlike creation, the update also copies bsled, so the end date follows the position.
            workRole.set("bsled", position.getDate("bsled"));
            workRoles.add(workRole);

            // The position now points at the rebuilt role, and callers holding these positions see
            // the change.
            position.set("workrole", workRole);
        }
        // Applied to the whole list after the loop, once every role's number is set.
        WorkRoleNewHisUtils.setPrefixNumber(workRoles);
        return workRoles;
    }


    /**
     * Returns a blank hbpm_workroleshr object with no fields set, which createWorkRoleFromPosition
     * then fills in.
     */
    private DynamicObject emptyWorkRoleDynamicObject() {
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("hbpm_workroleshr");
        return new DynamicObject(dataEntityType);
    }
}
