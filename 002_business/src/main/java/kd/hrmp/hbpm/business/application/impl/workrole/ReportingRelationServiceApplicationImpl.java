/*
 * Keeps the reporting relations of positions' work roles in step with position data, building
 * relation records and sending them through ReportRelationApiServiceHelper, where any failed call
 * raises KDBizException. Relations from position entries are keyed by position number; on update,
 * saved relations still active at the position's start date are grouped by work role and matched
 * to entries by boid. Each matched entry modifies a saved relation, an unmatched entry creates
 * one, and a saved relation no entry names is closed with enable "0". Administrative relations
 * follow the position's parent: they are created, synced or rebuilt from work roles. Each
 * operation first fills lists, then sends them in batches: additions first, then property changes.
 */
package kd.hrmp.hbpm.business.application.impl.workrole;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hrmp.hbpm.business.application.workrole.IReportingRelationServiceApplication;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.ReportingrelationQueryRepository;
import kd.hrmp.hbpm.business.service.workroles.ReportRelationApiServiceHelper;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.business.utils.WorkRoleNewHisUtils;
import kd.hrmp.hbpm.common.constants.EffectiveStatusEnum;

/**
 * 汇报关系应用服务层实现类
 */
public class ReportingRelationServiceApplicationImpl implements IReportingRelationServiceApplication {

    /**
     * 根据岗位创建行政汇报关系
     */
    @Override
    public List<DynamicObject> createSysReportRel(List<DynamicObject> newWorkRole) {
        // Builds administrative relations from the new work roles and saves them only when there
        // is at least one; the built list is returned even when empty.
        List<DynamicObject> sysReportRelFromWorkRole = WorkRoleNewHisUtils.createSysReportRelFromWorkRole(newWorkRole);
        if (!CollectionUtils.isEmpty(sysReportRelFromWorkRole)) {
            addReportRelations(sysReportRelFromWorkRole);
        }
        return sysReportRelFromWorkRole;
    }

    /**
     * 创建汇报关系
     */
    @Override
    public List<DynamicObject> createNewReportRelationAndSysReportRel(List<DynamicObject> positions, Map<String /* number */, DynamicObjectCollection /* reportRelationEntryEntity */> reportRelationEntryEntity,List<DynamicObject> newWorkRole) {
        // Entry-based relations and administrative ones are merged into one list so a single add
        // call saves both; createReportRelations always returns a new mutable list, which allows
        // addAll here.
        List<DynamicObject> sysReportRelFromWorkRole = WorkRoleNewHisUtils.createSysReportRelFromWorkRole(newWorkRole);
        List<DynamicObject> reportRelations = createReportRelations(positions, reportRelationEntryEntity);
        reportRelations.addAll(sysReportRelFromWorkRole);
        if (!CollectionUtils.isEmpty(reportRelations)) {
            addReportRelations(reportRelations);

        }
        return reportRelations;
    }

    /**
     * 更新汇报关系
     */
    @Override
    public void updateReportRelation(List<DynamicObject> positions, Map<String /* number */, DynamicObjectCollection /* reportRelationEntryEntity */> reportRelationEntryEntity) {
        // These three lists are filled by modifyReportRelationsByPositionBills and then sent in
        // order: add, modify, close. A failure on an earlier call throws, so later batches are not
        // sent.
        List<DynamicObject> newReportRelations = new ArrayList<>();
        List<DynamicObject> modifyReportRelations = new ArrayList<>();
        List<DynamicObject> deleteReportRelations = new ArrayList<>();

        modifyReportRelationsByPositionBills(positions, reportRelationEntryEntity, newReportRelations, modifyReportRelations, deleteReportRelations);

        if (!CollectionUtils.isEmpty(newReportRelations)) {
            addReportRelations(newReportRelations);
        }
        if (!CollectionUtils.isEmpty(modifyReportRelations)) {
            changeReportRelationsProp("1", modifyReportRelations);
        }
        if (!CollectionUtils.isEmpty(deleteReportRelations)) {
            // Closed relations use the same op type "1" as modified ones; they differ only in
            // carrying enable "0" and the position's bsed, set in
            // modifyReportRelationsByPositionBills.
            changeReportRelationsProp("1", deleteReportRelations);
        }
    }

    /**
     * 更新行政汇报关系
     */
    @Override
    public void updateSysReportRel(List<DynamicObject> positions, EffectiveStatusEnum effectiveStatusEnum) {
        List<DynamicObject> modifyReportRelations = new ArrayList<>();
        // Only positions that pass ishisVersionChange are considered, so the list may stay empty
        // and no API call is made.
        modifyRealReportRelations(positions, effectiveStatusEnum, modifyReportRelations);
        if (!CollectionUtils.isEmpty(modifyReportRelations)) {
            changeReportRelationsProp("2", modifyReportRelations);
        }
    }

    /**
     * 修改岗位上级岗位时修改行政汇报关系
     */
    @Override
    public void reviseSysReportRel(DynamicObject position, Long oldParentRoleId) {
        List<DynamicObject> modifyReportRelations = new ArrayList<>();
        // The single relation is put into a one-entry map keyed by work role id so the same
        // reviseRealReportRelations used by the batch path can look it up. The looked-up relation
        // may be null if the role has none.
        long roleId = position.getLong("workrole.id");
        DynamicObject roleRelation = ReportingrelationQueryRepository.getInstance().queryRelationBoIdByRole(roleId);
        Map<Long, DynamicObject> relationMap = Maps.newHashMapWithExpectedSize(8);
        relationMap.put(roleId, roleRelation);
        reviseRealReportRelations(position, oldParentRoleId, modifyReportRelations, relationMap);
        if (!CollectionUtils.isEmpty(modifyReportRelations)) {
            changeReportRelationsProp("2", modifyReportRelations);
        }

    }

    // 按上一版本的上级岗位批量修正行政汇报关系
    @Override
    public void batchReviseSysReportRel(List<DynamicObject> positionList) {

        // Collectors.toMap throws if two positions share a boid, so each business object may
        // appear only once in the list.
        Map<Long, Date> boIdAndBSedMap = positionList.stream()
                .collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy.getDate("bsed")));
        Map<Long, DynamicObject> preVersionMap = PositionQueryRepository.getInstance().queryPositionHisVersionBSled(boIdAndBSedMap);

        List<DynamicObject> modifyReportRelations = new ArrayList<>();
        List<Long> workRoleId = positionList.stream()
                .map(position -> position.getLong("workrole.id"))
                .collect(Collectors.toList());

        // Also toMap by role id: the query must return at most one real relation per work role, or
        // this throws.
        List<DynamicObject> reportRelations = ReportingrelationQueryRepository.getInstance().queryRealReportRelationByPositionIds(workRoleId);
        Map<Long, DynamicObject> relationMap = reportRelations.stream().collect(Collectors.toMap(dyn -> dyn.getLong("role.id"), dyn -> dyn));

        for (DynamicObject position : positionList) {
            long boid = position.getLong("boid");
            DynamicObject preVersion = preVersionMap.get(boid);
            // A position with no earlier version has no old parent to compare with, so it is left
            // as is.
            if (preVersion == null) {
                continue;
            }
            // The old parent is taken from the previous version's parent position's work role and
            // passed as the old parent role id.
            long oldParentRoleId = preVersion.getLong("parent.workrole.id");
            reviseRealReportRelations(position, oldParentRoleId, modifyReportRelations,relationMap);
        }

        if (!CollectionUtils.isEmpty(modifyReportRelations)) {
            changeReportRelationsProp("2", modifyReportRelations);
        }
    }

    /**
     * 新建汇报关系
     *
     * @param reportRelations 汇报关系bill集合
     */
    @Override
    public void addReportRelations(List<DynamicObject> reportRelations) {
        // Each API wrapper below follows one rule: on an unsuccessful ApiResult it throws
        // KDBizException with the service's message, leaving the caller to stop.
        ApiResult apiResult = ReportRelationApiServiceHelper.addReportRelations(reportRelations);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    /**
     * 勾选汇报关系是否生效
     *
     * @param reportRelations 岗位拥有的汇报关系
     * @param enable       0 或者 1, 是否生效
     */
    @Override
    public void enableOrDisableReportRelations(List<DynamicObject> reportRelations, String enable) {
        ApiResult apiResult = ReportRelationApiServiceHelper.changeReportRelationsStatus(enable, reportRelations);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }


    @Override
    public void enableOrDisableReportRelations(List<DynamicObject> reportRelations, String enable, Date effectDate) {
        // Same as the two-argument form, but the status change is passed an explicit effective
        // date.
        ApiResult apiResult = ReportRelationApiServiceHelper.changeReportRelationsStatus(enable, reportRelations, effectDate);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    /**
     * 修改汇报关系的属性
     *
     * @param opType 操作类型
     * @param reportRelations  岗位的汇报关系列表
     */
    @Override
    public void changeReportRelationsProp(String opType, List<DynamicObject> reportRelations) {
        ApiResult apiResult = ReportRelationApiServiceHelper.changeReportRelationsProp(opType, reportRelations);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    /**
     * 删除岗位对应所有类型的汇报关系
     *
     * @param workRoleIdList 岗位id
     */
    @Override
    public void deleteAllReportingRelationByWorkRoles(List<Long> workRoleIdList) {
        // Removes relations of every type for the listed work roles in one call.
        ApiResult apiResult = ReportRelationApiServiceHelper.deleteReportRelationsByWorkRole(workRoleIdList);
        if (!apiResult.getSuccess()) {
            throw new KDBizException(apiResult.getMessage());
        }
    }

    /**
     * Only sorts data into the three caller-owned lists and mutates the saved relations; it makes
     * no API call itself.
     */
    public void modifyReportRelationsByPositionBills(List<DynamicObject> positions,
                                                     Map<String /* number */, DynamicObjectCollection /* reportRelationEntryEntity */> reportRelationEntryEntity,
                                                     List<DynamicObject> newReportRelations,
                                                     List<DynamicObject> modifyReportRelations,
                                                     List<DynamicObject> deleteReportRelations) {

        // Saved relations still active at each position's start date, as work role id to boid to
        // relation.
        Map<Long, Map<Long, DynamicObject>> workRoleAndRelationsMap = getEffectiveRelationByBsed(positions);

        for (DynamicObject position : positions) {
            Long sourceWorkRole = position.getLong("workrole.id");
            Map<Long, DynamicObject> reportRelationForDB = workRoleAndRelationsMap.get(sourceWorkRole);
            // 界面上和业务主键相匹配的汇报关系
            List<Long> modifyIds = new ArrayList<>();

            // Fills modifyIds with the boid of every entry that names a saved relation, including
            // ones not found in the map; every boid not listed there is treated as removed below.
            handleReportRelation(reportRelationEntryEntity, position, newReportRelations, modifyReportRelations, reportRelationForDB,
                    modifyIds,"boid");

            List<Long> removedIds = Lists.newArrayListWithExpectedSize(16);
            if (!CollectionUtils.isEmpty(reportRelationForDB)) {
                // When handleReportRelation returned early for an empty entry map, modifyIds stays
                // empty and every saved relation of the position is closed.
                removedIds = reportRelationForDB.keySet().stream().filter(id -> !modifyIds.contains(id)).collect(Collectors.toList());
            }


            if (!CollectionUtils.isEmpty(removedIds)) {
                for (Long id : removedIds) {
                    DynamicObject reportRelation = reportRelationForDB.get(id);
                    if (!HRObjectUtils.isEmpty(reportRelation)) {
                        // A removed relation is closed from the position's start date rather than
                        // deleted; enable "0" marks it inactive.
                        reportRelation.set("bsed", position.getDate("bsed"));
                        reportRelation.set("enable", "0");
                        deleteReportRelations.add(reportRelation);
                    }

                }
            }
        }
    }

    private void modifyRealReportRelations(List<DynamicObject> positions,
                                           EffectiveStatusEnum effectiveStatusEnum,
                                           List<DynamicObject> modifyReportRelations) {

        // Replaces the parameter with a filtered new list; the caller's list is not changed.
        positions = positions.stream()
                .filter(o -> ishisVersionChange(o, effectiveStatusEnum)).collect(Collectors.toList()
                );
        if (positions.size() == 0) {
            return;
        }
        List<Long> workRoleId = positions.stream()
                .map(position -> position.getLong("workrole.id"))
                .collect(Collectors.toList());

        List<DynamicObject> reportRelations = ReportingrelationQueryRepository.getInstance().queryRealReportRelationByPositionIds(workRoleId);
        Map<Long, DynamicObject> workRoleAndRelationsMap = reportRelations.stream().collect(Collectors.toMap(report -> report.getLong("role.id"), report -> report));
        List<DynamicObject> workRoles = Lists.newArrayListWithCapacity(16);
        for (DynamicObject position : positions) {

            // At most one real relation per work role is expected, as enforced by the toMap above.
            DynamicObject report = workRoleAndRelationsMap.get(position.getLong("workrole.id"));
            DynamicObject positionParent = position.getDynamicObject("parent");

            // 汇报关系为空 上级岗位不为空 生成行政汇报关系
            if (ObjectUtils.isEmpty(report)) {
                // With no saved relation, a work role that has a parent gets a new administrative
                // relation built after the loop; with no parent there is nothing to create.
                if (!ObjectUtils.isEmpty(positionParent)) {
                    workRoles.add(position.getDynamicObject("workrole"));
                }
                continue;
            }

            // The start date is copied before branching, so it is set on the relation even when
            // the relation is later skipped by continue.
            handleReportRelationEffectiveDate(report, position);

            // 汇报关系不为空 上级岗位为空 汇报关系置为失效
            if (ObjectUtils.isEmpty(positionParent)) {
                // No parent now: only enable is cleared, and parent is left as stored.
                report.set("enable", "0");
            } else {
                if (positionParent.getLong("workrole.id") == report.getLong("parent.id")
                        && "1".equals(report.getString("enable"))) {
                    // This branch runs only when the parent is unchanged and the relation is
                    // enabled. The two sets after this branch then overwrite parent and enable for
                    // every relation that reaches them, so the enable set here is replaced by the
                    // position's own value.
                    if ("0".equals(position.getString("enable"))) {
                        report.set("enable", "0");
                    } else {
                        // 岗位失效日期不晚于汇报关系失效日期 不用向汇报关系表更新
                        if (!HRDateTimeUtils.dayAfter(position.getDate("bsled"), report.getDate("bsled"))) {
                            // The position's end date is not after the relation's, so nothing
                            // needs sending; the relation is not added to the modify list.
                            continue;
                        }
                        report.set("bsled", position.getDate("bsled"));
                    }
                }
                // 同步上级岗位和生效状态
                report.set("parent", position.getDynamicObject("parent").getDynamicObject("workrole"));
                report.set("enable", position.getString("enable"));
            }
            modifyReportRelations.add(report);
        }

        if (!CollectionUtils.isEmpty(workRoles)) {
            // Newly built administrative relations join the modify list and go out with op type
            // "2" through changeReportRelationsProp, not through addReportRelations.
            modifyReportRelations.addAll(WorkRoleNewHisUtils.createSysReportRelFromWorkRole(workRoles));
        }
    }

    private boolean ishisVersionChange(DynamicObject position, EffectiveStatusEnum effectiveStatusEnum) {

        // True when bsled is null or not before today, meaning the version is current or future. A
        // version that ended before today is dropped only for PreviousEffective and kept for other
        // statuses.
        Date bsled = position.getDate("bsled");
        if (bsled == null  || !HRDateTimeUtils.dayBefore(bsled, PositionUtils.getCurrentDate())){
            return true;
        }
        if (effectiveStatusEnum == EffectiveStatusEnum.PreviousEffective) {
            return false;
        }
        return true;
    }

    private void reviseRealReportRelations(DynamicObject position, Long oldParentRoleId, List<DynamicObject> modifyReportRelations, Map<Long, DynamicObject> relationMap) {
        long roleId = position.getLong("workrole.id");
        DynamicObject roleRelation = relationMap.get(roleId);
        DynamicObject newParent = position.getDynamicObject("parent");
        // Nothing to revise when there was no old parent (null or 0) and there is no new one
        // either.
        if (isLongEmpty(oldParentRoleId) && ObjectUtils.isEmpty(newParent)) {
            return;
        }
        // The relation is rebuilt from the existing one, which may be null, and the position's
        // work role, and then queued for the caller to send.
        DynamicObject newRelation = WorkRoleNewHisUtils.createSysReportRelFromWorkRoleForRevise(roleRelation,position.getDynamicObject("workrole"));
        modifyReportRelations.add(newRelation);

    }

    private boolean isLongEmpty(Long id) {
        return id == null || id == 0L;
    }


    public List<DynamicObject> createReportRelations(List<DynamicObject> positions,
                                                     Map<String /* number */, DynamicObjectCollection /* reportRelationEntryEntity */> reportRelationEntryEntity) {
        List<DynamicObject> reportRelations = new ArrayList<>();
        // An empty entry map yields an empty mutable list, which
        // createNewReportRelationAndSysReportRel then appends to.
        if (CollectionUtils.isEmpty(reportRelationEntryEntity)) {
            return reportRelations;
        }
        positions.stream().forEach(position -> {
            // Positions are matched to entries by number; a position with no entries, or an empty
            // collection, adds nothing.
            DynamicObjectCollection entryEntity = reportRelationEntryEntity.get(position.getString("number"));
            if (entryEntity != null && entryEntity.size() > 0) {
                Long sourceWorkRole = position.getLong("workrole");
                for (DynamicObject entity : entryEntity) {
                    // Each entry becomes one new relation; saved relations are not consulted on
                    // this path.
                    DynamicObject reportRelation = createNewReportRelation(entity, sourceWorkRole, position);
                    reportRelations.add(reportRelation);
                }
            }
        });
        return reportRelations;
    }


    private void handleReportRelation(Map<String /* number */, DynamicObjectCollection /* reportRelationEntryEntity */> reportRelationEntryEntity,
                                      DynamicObject position,
                                      List<DynamicObject> newReportRelations,
                                      List<DynamicObject> modifyReportRelations,
                                      Map<Long, DynamicObject> reportRelationForDB,
                                      List<Long> modifyIds,String bokey) {
        // Returning here leaves modifyIds empty, which makes the caller close all of the
        // position's saved relations.
        if (CollectionUtils.isEmpty(reportRelationEntryEntity)) {
            return;
        }
        // A position without entries in the map has none, as with an empty map.
        DynamicObjectCollection entryEntity = reportRelationEntryEntity.getOrDefault(position.getString("number"), new DynamicObjectCollection());

        for (DynamicObject entity : entryEntity) {
            long boid = entity.getLong(bokey);
            // A boid of 0 marks an entry that never referenced a saved relation, so a new relation
            // is created and nothing is recorded in modifyIds.
            if (boid == 0) {
                newReportRelations.add(createNewReportRelation(entity, position.getLong("workrole.id"), position));
            } else {
                DynamicObject reportRelation = reportRelationForDB == null ? null : reportRelationForDB.get(boid);
                // The entry names a boid that is not among the relations active at the position's
                // start date, so a fresh relation is created instead. The boid is still recorded,
                // so no saved relation with that boid is closed.
                if (reportRelation == null) {
                    newReportRelations.add(createNewReportRelation(entity, position.getLong("workrole.id"), position));
                } else {
                    updateReportRelation(reportRelation, entity, position);
                    modifyReportRelations.add(reportRelation);
                }
                modifyIds.add(boid);
            }
        }
    }

    /**
     * 新建汇报关系记录
     *
     * @param entity     汇报关系分录实体
     * @param sourceWorkRole 主岗位
     * @param position   岗位的业务数据
     * @return 汇报关系实体
     */
    private DynamicObject createNewReportRelation(DynamicObject entity, Long sourceWorkRole, DynamicObject position) {
        // A fresh id comes from PositionUtils.createId. Role, reporting type and parent work role
        // come from the entry, and the enable and init fields come from the position. The start
        // date is set by handleReportRelationEffectiveDate, and bsled is not set here.
        DynamicObject reportRelation = new DynamicObject(MetadataServiceHelper.getDataEntityType("hbpm_reportingrelation"));
        reportRelation.set("id", PositionUtils.createId("hbpm_reportingrelation"));
        reportRelation.set("role", sourceWorkRole);
        reportRelation.set("sourcetype", 1010L);
        reportRelation.set("reportingtype", entity.getDynamicObject("reporttype"));
        reportRelation.set("parent", entity.getDynamicObject("targetworkrole"));
        reportRelation.set("enable", position.getString("enable"));
        reportRelation.set("initstatus", position.getString("initstatus"));
        reportRelation.set("initdatasource", position.getString("initdatasource"));
        reportRelation.set("initbatch", position.getLong("initbatch"));
        handleReportRelationEffectiveDate(reportRelation, position);
        return reportRelation;
    }

    private void handleReportRelationEffectiveDate(DynamicObject reportRelation, DynamicObject position) {
        // The single place where a relation takes the position's start date; create, update and
        // sync paths all go through it.
        reportRelation.set("bsed", position.getDate("bsed"));
    }

    private void updateReportRelation(DynamicObject reportRelation, DynamicObject entity, DynamicObject position) {
        // Only reporting type, parent and start date change; enable and the init fields keep their
        // saved values.
        reportRelation.set("reportingtype", entity.getDynamicObject("reporttype"));
        reportRelation.set("parent", entity.getDynamicObject("targetworkrole"));
        handleReportRelationEffectiveDate(reportRelation, position);
    }

    private Map<Long, Map<Long, DynamicObject>> getEffectiveRelationByBsed(List<DynamicObject> positions) {
        List<Long> workRoleId = positions.stream()
                .map(position -> position.getLong("workrole.id"))
                .collect(Collectors.toList());

        // This returns relation history rows for the work roles, filtered below by each position's
        // start date.
        List<DynamicObject> reportRelations = ReportingrelationQueryRepository.getInstance().queryPositionRelationhis(workRoleId);
        Map<Long, Map<Long, DynamicObject>> workRoleAndRelationsMap = new HashMap<>();
        // toMap by work role id throws if two positions share a work role, so each role may appear
        // once.
        Map<Long, Date> positionBsedMap = positions.stream()
                .collect(Collectors.toMap(dyn -> dyn.getLong("workrole.id"), dyn -> dyn.getDate("bsed")));

        for (DynamicObject reportRelation : reportRelations) {
            Long roleId = reportRelation.getLong("role.id");
            Date bsled = reportRelation.getDate("bsled");
            Date posBsed = positionBsedMap.get(roleId);

            // A row whose end date is before the position's start date is skipped. For example, a
            // row ending on day 5 is dropped for a position starting on day 10, but kept for one
            // starting on day 5.
            if (HRDateTimeUtils.dayAfter(posBsed, bsled)) {
                continue;
            }
            Map<Long, DynamicObject> dynamicObjects = workRoleAndRelationsMap.get(reportRelation.getLong("role.id"));
            if (CollectionUtils.isEmpty(dynamicObjects)) {
                dynamicObjects = new HashMap<>();
                // Rows are grouped by role and keyed by boid; if two kept rows share a boid, the
                // one read later replaces the earlier.
                dynamicObjects.put(reportRelation.getLong("boid"), reportRelation);
                workRoleAndRelationsMap.put(reportRelation.getLong("role.id"), dynamicObjects);
            } else {
                dynamicObjects.put(reportRelation.getLong("boid"), reportRelation);
            }
        }

        return workRoleAndRelationsMap;
    }


    @Override
    public void importRelation(List<DynamicObject> positions) {
        // Import always creates a relation per entry and never modifies saved ones; saved
        // relations of the same reporting type are closed instead.
        List<DynamicObject> newReportRelations = new ArrayList<>();
        List<DynamicObject> deleteReportRelations = new ArrayList<>();

        Map<Long, Map<Long, DynamicObject>> workRoleAndRelationsMap = getEffectiveRelationByBsed(positions);


        for (DynamicObject position : positions) {
            Long sourceWorkRole = position.getLong("workrole.id");
            Map<Long, DynamicObject> reportRelationForDB = workRoleAndRelationsMap.get(sourceWorkRole);
            DynamicObjectCollection entryEntity = position.getDynamicObjectCollection("entryentity");
            for (DynamicObject entity : entryEntity) {
                // Entries here are read from the position's own entryentity collection rather than
                // from a map keyed by number.
                DynamicObject newRelation = createNewReportRelation(entity, position.getLong("workrole.id"), position);
                newReportRelations.add(newRelation);
                // Only saved relations active at the position's start date are compared, so ones
                // already ended stay as they are.
                if (reportRelationForDB != null && reportRelationForDB.size() > 0) {
                    for (DynamicObject relationFromDB : reportRelationForDB.values()) {
                        // 如果引入的汇报类型和数据库中有重复的，就是作废已经存在的汇报关系
                        if (relationFromDB.getLong("reportingtype.id") == newRelation.getLong("reportingtype.id")) {
                            relationFromDB.set("bsed", position.getDate("bsed"));
                            relationFromDB.set("enable", "0");
                            deleteReportRelations.add(relationFromDB);
                        }
                    }
                }
            }
        }

        // New relations are saved before the clashing old ones are closed with op type "1"; if
        // adding fails, nothing is closed.
        if (!CollectionUtils.isEmpty(newReportRelations)) {
            addReportRelations(newReportRelations);
        }
        if (!CollectionUtils.isEmpty(deleteReportRelations)) {
            changeReportRelationsProp("1", deleteReportRelations);
        }

    }


}
