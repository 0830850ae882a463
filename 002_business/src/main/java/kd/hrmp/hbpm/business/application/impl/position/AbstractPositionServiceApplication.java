package kd.hrmp.hbpm.business.application.impl.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.application.impl.workrole.DutyWorkRoleServiceApplicationImpl;
import kd.hrmp.hbpm.business.application.impl.workrole.ReportingRelationServiceApplicationImpl;
import kd.hrmp.hbpm.business.application.impl.workrole.WorkRoleServiceApplicationImpl;
import kd.hrmp.hbpm.business.application.position.IDarkPositionApplication;
import kd.hrmp.hbpm.business.application.position.IPositionServiceApplication;
import kd.hrmp.hbpm.business.application.workrole.IDutyWorkRoleServiceApplication;
import kd.hrmp.hbpm.business.application.workrole.IReportingRelationServiceApplication;
import kd.hrmp.hbpm.business.application.workrole.IWorkRoleServiceApplication;
import kd.hrmp.hbpm.business.domain.repository.position.PositionChangeEventQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.service.impl.position.ChangeEventServiceImpl;
import kd.hrmp.hbpm.business.domain.service.impl.position.ChangeMsgServiceImpl;
import kd.hrmp.hbpm.business.domain.service.impl.position.PositionChangeDetailServiceImpl;
import kd.hrmp.hbpm.business.domain.service.impl.position.PositionServiceImpl;
import kd.hrmp.hbpm.business.domain.service.impl.position.ReviseLogServiceImpl;
import kd.hrmp.hbpm.business.domain.service.position.IPositionService;
import kd.hrmp.hbpm.business.domain.service.position.IReviseLogService;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;
import kd.hrmp.hbpm.common.constants.ChangeEventConstants;
import kd.hrmp.hbpm.common.constants.EffectiveStatusEnum;

/**
 * Position application service: keeps position versions, duty roles, work roles, reporting
 * relations, change events, change messages, change details and revise logs in step. Subclasses
 * decide which versions count as "before the change" and how a position is fitted into the
 * existing versions.
 * <p>
 * Change messages are stored here (through the change event service) but not sent: the caller
 * sends them with ChangeMsgServiceImpl.sendMsg once its transaction has ended.
 */
public abstract class AbstractPositionServiceApplication implements IPositionServiceApplication {

    private static final Log LOGGER = LogFactory.getLog(AbstractPositionServiceApplication.class);

    /**
     * 岗位对应的职责角色和角色相关应用服务
     */
    protected IDutyWorkRoleServiceApplication dutyWorkRoleServiceApplication = new DutyWorkRoleServiceApplicationImpl();
    protected IWorkRoleServiceApplication workRoleServiceApplication = new WorkRoleServiceApplicationImpl();

    /**
     * 岗位服务
     */
    protected IPositionService positionService = new PositionServiceImpl();

    /**
     * 上下级报告关系
     */
    protected IReportingRelationServiceApplication reportingRelationServiceApplication = new ReportingRelationServiceApplicationImpl();

    /**
     * 暗岗上级关系维护
     */
    protected IDarkPositionApplication darkPositionApplication = new DarkPositionApplicationImpl();

    /**
     * Passed to the reporting relation service when the administrative relations follow a change.
     */
    protected abstract EffectiveStatusEnum getEffectiveStatus();

    /**
     * The stored versions of the positions as they were before the change. Called before the new
     * versions are written.
     */
    protected abstract DynamicObject[] getPositionHisVersions(List<DynamicObject> positions);

    /**
     * Adjusts the positions before their new versions are written. Does nothing by default.
     */
    protected void preHandlePosition(List<DynamicObject> positions) {
    }

    /**
     * Records the change events of the new versions: each new version takes the given change
     * operation and change scene, then the change event service writes the event rows, stores the
     * change messages and saves the change details.
     *
     * @param hisVersions     the versions before the change, or null for new positions
     * @param newVersions     the versions after the change
     * @param changeOperateId hbpm_changeoperate id (1010 add, 1020 change, 1030 disable, 1040 revise)
     * @param changeSceneId   hbpm_changescene id (1010 add, 1020 info change, 1030 relation change, 1040 disable)
     * @param isSendMsg       handed on to the change event service
     */
    protected void handleChangeEvent(DynamicObject[] hisVersions, DynamicObject[] newVersions, long changeOperateId,
                                     long changeSceneId, boolean isSendMsg) {
        if (PositionUtils.isArrayEmpty(newVersions)) {
            return;
        }
        setChangeProp(newVersions, changeOperateId, changeSceneId);
        ChangeEventServiceImpl.getInstance().handleChangeEvent(ChangeEventConstants.SOURCETYPE_POSITION, hisVersions,
                newVersions, null, false, isSendMsg);
    }

    /**
     * New positions: duty roles, then work roles built from them (the position takes its work
     * role's id), then the relations, then the first versions and their add events.
     *
     * @param dataMap reporting relation entries keyed by position number
     * @return "workRoleMap": the new work roles keyed by position id
     */
    @Override
    public Map<String, Object> savePosition(List<DynamicObject> positions, Map<String, DynamicObjectCollection> dataMap) {
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(8);
        if (CollectionUtils.isEmpty(positions)) {
            return result;
        }
        List<DynamicObject> newDutyRole = dutyWorkRoleServiceApplication.createNewDutyRole(positions);
        List<DynamicObject> newWorkRole = workRoleServiceApplication.createNewWorkRole(positions, newDutyRole);
        Map<Long, DynamicObject> workRoleMap = PositionUtils.listToMap(newWorkRole, "position.id");
        for (DynamicObject position : positions) {
            position.set("workrole", workRoleMap.get(position.getLong("id")).getLong("id"));
        }
        reportingRelationServiceApplication.createNewReportRelationAndSysReportRel(positions, dataMap, newWorkRole);
        DynamicObject[] newVersions = positionService.batchSave(positions.toArray(new DynamicObject[0]));
        handleChangeEvent(null, newVersions, ChangeEventConstants.ADD, ChangeEventConstants.SCENE_ADD, true);
        result.put("workRoleMap", workRoleMap);
        return result;
    }

    /**
     * A change of the positions: roles and administrative relations follow, new versions are
     * written, and dark positions are re-linked where a position became or stopped being the main
     * post of its org.
     *
     * @param fromPage the change is the user's own, so change events and messages are recorded
     * @return the new versions
     */
    @Override
    public DynamicObject[] changePosition(List<DynamicObject> positions, boolean fromPage) {
        if (CollectionUtils.isEmpty(positions)) {
            return new DynamicObject[0];
        }
        return changeVersions(positions, true, fromPage, true);
    }

    /**
     * The change of positions received through the integration service, done as a change from the
     * page.
     *
     * @return the new versions
     */
    @Override
    public List<DynamicObject> integrationChangePosition(List<DynamicObject> vos) {
        if (CollectionUtils.isEmpty(vos)) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        return Arrays.asList(changeVersions(vos, true, true, true));
    }

    /**
     * A change of the positions' main data, with change events.
     *
     * @param updateOrg      the org side follows: dark positions re-linked to the main posts and
     *                       the org's charge person set
     * @param updateWorkRole roles and administrative relations follow
     * @return the new versions
     */
    @Override
    public DynamicObject[] changeMainPosition(List<DynamicObject> positions, boolean updateOrg, boolean updateWorkRole) {
        if (CollectionUtils.isEmpty(positions)) {
            return new DynamicObject[0];
        }
        return changeVersions(positions, updateWorkRole, true, updateOrg);
    }

    /**
     * The positions (versions) move to their new business org.
     *
     * @param newEntity true: a new version from each position's bsed; false: each stored version is
     *                  rewritten over its own span
     * @param fromPage  the change is the user's own, so change events and messages are recorded
     * @return the versions written, never null
     */
    @Override
    public DynamicObject[] changePositionOrg(List<DynamicObject> positions, boolean newEntity, boolean fromPage) {
        if (CollectionUtils.isEmpty(positions)) {
            return new DynamicObject[0];
        }
        DynamicObject[] hisVersions = getPositionHisVersions(positions);
        if (!newEntity) {
            keepVersionSpan(positions);
        }
        DynamicObject[] newVersions = positionService.batchChange(positions.toArray(new DynamicObject[0]));
        if (fromPage) {
            handleChangeEvent(hisVersions, newVersions, ChangeEventConstants.UPDATE,
                    ChangeEventConstants.SCENE_INFO_UPDATE, true);
        }
        return newVersions;
    }

    /**
     * A change of the positions' reporting relations (entries keyed by position number). No new
     * position version is written; the change event carries the relation change type and scene.
     *
     * @param fromPage the change is the user's own, so change events and messages are recorded
     */
    @Override
    public void changePositionRelation(List<DynamicObject> positions, Map<String, DynamicObjectCollection> dataMap,
                                       boolean fromPage) {
        if (CollectionUtils.isEmpty(positions)) {
            return;
        }
        DynamicObject[] hisVersions = getPositionHisVersions(positions);
        reportingRelationServiceApplication.updateReportRelation(positions, dataMap);
        if (fromPage) {
            DynamicObject changeType = PositionChangeEventQueryRepository.getInstance()
                    .queryChangeType(ChangeEventConstants.TYPE_RELATE_UPDATE);
            for (DynamicObject position : positions) {
                position.set("changetype", changeType);
            }
            handleChangeEvent(hisVersions, positions.toArray(new DynamicObject[0]), ChangeEventConstants.UPDATE,
                    ChangeEventConstants.SCENE_RELATE_UPDATE, true);
        }
    }

    /**
     * Enables or disables the positions from now: new versions, then roles and administrative
     * relations take the new state, then the change events.
     *
     * @param enable the new enable value: "0" disables, any other value enables
     */
    @Override
    public void changePositionEnable(DynamicObject[] positions, String enable) {
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }
        List<DynamicObject> positionList = Arrays.asList(positions);
        DynamicObject[] hisVersions = getPositionHisVersions(positionList);
        boolean disable = HRStringUtils.equals("0", enable);
        DynamicObject[] newVersions = positionService.batchEnableOrDisable(positions, disable ? "disable" : "enable");
        updateRoles(positionList);
        if (disable) {
            handleChangeEvent(hisVersions, newVersions, ChangeEventConstants.DISABLE,
                    ChangeEventConstants.SCENE_DISABLE, true);
        } else {
            handleChangeEvent(hisVersions, newVersions, ChangeEventConstants.UPDATE,
                    ChangeEventConstants.SCENE_INFO_UPDATE, true);
        }
    }

    /**
     * Deletes the positions with their duty roles, work roles, reporting relations and change
     * events. Positions and duty roles go by position id, work roles and relations by work role id.
     */
    @Override
    public void deletePosition(DynamicObject[] positions) {
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }
        List<Long> ids = Arrays.stream(positions).map(position -> position.getLong("id")).collect(Collectors.toList());
        List<Long> workRoleIds = Arrays.stream(positions).map(position -> position.getLong("workrole.id"))
                .collect(Collectors.toList());

        // Duty roles first: their check (only pending data can be deleted) runs before anything is removed.
        dutyWorkRoleServiceApplication.deleteDutyRoles(ids);
        positionService.batchDeleted(ids);
        workRoleServiceApplication.deleteWorkRoles(workRoleIds);
        reportingRelationServiceApplication.deleteAllReportingRelationByWorkRoles(workRoleIds);
        ChangeEventServiceImpl.getInstance().delEvent(ids);
    }

    /**
     * Revises stored versions in place (e.g. a corrected parent). The work role takes the new
     * parent, the administrative relation is revised against the parent of the stored version,
     * then each revised version gets its revise log, revise message and change detail.
     */
    @Override
    public void revisePosition(DynamicObject[] positions) {
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }
        List<Long> ids = Arrays.stream(positions).map(position -> position.getLong("id")).collect(Collectors.toList());
        // The stored versions are read before anything is written: they are the "before" of the
        // revise log and the change details.
        Map<Long, DynamicObject> storedVersionMap = PositionUtils.listToMap(
                Arrays.asList(PositionQueryRepository.getInstance().queryPositionsById(ids)), "id");
        workRoleServiceApplication.updateWorkRole(Arrays.asList(positions));

        IReviseLogService reviseLogService = new ReviseLogServiceImpl();
        List<ChangeDetailEntity> changeDetails = Lists.newArrayListWithExpectedSize(positions.length);
        long[] eventIds = DB.genGlobalLongIds(positions.length);
        Date now = new Date();
        long modifier = RequestContext.get().getCurrUserId();
        for (int index = 0; index < positions.length; index++) {
            DynamicObject position = positions[index];
            DynamicObject before = storedVersionMap.get(position.getLong("id"));
            reportingRelationServiceApplication.reviseSysReportRel(position, before.getLong("parent.workrole.id"));
            DynamicObject after = positionService.revisePositionVersion(position);
            setChangeProp(new DynamicObject[]{after}, ChangeEventConstants.REVISE, ChangeEventConstants.SCENE_REVISE);
            ChangeDetailEntity changeDetail = new ChangeDetailEntity(after.getLong("boid"), before, after,
                    eventIds[index], now, modifier, after.getLong("changeoperate.id"), after.getLong("changetype.id"),
                    after.getLong("changescene.id"), after.getLong("changedesc.id"), after.getDate("bsed"),
                    after.getString("changeexplain"));
            // No revise log is saved when no revised field differs; then no message either.
            DynamicObject reviseLog = reviseLogService.saveReviseLog(changeDetail);
            if (reviseLog != null) {
                new ChangeMsgServiceImpl(after, reviseLog).handleChangeMsg(Collections.singletonList(after));
            }
            changeDetails.add(changeDetail);
        }
        new PositionChangeDetailServiceImpl().saveChangeDetail(changeDetails);
    }

    /**
     * Future versions whose start date has come take effect: each is saved again through the
     * history model, which makes it the effecting version, then its change event is recorded and
     * dark positions are re-linked where the main post changed. Each version runs in its own
     * transaction; a failed one is rolled back and its reason saved for the future-version list.
     *
     * @param positions the due future versions (homs_position_future rows)
     */
    @Override
    public void positionFutureEffect(DynamicObject[] positions) {
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }
        List<Long> ids = Arrays.stream(positions).map(position -> position.getLong("id")).collect(Collectors.toList());
        DynamicObject[] futureVersions = PositionQueryRepository.getInstance().queryPositionsById(ids);
        Map<Long, String> failMap = Maps.newHashMapWithExpectedSize(futureVersions.length);
        for (DynamicObject futureVersion : futureVersions) {
            try (TXHandle txHandle = TX.requiresNew()) {
                try {
                    List<DynamicObject> versions = Collections.singletonList(futureVersion);
                    DynamicObject[] hisVersions = getPositionHisVersions(versions);
                    DynamicObject[] newVersions = positionService.batchChange(new DynamicObject[]{futureVersion});
                    handleChangeEvent(hisVersions, newVersions, ChangeEventConstants.UPDATE,
                            ChangeEventConstants.SCENE_INFO_UPDATE, true);
                    darkPositionApplication.maintainDarkPositionRelation(Arrays.asList(newVersions), true, false);
                } catch (Exception ex) {
                    txHandle.markRollback();
                    LOGGER.info(ex.getMessage());
                    failMap.put(futureVersion.getLong("id"), ex.getMessage());
                }
            }
        }
        if (!failMap.isEmpty()) {
            positionService.saveFutureEffectFailResult(failMap);
        }
    }

    /**
     * Revokes future versions: the version each one was derived from runs on to the revoked
     * version's end, which the history model marks the revoked version discarded.
     *
     * @param ids          homs_position_future ids
     * @param changeStatus true: the revoked versions are kept with their discarded status; false:
     *                     their rows are deleted
     */
    @Override
    public void positionFutureRevoke(List<Long> ids, boolean changeStatus) {
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        DynamicObject[] futureVersions = PositionQueryRepository.getInstance().queryPositionsById(ids);
        Map<Long, DynamicObject> sourceVidToFutureVersion = Arrays.stream(futureVersions)
                .collect(Collectors.toMap(version -> version.getLong("sourcevid"), version -> version, (v1, v2) -> v1));
        DynamicObject[] preVersions = PositionQueryRepository.getInstance()
                .queryPositionsById(Lists.newArrayList(sourceVidToFutureVersion.keySet()));
        if (!PositionUtils.isArrayEmpty(preVersions)) {
            for (DynamicObject preVersion : preVersions) {
                preVersion.set("bsled", sourceVidToFutureVersion.get(preVersion.getLong("id")).getDate("bsled"));
            }
            positionService.batchChange(preVersions);
        }
        if (!changeStatus) {
            new HRBaseServiceHelper("homs_position_future").delete(ids.toArray());
        }
    }

    /**
     * Marks the positions with the change operation and change scene of a change taking effect.
     */
    @Override
    public void setFutureEffectChangeProp(DynamicObject[] positions) {
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }
        setChangeProp(positions, ChangeEventConstants.UPDATE, ChangeEventConstants.SCENE_INFO_UPDATE);
    }

    /**
     * Fills the required fields the positions left empty: the establishment date defaults to the
     * effective date and "sensitive" to "0".
     */
    @Override
    public void setMustInputFieldDefaultValue(DynamicObject[] positions) {
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }
        for (DynamicObject position : positions) {
            if (position.getDate("establishmentdate") == null) {
                position.set("establishmentdate", position.getDate("bsed"));
            }
            if (HRStringUtils.isEmpty(position.getString("issensitive"))) {
                position.set("issensitive", "0");
            }
        }
    }

    /**
     * The change steps shared by changePosition, integrationChangePosition and changeMainPosition,
     * in the order DarkPositionApplicationImpl.updateDarkPosition uses: roles and relations, then
     * the versions, then the events and the dark positions.
     */
    private DynamicObject[] changeVersions(List<DynamicObject> positions, boolean updateRoles, boolean recordEvent,
                                           boolean maintainDarkPosition) {
        preHandlePosition(positions);
        DynamicObject[] hisVersions = getPositionHisVersions(positions);
        if (updateRoles) {
            updateRoles(positions);
        }
        DynamicObject[] newVersions = positionService.batchChange(positions.toArray(new DynamicObject[0]));
        if (recordEvent) {
            handleChangeEvent(hisVersions, newVersions, ChangeEventConstants.UPDATE,
                    ChangeEventConstants.SCENE_INFO_UPDATE, true);
        }
        if (maintainDarkPosition) {
            darkPositionApplication.maintainDarkPositionRelation(Arrays.asList(newVersions), true, false);
        }
        return newVersions;
    }

    /**
     * Work roles, duty roles and administrative reporting relations follow the positions.
     */
    private void updateRoles(List<DynamicObject> positions) {
        workRoleServiceApplication.updateWorkRole(positions);
        dutyWorkRoleServiceApplication.updateDutyRole(positions);
        reportingRelationServiceApplication.updateSysReportRel(positions, getEffectiveStatus());
    }

    /**
     * Each position keeps the start date of its stored version, so the history model rewrites
     * that version instead of starting a new one.
     */
    private void keepVersionSpan(List<DynamicObject> positions) {
        List<Long> ids = positions.stream().map(position -> position.getLong("id")).collect(Collectors.toList());
        Map<Long, DynamicObject> storedVersionMap = PositionUtils.listToMap(
                Arrays.asList(PositionQueryRepository.getInstance().queryPositionsById(ids)), "id");
        for (DynamicObject position : positions) {
            position.set("bsed", storedVersionMap.get(position.getLong("id")).getDate("bsed"));
        }
    }

    private void setChangeProp(DynamicObject[] positions, long changeOperateId, long changeSceneId) {
        DynamicObject changeOperate = PositionChangeEventQueryRepository.getInstance().queryChangeOperation(changeOperateId);
        DynamicObject changeScene = PositionChangeEventQueryRepository.getInstance().queryChangeScene(changeSceneId);
        for (DynamicObject position : positions) {
            position.set("changeoperate", changeOperate);
            position.set("changescene", changeScene);
        }
    }
}
