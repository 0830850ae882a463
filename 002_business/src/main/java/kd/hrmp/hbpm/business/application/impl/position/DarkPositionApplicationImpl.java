/*
 * Keeps dark positions consistent when they are enabled, disabled, deleted, or switched between
 * main post (isleader "1") and non-main post (isleader "2"), mainly by re-pointing each dark
 * position's parent to the single main post of the relevant admin org. Many public methods follow
 * one path. They collect the affected admin org ids and build an org-to-main-posts map from the
 * database, optionally merged with in-memory positions. They adjust that map for the positions
 * being changed, then let handleDiscreteDarkPos and handleSubOrgMainDutyPos append re-pointed
 * positions to a shared result list, assigning a parent only when exactly one main post exists.
 * updateDarkPosition persists the result by updating work roles, duty roles and reporting
 * relations before the position versions. The enable, disable and upward-report entry points run
 * inside TX.required and roll back on any exception.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisEffDateCommonService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.application.impl.workrole.DutyWorkRoleServiceApplicationImpl;
import kd.hrmp.hbpm.business.application.impl.workrole.ReportingRelationServiceApplicationImpl;
import kd.hrmp.hbpm.business.application.impl.workrole.WorkRoleServiceApplicationImpl;
import kd.hrmp.hbpm.business.application.position.IDarkPositionApplication;
import kd.hrmp.hbpm.business.application.workrole.IDutyWorkRoleServiceApplication;
import kd.hrmp.hbpm.business.application.workrole.IReportingRelationServiceApplication;
import kd.hrmp.hbpm.business.application.workrole.IWorkRoleServiceApplication;
import kd.hrmp.hbpm.business.domain.mservice.HaosMServiceHelper;
import kd.hrmp.hbpm.business.domain.repository.position.MserviceQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.service.impl.position.PositionServiceImpl;
import kd.hrmp.hbpm.business.domain.service.position.IPositionService;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.common.constants.EffectiveStatusEnum;

/**
 * Its state is the end-date value and the four service fields; each call builds its own lists and
 * maps, so nothing carries over between calls apart from what those services persist.
 */
public class DarkPositionApplicationImpl implements IDarkPositionApplication {


    private static final Log LOGGER = LogFactory.getLog(DarkPositionApplicationImpl.class);

    /**
     * End date read once from HisEffDateCommonService when the object is built;
     * maintainDarkPositionRelation compares a position's bsled against it with equals, so only an
     * exact Date match counts.
     */
    private Date date2999 = HisEffDateCommonService.getInstance().getDate2999(null);

    /**
     * 岗位对应的职责角色和角色相关应用服务
     */
    public IDutyWorkRoleServiceApplication dutyWorkRoleServiceApplication = new DutyWorkRoleServiceApplicationImpl();
    /**
     * Handles the work role each dark position references through workrole.id; deleteDarkPosition
     * passes those role ids here, while updateDarkPosition passes the positions themselves so
     * roles are updated before the position versions.
     */
    public IWorkRoleServiceApplication workRoleServiceApplication = new WorkRoleServiceApplicationImpl();

    /**
     * 岗位服务
     */
    public IPositionService positionService = new PositionServiceImpl();
    /**
     * 上下级报告关系
     */
    public IReportingRelationServiceApplication reportingRelationServiceApplication = new ReportingRelationServiceApplicationImpl();

    /**
     * Loads the dark positions by id and drops those whose enable is "0". It returns without
     * opening a transaction when none remain, which includes a null or empty id list, since
     * queryDarkPositions returns null. Remaining positions are split by enable: "10" ones are
     * deleted with their roles and relations, and "1" ones go through changeEnableStatus with
     * "disable". A position with any other enable value is left as it is.
     */
    @Override
    public void disableDarkPosition(List<Long> darkPositionIds) {
        //假岗实体查询
        DynamicObject[] positions  = queryDarkPositions(darkPositionIds);
        //过滤已禁用的数据
        DynamicObject[] darkPositions = filterDisableDarkPositions(positions);
        if(PositionUtils.isArrayEmpty(darkPositions)) {
            return ;
        }

        // Deletion and disabling share this handle, so if either throws, markRollback undoes both
        // before the exception is logged at info level and rethrown to the caller.
        TXHandle required = TX.required();
        try {
            //获取状态为未生效的假岗，直接删除
            List<DynamicObject> deleteDarkPositions = Arrays.stream(darkPositions)
                    .filter(darkPosition -> HRStringUtils.equals("10", darkPosition.getString("enable")))
                    .collect(Collectors.toList());
            //获取状态为有效假岗，修改为失效状态
            List<DynamicObject> disableDarkPositions = Arrays.stream(darkPositions)
                    .filter(darkPosition -> HRStringUtils.equals("1", darkPosition.getString("enable")))
                    .collect(Collectors.toList());
            //删除数据
            deleteDarkPosition(deleteDarkPositions);
            // Runs after deletion. Besides setting enable "0" and clearing parents, it queries and
            // re-points dark positions that reported to the disabled main posts, then saves
            // everything through updateDarkPosition.
            changeEnableStatus(disableDarkPositions, "disable");
        } catch (Exception e) {
            required.markRollback();
            LOGGER.info(e.getMessage());
            throw e;
        } finally {
            if(required != null) {
                required.close();
            }
        }
    }

    /**
     * Loads by id and keeps only positions whose enable is "0"; a position that is "1" or "10" is
     * ignored, so enabling an already active or not-yet-effective dark position does nothing. An
     * empty selection returns before any transaction is opened.
     */
    @Override
    public void enableDarkPosition(List<Long> darkPositionIds) {
        //假岗实体查询
        DynamicObject[] positions  = queryDarkPositions(darkPositionIds);
        //只保留已禁用的数据
        DynamicObject[] darkPositions = filterEnableDarkPositions(positions);
        if(PositionUtils.isArrayEmpty(darkPositions)) {
            return ;
        }

        // The whole enable pass runs under this one handle and is rolled back together on failure,
        // including the re-pointing of other dark positions and the final save.
        TXHandle required = TX.required();
        try {
            //修改为启用状态
            changeEnableStatus(Arrays.asList(darkPositions), "enable");
        } catch (Exception e) {
            required.markRollback();
            LOGGER.info(e.getMessage());
            throw e;
        } finally {
            if(required != null) {
                required.close();
            }
        }
    }

    /**
     * Array variant for callers that already hold loaded positions: no query and no filter on "0".
     * Only positions with enable "10" or "1" are acted on, so already disabled ones pass through
     * untouched.
     */
    @Override
    public void disableDarkPosition(DynamicObject[] darkPositions) {
        if(PositionUtils.isArrayEmpty(darkPositions)) {
            return ;
        }

        TXHandle required = TX.required();
        try {
            //获取状态为未生效的假岗，直接删除
            List<DynamicObject> deleteDarkPositions = Arrays.stream(darkPositions)
                    .filter(darkPosition -> HRStringUtils.equals("10", darkPosition.getString("enable")))
                    .collect(Collectors.toList());
            //获取状态为有效假岗，修改为失效状态
            List<DynamicObject> disableDarkPositions = Arrays.stream(darkPositions)
                    .filter(darkPosition -> HRStringUtils.equals("1", darkPosition.getString("enable")))
                    .collect(Collectors.toList());
            //删除数据
            deleteDarkPosition(deleteDarkPositions);
            changeEnableStatus(disableDarkPositions, "disable");
        } catch (Exception e) {
            required.markRollback();
            LOGGER.info(e.getMessage());
            throw e;
        } finally {
            if(required != null) {
                required.close();
            }
        }
    }

    /**
     * Array variant with no enable filter: every passed position, whatever its current enable
     * value, gets enable "1", the current user as enabler, and bsed and enabledate set to now.
     */
    @Override
    public void enableDarkPosition(DynamicObject[] darkPositions) {
        if(PositionUtils.isArrayEmpty(darkPositions)) {
            return ;
        }

        TXHandle required = TX.required();
        try {
            //修改为启用状态
            changeEnableStatus(Arrays.asList(darkPositions), "enable");
        } catch (Exception e) {
            required.markRollback();
            LOGGER.info(e.getMessage());
            throw e;
        } finally {
            if(required != null) {
                required.close();
            }
        }
    }

    /**
     * 删除假岗
     * @param darkPositions
     */
    @Override
    public void deleteDarkPosition(List<DynamicObject> darkPositions) {
        // Expects loaded positions carrying id and workrole.id. It opens no transaction of its
        // own, so callers that need the four deletions to succeed or fail together wrap it, as
        // disableDarkPosition does.
        if(CollectionUtils.isEmpty(darkPositions)) {
            return ;
        }
        // Both id lists are collected before anything is deleted. Positions are deleted by id and
        // duty roles by the same position ids, while work roles and all reporting relations of
        // those roles are removed by workrole.id.
        List<Long> ids = darkPositions.stream().map(darkPosition -> darkPosition.getLong("id")).collect(Collectors.toList());
        List<Long> workRoleIds = darkPositions.stream().map(darkPosition -> darkPosition.getLong("workrole.id")).collect(Collectors.toList());

        //删除假岗
        positionService.batchDeleted(ids);
        //删除假岗对应的职责角色
        dutyWorkRoleServiceApplication.deleteDutyRoles(ids);
        //删除假岗对应的角色
        workRoleServiceApplication.deleteWorkRoles(workRoleIds);
        //删除假岗对应的上下级报告关系
        reportingRelationServiceApplication.deleteAllReportingRelationByWorkRoles(workRoleIds);
    }


    /**
     * Saves already edited objects without re-reading them. Work roles, duty roles and reporting
     * relations (as currently effective) are updated from the same objects before batchChange
     * writes the position versions, so parent and bsed set in memory reach every layer. Every path
     * in this class that changes parents ends here.
     */
    @Override
    public void updateDarkPosition(List<DynamicObject> darkPositions) {
        if(CollectionUtils.isEmpty(darkPositions)) {
            return ;
        }

        //修改角色
        workRoleServiceApplication.updateWorkRole(darkPositions);
        //修改假岗或单岗对应的职责角色
        dutyWorkRoleServiceApplication.updateDutyRole(darkPositions);
        //修改上下级报告关系
        reportingRelationServiceApplication.updateSysReportRel(darkPositions, EffectiveStatusEnum.CurrentEffective);

        //修改岗位版本信息
        positionService.batchChange(darkPositions.toArray(new DynamicObject[0]));
    }

    /**
     * Recomputes dark position parents from the given positions, using only those with datastatus
     * "1". With operationChange, each position is compared with its previous version to keep only
     * real changes and to sort isleader flips into demoted and promoted lists. Otherwise
     * duplicates by boid are dropped, keeping the first in list order, since TreeSet ignores later
     * elements that compare equal. The affected orgs' dark positions are then re-pointed and
     * saved, and the flips are sent to the charge service in hrpi.
     */
    @Override
    public void maintainDarkPositionRelation(List<DynamicObject> positions, boolean operationChange, boolean handleMemery) {
        //按数据状态过滤岗位
        positions = positions.stream()
                .filter(dyn -> HRStringUtils.equals("1",dyn.getString("datastatus")))
                .collect(Collectors.toList());
        // Nothing to do when no position has datastatus "1": no dark position is touched and the
        // charge service is not called.
        if(CollectionUtils.isEmpty(positions)) {
            return;
        }
        //主岗转副岗
        List<DynamicObject> noMainDutyPositions = Lists.newArrayListWithExpectedSize(positions.size());
        //副岗转主岗
        List<DynamicObject> mainDutyPositions = Lists.newArrayListWithExpectedSize(positions.size());
        //判断是否为操作变更触发的逻辑
        if (operationChange) {
            //node: 岗位id和岗位map
            Map<Long,DynamicObject> positionIdDynMap=positions.stream().collect(Collectors.toMap(dyn->dyn.getLong("boid"), dyn->dyn,(v1,v2)->v1));
            //node: 如果岗位前版本的岗位的id为0,记录boid及岗位的启用日期
            //node：岗位前版本id集合
            List<Long> positionSourceVids = new ArrayList<>(positionIdDynMap.size());
            //node: boid及岗位的启用日期
            Map<Long,Date> boIdAndBSedMap = new HashMap<>(positionIdDynMap.size());
            // Each position lands in exactly one of the two predecessor lookups below; their
            // result maps are merged by boid afterwards.
            for(DynamicObject position : positionIdDynMap.values()) {
                if(position.getLong("sourcevid") != 0L) {
                    positionSourceVids.add(position.getLong("sourcevid"));
                }else {
                    boIdAndBSedMap.put(position.getLong("boid"), position.getDate("bsed"));
                }
            }
            //node: 前版本的数据
            DynamicObject[] prePositionFromDB  = PositionQueryRepository.getInstance().queryPositionInfoBySourceVid(positionSourceVids);
            // Keyed by boid with no merge function, so the version query must yield at most one
            // row per boid; a second row with the same boid makes toMap throw
            // IllegalStateException.
            Map<Long,DynamicObject> donePrePositionIdDynFromDBMap=Arrays.asList(prePositionFromDB).stream().collect(Collectors.toMap(pos1->pos1.getLong("boid"), pos1->pos1));
            //未变更的岗位从map
            Map<Long,DynamicObject> noPrePositionIdDynFromDBMap = PositionQueryRepository.getInstance().queryPositionHisVersionBSled(boIdAndBSedMap);
            //node: 岗位前版本的岗位boid和岗位map映射
            //node：合并已变更的和未变更的岗位从map
            Map<Long,DynamicObject> prePositionIdDynFromDBMap=new HashMap<>(16);
            // A null lookup map simply contributes no predecessors to the merged map.
            if(donePrePositionIdDynFromDBMap!=null){
                prePositionIdDynFromDBMap.putAll(donePrePositionIdDynFromDBMap);
            }
            if(noPrePositionIdDynFromDBMap!=null){
                // Added second, so when both maps hold the same boid the history-version entry
                // overrides the sourcevid entry in the merged map.
                prePositionIdDynFromDBMap.putAll(noPrePositionIdDynFromDBMap);
            }
            // Collects the positions that pass either predecessor check below; positions with no
            // predecessor at all are dropped.
            List<DynamicObject>  needChangePositions = new ArrayList<>(positions.size());
            //找出需要编辑的岗位,并区分主岗变化
            for(Map.Entry<Long,DynamicObject> positionIdDyn:positionIdDynMap.entrySet()){
                DynamicObject  prePositionIdDynFromDB  =  prePositionIdDynFromDBMap.get(positionIdDyn.getKey());
                // A position with no predecessor in either map is skipped and takes no further
                // part in this call.
                if(prePositionIdDynFromDB!=null){
                    if(donePrePositionIdDynFromDBMap!=null){
                        DynamicObject donePrePositionIdDynFromDB = donePrePositionIdDynFromDBMap.get(prePositionIdDynFromDB.getLong("boid"));
                        // The sourcevid path counts a position only if its own bsled equals
                        // date2999. judgeIsLeader then compares isleader against the predecessor
                        // taken from the merged map, which may be the history-version entry.
                        if(donePrePositionIdDynFromDB!=null&&date2999.equals(positionIdDyn.getValue().getDate("bsled"))){
                            needChangePositions.add(positionIdDyn.getValue());
                            judgeIsLeader(noMainDutyPositions,mainDutyPositions,positionIdDyn,prePositionIdDynFromDB);
                        }
                    }
                    if(noPrePositionIdDynFromDBMap!=null){
                        DynamicObject  noPrePositionIdDynFromDB=noPrePositionIdDynFromDBMap.get(prePositionIdDynFromDB.getLong("boid"));
                        // The history-version path counts a position only when that predecessor's
                        // datastatus is "1".
                        if(noPrePositionIdDynFromDB!=null&&noPrePositionIdDynFromDB.getString("datastatus").equals("1")){
                            needChangePositions.add(positionIdDyn.getValue());
                            judgeIsLeader(noMainDutyPositions,mainDutyPositions,positionIdDyn,prePositionIdDynFromDB);
                        }
                    }
                }
            }

            // From here on only the changed positions feed org collection and in-memory grouping,
            // so an operation change with no real change yields no org ids and no dark position
            // update.
            positions = needChangePositions;
        } else {
            //按boid去重，保留第一个数据
            positions = positions.stream().collect(Collectors.collectingAndThen(
                    Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(p -> p.getLong("boid")))),
                    ArrayList::new
            ));
        }

        //岗位对应的行政组织id集合
        Set<Long> orgIds = getPositionAdminOrgIds(positions);
        //主岗转副岗的假岗
        Map<Long, DynamicObject> noMainDutyPositionIdDynMap = new HashMap<>(noMainDutyPositions.size());
        // Demoted positions are only collected on the operationChange path; otherwise this map
        // stays empty and no dark positions are looked up by their former main post.
        if(!noMainDutyPositions.isEmpty()) {
            //岗位boid和岗位
            noMainDutyPositionIdDynMap = getNoMainDutyPositionIds(noMainDutyPositions);
        }
        // With handleMemery, in-memory positions override database main posts with the same boid
        // when the main posts per org are computed. For example, an org whose database main post
        // is A, and whose in-memory list holds a new main post C, is treated as having [A, C], so
        // nothing there is re-pointed to a single post. Without it the map stays empty and only
        // database main posts are used.
        Map<Long, List<DynamicObject>> orgPositionsFromMemory = Maps.newHashMapWithExpectedSize(positions.size());
        if(handleMemery){
            //按行政组织汇总内存中的岗位信息
            orgPositionsFromMemory = getOrgIdToPositions(positions);
        }
        //需要编辑的假岗
        List<DynamicObject> needChangeDarkPositions = getNeedChangeDarkPositions(orgIds, noMainDutyPositionIdDynMap, orgPositionsFromMemory);
        // getNeedChangeDarkPositions returns null when there are no org ids, so this check covers
        // both null and an empty list.
        if(!CollectionUtils.isEmpty(needChangeDarkPositions)) {
            //修改假岗
            updateDarkPosition(needChangeDarkPositions);
        }
        // One entry per isleader flip: positionId is the boid, effdt the position's bsed, and
        // isleader false for demoted and true for promoted positions. The list is sent even when
        // it is empty.
        List<Map<String, Object>> params = new ArrayList<>(noMainDutyPositions.size()+mainDutyPositions.size());
        if(!noMainDutyPositions.isEmpty()) {
            for(DynamicObject noMainDutyPosition : noMainDutyPositions) {
                Map<String, Object> param = new HashMap<>(16);
                param.put("positionId", noMainDutyPosition.getLong("boid"));
                param.put("effdt", noMainDutyPosition.getDate("bsed"));
                param.put("isleader", false);
                params.add(param);
            }
        }
        if(!mainDutyPositions.isEmpty()) {
            for(DynamicObject mainDutyPosition : mainDutyPositions) {
                Map<String, Object> param = new HashMap<>(16);
                param.put("positionId", mainDutyPosition.getLong("boid"));
                param.put("effdt", mainDutyPosition.getDate("bsed"));
                param.put("isleader", true);
                params.add(param);
            }
        }
        LOGGER.info("invoke mservice setChargePersonByPosition and params is {}", params);
        try {
            // Remote call to setChargePersonByPosition in the hrpi application. Any exception is
            // caught and only a fixed message is logged, so a failure here is not propagated to
            // the caller.
            HRMServiceHelper.invokeHRMPService(
                    "hrpi",
                    "IHRPIChargeService",
                    "setChargePersonByPosition",
                    new Object[]{params});
        } catch (Exception e) {
            LOGGER.info( "setChargePersonByPosition_error");
        }
    }

    /**
     * Records only isleader changes. If the stored and current values differ, a current "2" puts
     * the position in the demoted list and a current "1" puts it in the promoted list; any other
     * current value is ignored. For example, stored "1" and current "2" adds the position to
     * noMainDutyPositions.
     */
    private void judgeIsLeader(List<DynamicObject> noMainDutyPositions, List<DynamicObject> mainDutyPositions, Map.Entry<Long, DynamicObject> positionIdDyn, DynamicObject prePositionIdDynFromDB) {
        String isLeaderDB = prePositionIdDynFromDB.getString("isleader");
        String isLeader = positionIdDyn.getValue().getString("isleader");
        if(!isLeaderDB.equals(isLeader)) {
            if(isLeader.equals("2")) {
                noMainDutyPositions.add(positionIdDyn.getValue());
            } else if(isLeader.equals("1")) {
                mainDutyPositions.add(positionIdDyn.getValue());
            }
        }
    }

    /**
     * Re-points the given dark positions using only database main posts of orgIds. A main dark
     * position (isleader "1") is matched against main posts in the org of its current parent,
     * found through mainDutyPosition by parent.id; any other dark position is matched against its
     * own org. Returns before touching darkPositions when orgIds is null or empty.
     */
    @Override
    public void clearDarkPositionRelation(Set<Long> orgIds, Map<Long, DynamicObject> mainDutyPosition, List<DynamicObject> darkPositions) {
        if (orgIds == null || orgIds.isEmpty()) {
            //判断传入数据有无数据
            return;
        }
        // Passing null for memory makes getOrgUnderMainDutyPositions return the database map as
        // is, or an empty map.
        Map<Long, List<DynamicObject>> orgUnderMainDutyPositionMap = getOrgUnderMainDutyPositions(orgIds, null);

        List<DynamicObject> result = new ArrayList<>(10);
        for (DynamicObject darkPosition : darkPositions) {
            List<DynamicObject> orgUnderMainDutyPositions = new ArrayList<>(10);
            //判断该假岗是否是主岗
            if ("1".equals(darkPosition.getString("isleader"))) {
                Long darkPositionParentId = darkPosition.getLong("parent.id");
                DynamicObject darkPositionParent = mainDutyPosition.get(darkPositionParentId);
                if (darkPositionParent != null) {
                    // If the parent is not in mainDutyPosition, the list stays the empty one
                    // created above, which counts as no unique main post.
                    orgUnderMainDutyPositions = orgUnderMainDutyPositionMap.get(darkPositionParent.getLong("adminorg.id"));
                }
            } else {
                orgUnderMainDutyPositions = orgUnderMainDutyPositionMap.get(darkPosition.getLong("adminorg.id"));

            }
            // bsed is reset to now before the parent decision, so a position whose parent ends up
            // cleared is still saved with a new effective date.
            darkPosition.set("bsed",new Date());
            // Example: with main posts A and B in the org, the list size is 2 and the parent is
            // cleared; the position still reaches result through addAll below.
            if (CollectionUtils.isEmpty(orgUnderMainDutyPositions) || orgUnderMainDutyPositions.size()!=1) {
                //无唯一主岗时不指向任何第一责任人
                darkPosition.set("parent",null);
                continue;
            }
            //直接进行指向设置即可
            darkPosition.set("parent", orgUnderMainDutyPositions.get(0));
            // parent, parent.id and parent_id are all set to the same main post, the last two to
            // its boid; the same three assignments are used wherever this class sets a parent.
            darkPosition.set("parent.id", orgUnderMainDutyPositions.get(0).getLong("boid"));
            darkPosition.set("parent_id", orgUnderMainDutyPositions.get(0).getLong("boid"));
        }
        // Putting the given positions into result first matters: handleDiscreteDarkPos skips
        // database copies whose id is already in result, so these edited objects are saved instead
        // of stale copies.
        result.addAll(darkPositions);
        //更新其他存在多余指向的假岗
        handleDiscreteDarkPos(result, null, new ArrayList<>(orgIds), orgUnderMainDutyPositionMap);
        // 处理下级行政组织的主岗
        handleSubOrgMainDutyPos(orgIds, orgUnderMainDutyPositionMap, null, result);
        //更新完成的数据存入数据库
        updateDarkPosition(result);
    }

    /**
     * 修复存在多余指向的假岗数据
     *
     * @param orgIds
     */
    @Override
    public void fixDarkPositionRelation(Set<Long> orgIds) {
        // Repairs parents for the given orgs from database state only; a null or empty set does
        // nothing.
        if (orgIds == null || orgIds.isEmpty()) {
            //判断传入数据有无数据
            return;
        }
        // result starts empty, so in each org with exactly one main post every other dark position
        // is re-pointed to it, and sub-org main dark positions are re-pointed to their parent
        // org's single main post; orgs with zero or several main posts are left untouched.
        Map<Long, List<DynamicObject>> orgUnderMainDutyPositionMap = getOrgUnderMainDutyPositions(orgIds, null);
        List<DynamicObject> result = new ArrayList<>(10);
        //更新其他存在多余指向的假岗
        handleDiscreteDarkPos(result, null, new ArrayList<>(orgIds), orgUnderMainDutyPositionMap);
        // 处理下级行政组织的主岗
        handleSubOrgMainDutyPos(orgIds, orgUnderMainDutyPositionMap, null, result);
        //更新完成的数据存入数据库
        updateDarkPosition(result);
    }

    /**
     * 岗位对应的行政组织id集合
     *
     * @param pos
     * @return
     */
    private Set<Long> getPositionAdminOrgIds(List<DynamicObject> pos) {
        // Returns null for no positions; getNeedChangeDarkPositions treats a null set like an
        // empty one and returns null.
        if (CollectionUtils.isEmpty(pos)) {
            return null;
        }
        //行政组织id
        return pos.stream().map(dynamicObject -> dynamicObject.getLong("adminorg.id")).collect(Collectors.toSet());
    }

    /**
     * 主岗转副岗的岗位
     *
     * @param noMainDutyPositions
     * @return
     */
    private Map<Long, DynamicObject> getNoMainDutyPositionIds(List<DynamicObject> noMainDutyPositions) {
        if (CollectionUtils.isEmpty(noMainDutyPositions)) {
            return null;
        }
        // Keyed by boid because getNeedChangeDarkPositions queries dark positions by these boids
        // and matches them back through parent.id.
        return noMainDutyPositions.stream().collect(Collectors.toMap(position -> position.getLong("boid"), position -> position));
    }

    /**
     * 按行政组织分组内存中的岗位，方便后续获取对应主岗信息
     *
     * @param positions
     * @return
     */
    private Map<Long, List<DynamicObject>> getOrgIdToPositions(List<DynamicObject> positions) {
        // Groups all given positions by adminorg.id, not just main posts; getOrgMainDutyPositions
        // later keeps only isleader "1" from each group. Returns null for an empty list, which
        // getOrgUnderMainDutyPositions handles like an empty map.
        if (CollectionUtils.isEmpty(positions)) {
            return null;
        }
        Map<Long, List<DynamicObject>> orgPositionsFromMemory = new HashMap<>();
        for (DynamicObject position : positions) {
            List<DynamicObject> mainDutyPositions = orgPositionsFromMemory.computeIfAbsent(position.getLong("adminorg.id"), k -> new ArrayList<>());
            mainDutyPositions.add(position);
        }
        return orgPositionsFromMemory;
    }

    /**
     * 获取需要修改上级的假岗
     *
     * @param orgIds
     * @param noMainDutyPositionIdDynMap
     * @param orgPositionsFromMemory
     * @return
     */
    private List<DynamicObject> getNeedChangeDarkPositions(Set<Long> orgIds, Map<Long, DynamicObject> noMainDutyPositionIdDynMap, Map<Long, List<DynamicObject>> orgPositionsFromMemory) {
        // Returns null when there are no org ids. Otherwise result is built in three steps. First,
        // dark positions that pointed at demoted positions are re-pointed or cleared. Next, other
        // dark positions of the orgs are re-pointed. Last, sub-org main dark positions are
        // re-pointed.
        if (orgIds != null && !orgIds.isEmpty()) {
            // Main posts here include in-memory positions when orgPositionsFromMemory is
            // non-empty, so a position promoted in memory already counts as a main post of its
            // org.
            Map<Long, List<DynamicObject>> orgUnderMainDutyPositionMap = getOrgUnderMainDutyPositions(orgIds, orgPositionsFromMemory);
            List<DynamicObject> result = new ArrayList<>(10);
            if (noMainDutyPositionIdDynMap != null && noMainDutyPositionIdDynMap.size() != 0) {
                //修改主岗变副岗时，获取有指向的假岗
                List<DynamicObject> darkPositions = PositionQueryRepository.getInstance().queryDarkPositionByPositionBoIds(new ArrayList<>(noMainDutyPositionIdDynMap.keySet()));
                // Each dark position found here is handled as in clearDarkPositionRelation, except
                // that a main dark position uses the admin org of the parent object it carries
                // rather than a lookup by parent.id.
                for (DynamicObject darkPosition : darkPositions) {
                    List<DynamicObject> orgUnderMainDutyPositions = new ArrayList<>(10);
                    if ("1".equals(darkPosition.getString("isleader"))) {
                        DynamicObject parentPos = darkPosition.getDynamicObject("parent");
                        if (parentPos != null) {
                            orgUnderMainDutyPositions = orgUnderMainDutyPositionMap.get(parentPos.getLong("adminorg.id"));
                        }
                    } else {
                        orgUnderMainDutyPositions = orgUnderMainDutyPositionMap.get(darkPosition.getLong("adminorg.id"));

                    }
                    // If the former parent is one of the demoted positions, bsed is first raised
                    // to that position's bsed when it is later, before the parent is cleared or
                    // replaced.
                    DynamicObject noMainDutyPosition = noMainDutyPositionIdDynMap.get(darkPosition.getLong("parent.id"));
                    if (noMainDutyPosition != null) {
                        //取原岗信息和内存中岗位信息的生效日期进行比较,选择其中大值
                        compareDateAndSet(darkPosition, noMainDutyPosition);
                    }
                    // Cleared positions stay in darkPositions and still reach result through
                    // addAll below.
                    if (CollectionUtils.isEmpty(orgUnderMainDutyPositions) || orgUnderMainDutyPositions.size()!=1) {
                        //无唯一主岗时不指向任何第一责任人
                        darkPosition.set("parent",null);
                        continue;
                    }
                    darkPosition.set("parent", orgUnderMainDutyPositions.get(0));
                    darkPosition.set("parent.id", orgUnderMainDutyPositions.get(0).getLong("boid"));
                    darkPosition.set("parent_id", orgUnderMainDutyPositions.get(0).getLong("boid"));
                }
                result.addAll(darkPositions);
            }
            //修改其他存在多余指向的假岗
            handleDiscreteDarkPos(result, null, new ArrayList<>(orgIds), orgUnderMainDutyPositionMap);
            // 处理下级行政组织的主岗
            handleSubOrgMainDutyPos(orgIds, orgUnderMainDutyPositionMap, null, result);
            return result;
        }
        return null;
    }

    /**
     * 更新其他存在多余指向的假岗，方法：有1个主岗的行政组织下的假岗强制更新上级到该主岗
     *
     * @param result
     * @param discreteDarkPositionsInMemory
     * @param orgIds
     * @param orgUnderMainDutyPositionMap
     */
    private void handleDiscreteDarkPos(List<DynamicObject> result, List<DynamicObject> discreteDarkPositionsInMemory, List<Long> orgIds, Map<Long, List<DynamicObject>> orgUnderMainDutyPositionMap) {
        // Reads all dark positions of orgIds from the database, grouped by admin org. For each org
        // in orgUnderMainDutyPositionMap, database positions are re-pointed and appended when the
        // org has exactly one main post. Every in-memory position of that org is appended too,
        // re-pointed only in that same case.
        Map<Long, List<DynamicObject>> orgIdToDarkPositionMap = PositionQueryRepository.getInstance().queryDarkPositionByAdminOrgBoId(orgIds);
        Map<Long, List<DynamicObject>> orgIdToDiscreteDarkPositionMap = new HashMap<>(16);
        Set<Long> resultIds = result.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toSet());
        if (discreteDarkPositionsInMemory != null && !discreteDarkPositionsInMemory.isEmpty()) {
            // In-memory positions are grouped by adminorg.id so each org's list is handled
            // together with that org's database positions.
            orgIdToDiscreteDarkPositionMap = discreteDarkPositionsInMemory.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("adminorg.id")));
        }

        // Only orgs that are keys of orgUnderMainDutyPositionMap are visited here. In-memory
        // positions of any other org are added to result after this loop, their parent unchanged.
        for (Map.Entry<Long, List<DynamicObject>> entry : orgUnderMainDutyPositionMap.entrySet()) {
            Long orgId = entry.getKey();
            List<DynamicObject> mainDutyPositions = entry.getValue();
            // Ids of the org's main posts; a dark position that is itself a main post of the org
            // is not re-pointed to itself.
            Map<Long, Long> mainDutyPositionIdMap = Maps.newHashMapWithExpectedSize(16);
            if (!CollectionUtils.isEmpty(mainDutyPositions)) {
                mainDutyPositionIdMap = mainDutyPositions.stream().collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("id")));
            }
            List<DynamicObject> orgIdToDarkPositions = orgIdToDarkPositionMap.get(orgId);
            List<DynamicObject> orgIdToDiscreteDarkPositions = orgIdToDiscreteDarkPositionMap.get(orgId);
            Map<Long, Long> orgIdToDiscreteDarkPositionIdMap = Maps.newHashMapWithExpectedSize(16);
            if (!CollectionUtils.isEmpty(orgIdToDiscreteDarkPositions)) {
                orgIdToDiscreteDarkPositionIdMap = orgIdToDiscreteDarkPositions.stream().collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("id")));
            }
            if (!CollectionUtils.isEmpty(orgIdToDarkPositions)) {
                //有主岗，且主岗只有一个{1. 假岗之间的链式关系 2. 处理该主岗的假岗上级关系}
                for (DynamicObject darkPosition : orgIdToDarkPositions) {
                    // Main posts of the org are skipped, and so are positions passed in memory or
                    // already in result. Those are saved with their edited state, so the stale
                    // database copy is not saved as well.
                    if (!mainDutyPositionIdMap.containsKey(darkPosition.getLong("id")) && !orgIdToDiscreteDarkPositionIdMap.containsKey(darkPosition.getLong("id"))
                            && !resultIds.contains(darkPosition.getLong("id"))) {
                        // Database positions are changed and appended only in the single-main-post
                        // case. Example: org 100 with main posts [A] re-points its remaining dark
                        // positions to A; with [A, B], nothing from the database is appended for
                        // that org.
                        if (!CollectionUtils.isEmpty(mainDutyPositions) && mainDutyPositions.size() == 1) {
                            //取原岗与内存中岗位的生效日期比较，选择其中大值
                            compareDateAndSet(darkPosition, mainDutyPositions.get(0));
                            darkPosition.set("parent", mainDutyPositions.get(0));
                            darkPosition.set("parent.id", mainDutyPositions.get(0).getLong("boid"));
                            darkPosition.set("parent_id", mainDutyPositions.get(0).getLong("boid"));
                            result.add(darkPosition);
                        }
                    }
                }
            }
            if (!CollectionUtils.isEmpty(orgIdToDiscreteDarkPositions)) {
                //有唯一主岗时统一指向该主岗，否则保持指向为空
                for (DynamicObject darkPosition : orgIdToDiscreteDarkPositions) {
                    if (!CollectionUtils.isEmpty(mainDutyPositions) && mainDutyPositions.size() == 1) {
                        compareDateAndSet(darkPosition, mainDutyPositions.get(0));
                        darkPosition.set("parent", mainDutyPositions.get(0));
                        darkPosition.set("parent.id", mainDutyPositions.get(0).getLong("boid"));
                        darkPosition.set("parent_id", mainDutyPositions.get(0).getLong("boid"));
                    }
                    // Appended whether or not it was re-pointed, so an in-memory position in an
                    // org without a single main post is saved with whatever parent its caller
                    // left.
                    result.add(darkPosition);
                }
            }
        }
        for (Map.Entry<Long, List<DynamicObject>> entry : orgIdToDiscreteDarkPositionMap.entrySet()) {
            if (!orgUnderMainDutyPositionMap.containsKey(entry.getKey())) {
                result.addAll(entry.getValue());
            }
        }
    }

    /**
     * 更新其他存在多余指向的假岗，方法：有1个主岗的行政组织下的假岗强制更新上级到该主岗
     * 入参中只有1条主岗信息
     *
     * @param result
     * @param orgIds
     * @param mainDutyPositions
     */
    private void handleDiscreteDarkPosV2(List<DynamicObject> result, List<Long> orgIds, List<DynamicObject> mainDutyPositions) {
        // 依据组织id查询存在的假岗
        Map<Long, List<DynamicObject>> orgIdToDarkPositionMap = PositionQueryRepository.getInstance().queryDarkPositionByAdminOrgBoId(orgIds);
        // 处理该主岗的假岗上级关系
        for (Map.Entry<Long, List<DynamicObject>> orgDarkPositions : orgIdToDarkPositionMap.entrySet()) {
            // Every other dark position of the org is pointed at the first entry.
            // mainDutyPositions must hold at least one element, otherwise get(0) throws.
            for (DynamicObject orgDarkPosition : orgDarkPositions.getValue()) {
                // Unlike handleDiscreteDarkPos, there is no count check and no skip of positions
                // already in result; only a position with the same boid as the first entry is
                // excluded. Each remaining dark position gets the later bsed and is appended.
                if (mainDutyPositions.get(0).getLong("boid") == orgDarkPosition.getLong("boid")) {
                    continue;
                }
                compareDateAndSet(orgDarkPosition, mainDutyPositions.get(0));
                orgDarkPosition.set("parent", mainDutyPositions.get(0));
                orgDarkPosition.set("parent.id", mainDutyPositions.get(0).getLong("boid"));
                orgDarkPosition.set("parent_id", mainDutyPositions.get(0).getLong("boid"));
                result.add(orgDarkPosition);
            }
        }
    }

    /**
     * 处理下级行政组织的主岗
     *
     * @param orgIds
     * @param orgUnderMainDutyPositionMap
     * @param subMainDutyDarkPositionsInMemory
     * @param result
     */
    private void handleSubOrgMainDutyPos(Set<Long> orgIds, Map<Long, List<DynamicObject>> orgUnderMainDutyPositionMap, DynamicObject[] subMainDutyDarkPositionsInMemory, List<DynamicObject> result) {
        // Finds direct child orgs (level 1) of orgIds as of now, maps each child to its parent
        // org, then loads main dark positions of those children. Each is re-pointed to its parent
        // org's main post only when that org has exactly one.
        List<Map<String, Long>> subOrgList = MserviceQueryRepository.getInstance().querySubOrgBylevel(new ArrayList<>(orgIds), new Date(), 1);
        Map<Long, Long> subOrgToOrgMap = subOrgList.stream().collect(Collectors.toMap(subOrg -> subOrg.get("orgId"), subOrg -> subOrg.get("parentOrgId")));
        Map<Long, List<DynamicObject>> suborgToMainDutyDarkPositionMap = PositionQueryRepository.getInstance().queryMainDutyDarkPositionByAdminOrgBoId(subOrgToOrgMap.keySet(), true);

        // In-memory sub-org main dark positions are always added to result. Database ones are
        // added only when re-pointed, that is, only when the parent org has exactly one main post,
        // and not when already in result (the edited copy is saved, not the stale one).
        if (subMainDutyDarkPositionsInMemory != null) {
            for (DynamicObject subMainDutyDarkPosition : subMainDutyDarkPositionsInMemory) {
                Long parentOrgId = subOrgToOrgMap.get(subMainDutyDarkPosition.getLong("adminorg.id"));
                List<DynamicObject> mainDutyPositions = orgUnderMainDutyPositionMap.get(parentOrgId);
                if (!CollectionUtils.isEmpty(mainDutyPositions) && mainDutyPositions.size() == 1) {
                    compareDateAndSet(subMainDutyDarkPosition, mainDutyPositions.get(0));
                    subMainDutyDarkPosition.set("parent", mainDutyPositions.get(0));
                    subMainDutyDarkPosition.set("parent.id", mainDutyPositions.get(0).getLong("boid"));
                    subMainDutyDarkPosition.set("parent_id", mainDutyPositions.get(0).getLong("boid"));
                }
                result.add(subMainDutyDarkPosition);
            }
        }

        // Also includes everything callers put into result before this call, such as positions
        // appended by handleDiscreteDarkPos.
        Set<Long> resultIds = result.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toSet());
        for (Map.Entry<Long, List<DynamicObject>> suborgMainDutyDarkPositions : suborgToMainDutyDarkPositionMap.entrySet()) {
            Long parentOrgId = subOrgToOrgMap.get(suborgMainDutyDarkPositions.getKey());
            List<DynamicObject> mainDutyPositions = orgUnderMainDutyPositionMap.get(parentOrgId);
            // Example: a child org whose parent has main posts [M] has all its main dark positions
            // pointed at M; if the parent has none or two, those database positions are neither
            // changed nor appended.
            if (!CollectionUtils.isEmpty(mainDutyPositions) && mainDutyPositions.size() == 1) {
                for (DynamicObject suborgMainDutyDarkPosition : suborgMainDutyDarkPositions.getValue()) {
                    if (resultIds.contains(suborgMainDutyDarkPosition.getLong("id"))) {
                        continue;
                    }
                    compareDateAndSet(suborgMainDutyDarkPosition, mainDutyPositions.get(0));
                    suborgMainDutyDarkPosition.set("parent", mainDutyPositions.get(0));
                    suborgMainDutyDarkPosition.set("parent.id", mainDutyPositions.get(0).getLong("boid"));
                    suborgMainDutyDarkPosition.set("parent_id", mainDutyPositions.get(0).getLong("boid"));
                    result.add(suborgMainDutyDarkPosition);
                }
            }
        }
    }

    /**
     * 处理下级行政组织的主岗
     * 入参中只有1条主岗信息
     *
     * @param orgIds
     * @param mainDutyPositions
     * @param result
     */
    private void handleSubOrgMainDutyPosV2(Set<Long> orgIds, List<DynamicObject> mainDutyPositions, List<DynamicObject> result) {
        // V2 counterpart for a single new main post. Every main dark position of a direct child
        // org is pointed at the first entry of mainDutyPositions without the exactly-one check,
        // except one with the same boid. An empty mainDutyPositions throws on get(0) as soon as a
        // child org has a main dark position.
        List<Map<String, Long>> subOrgList = MserviceQueryRepository.getInstance().querySubOrgBylevel(new ArrayList<>(orgIds), new Date(), 1);
        Map<Long, Long> subOrgToOrgMap = subOrgList.stream().collect(Collectors.toMap(subOrg -> subOrg.get("orgId"), subOrg -> subOrg.get("parentOrgId")));
        Map<Long, List<DynamicObject>> suborgToMainDutyDarkPositionMap = PositionQueryRepository.getInstance().queryMainDutyDarkPositionByAdminOrgBoId(subOrgToOrgMap.keySet(), true);
        for (Map.Entry<Long, List<DynamicObject>> suborgMainDutyDarkPositions : suborgToMainDutyDarkPositionMap.entrySet()) {
            for (DynamicObject suborgMainDutyDarkPosition : suborgMainDutyDarkPositions.getValue()) {
                if (mainDutyPositions.get(0).getLong("boid") != suborgMainDutyDarkPosition.getLong("boid")) {
                    compareDateAndSet(suborgMainDutyDarkPosition, mainDutyPositions.get(0));
                    suborgMainDutyDarkPosition.set("parent", mainDutyPositions.get(0));
                    suborgMainDutyDarkPosition.set("parent.id", mainDutyPositions.get(0).getLong("boid"));
                    suborgMainDutyDarkPosition.set("parent_id", mainDutyPositions.get(0).getLong("boid"));
                    result.add(suborgMainDutyDarkPosition);
                }
            }
        }
    }

    /**
     * 比较生效日期对targetPosition进行赋值
     *
     * @param targetPosition 目标对象
     * @param originPosition 来源对象
     */
    private void compareDateAndSet(DynamicObject targetPosition, DynamicObject originPosition) {
        //原岗生效日期
        Date originPositionBsed = originPosition.getDate("bsed");
        //目标岗生效日期
        Date targetPositionBsed = targetPosition.getDate("bsed");
        //取大值
        Date besd = originPositionBsed.after(targetPositionBsed) ? originPositionBsed : targetPositionBsed;
        // Keeps the later date: if originPosition's bsed is after the target's, the target takes
        // it; equal or earlier leaves the target unchanged. Both bsed values must be non-null,
        // since the origin date is dereferenced and Date.after throws NullPointerException on a
        // null argument.
        targetPosition.set("bsed", besd);
    }


    /**
     * 行政组织对应的主岗信息
     *
     * @param orgIds
     * @param orgPositionsFromMemory
     * @return
     */
    private Map<Long, List<DynamicObject>> getOrgUnderMainDutyPositions(Set<Long> orgIds, Map<Long, List<DynamicObject>> orgPositionsFromMemory) {
        // Returns a new mutable map for empty input, because several callers put new org entries
        // into the result.
        if (orgIds == null || orgIds.isEmpty()) {
            return new HashMap<>(16);
        }
        Map<Long, List<DynamicObject>> orgUnderMainDutyPositions = Maps.newHashMapWithExpectedSize(orgIds.size());
        // Database main posts per org; this query runs whether or not a memory map is given.
        Map<Long, List<DynamicObject>> orgMainDutyPositionsFromDB = PositionQueryRepository.getInstance().queryMainDutyPositionByAdminOrgBoId(orgIds);
        //获取行政组织下的主岗
        if (orgPositionsFromMemory == null || orgPositionsFromMemory.isEmpty()) {
            if (CollectionUtils.isEmpty(orgMainDutyPositionsFromDB)) {
                return new HashMap<>(16);
            }
            // Without memory, the repository's map is returned as is, so list edits by callers
            // (adding a promoted position, removing a disabled one) act on that map's lists.
            return orgMainDutyPositionsFromDB;
        }
        //同时获取内存中对应的主岗
        for (Long orgId : orgIds) {
            // Each org is merged separately and left out of the result when it ends up with no
            // main posts, so callers get null from get for it.
            List<DynamicObject> positionsFromMemory = orgPositionsFromMemory.get(orgId);
            List<DynamicObject> mainDutyPositionsFromDB = orgMainDutyPositionsFromDB.get(orgId);
            List<DynamicObject> orgMainDutyPositions = getOrgMainDutyPositions(positionsFromMemory, mainDutyPositionsFromDB);
            if (!CollectionUtils.isEmpty(orgMainDutyPositions)) {
                orgUnderMainDutyPositions.put(orgId, orgMainDutyPositions);
            }
        }
        return orgUnderMainDutyPositions;
    }

    /**
     * 获取该行政组织对应的主岗
     *
     * @param positionsFromMemory
     * @param mainDutyPositionsFromDB
     * @return
     */
    private List<DynamicObject> getOrgMainDutyPositions(List<DynamicObject> positionsFromMemory, List<DynamicObject> mainDutyPositionsFromDB) {
        // Merges by boid with memory winning: database main posts are indexed by boid, then
        // in-memory positions with isleader "1" replace or add entries. Example: database [A(boid
        // 1), B(boid 2)] and memory [A'(boid 1, "1"), C(boid 3, "2")] give A' and B. C is not a
        // main post and adds nothing, and a memory position marked "2" does not remove a database
        // entry with the same boid. The result order follows HashMap and is unspecified.
        if (CollectionUtils.isEmpty(positionsFromMemory)) {
            return mainDutyPositionsFromDB;
        }
        if (CollectionUtils.isEmpty(mainDutyPositionsFromDB)) {
            return positionsFromMemory.stream()
                    .filter(position -> "1".equals(position.getString("isleader")))
                    .collect(Collectors.toList());
        }
        Map<Long, DynamicObject> boIdToPosMap = new HashMap<>(mainDutyPositionsFromDB.size());
        for (DynamicObject mainDutyPosition : mainDutyPositionsFromDB) {
            boIdToPosMap.put(mainDutyPosition.getLong("boid"), mainDutyPosition);
        }
        for (DynamicObject memoryPos : positionsFromMemory) {
            if ("1".equals(memoryPos.getString("isleader"))) {
                boIdToPosMap.put(memoryPos.getLong("boid"), memoryPos);
            }
        }
        return new ArrayList<>(boIdToPosMap.values());
    }


    /**
     * 修改假岗状态
     *
     * @param darkPositions
     * @param enable
     */

    private void changeEnableStatus(List<DynamicObject> darkPositions, String enable) {
        // Shared by enable and disable. Positions are split into main ("1") and non-main ("2")
        // dark positions, and every position contributes its admin org id. Main posts per org come
        // from the database only, because an empty memory map is passed. Any enable value other
        // than "enable" or "disable" leaves result empty, and updateDarkPosition then returns at
        // once.
        if (CollectionUtils.isEmpty(darkPositions)) {
            return;
        }
        List<DynamicObject> result = new ArrayList<>();
        Date now = new Date();
        //主岗
        List<DynamicObject> mianDutyDarkPositions = new ArrayList<>(darkPositions.size());
        List<DynamicObject> noDutyDarkPositions = new ArrayList<>(darkPositions.size());

        List<Long> orgIds = new ArrayList<>(darkPositions.size());
        List<Long> mainDutyOrgIds = new ArrayList<>(darkPositions.size());
        List<Long> mainDutyPosIds = new ArrayList<>(darkPositions.size());
        for (DynamicObject darkPosition : darkPositions) {
            if ("1".equals(darkPosition.getString("isleader"))) {
                mianDutyDarkPositions.add(darkPosition);
                mainDutyPosIds.add(darkPosition.getLong("id"));
                mainDutyOrgIds.add(darkPosition.getLong("adminorg.id"));
            } else if ("2".equals(darkPosition.getString("isleader"))) {
                noDutyDarkPositions.add(darkPosition);
            }
            orgIds.add(darkPosition.getLong("adminorg.id"));
        }

        Map<Long, List<DynamicObject>> orgUnderMainDutyPositionMap = getOrgUnderMainDutyPositions(new HashSet<>(orgIds), Maps.newHashMapWithExpectedSize(8));
        // Enable: newly enabled main dark positions are first added to their org's main post list,
        // so the rest of the org is re-pointed to them when they are its only main post.
        if ("enable".equals(enable)) {
            //启用
            for (DynamicObject mianDutyDarkPosition : mianDutyDarkPositions) {
                //把主岗假岗加入主岗列表中
                List<DynamicObject> orgUnderMainDutyPositions = orgUnderMainDutyPositionMap.get(mianDutyDarkPosition.getLong("adminorg.id"));
                if (orgUnderMainDutyPositions == null) {
                    orgUnderMainDutyPositions = new ArrayList<>(10);
                    orgUnderMainDutyPositions.add(mianDutyDarkPosition);
                    orgUnderMainDutyPositionMap.put(mianDutyDarkPosition.getLong("adminorg.id"), orgUnderMainDutyPositions);
                    continue;
                }
                orgUnderMainDutyPositions.add(mianDutyDarkPosition);
            }

            // Parent orgs are looked up only for orgs of enabled main dark positions, because only
            // those point to the parent org's single main post; non-main ones point within their
            // own org.
            Map<Long, Long> orgToParentOrgMap = new HashMap<>(mainDutyOrgIds.size());
            Map<String, Map<String, Object>> adminOrgStructMap = HaosMServiceHelper.haosAdminOrgStructQuery(mainDutyOrgIds, new Date(), false);
            for (Map.Entry<String, Map<String, Object>> adminOrgStruct : adminOrgStructMap.entrySet()) {
                Map<String, Object> adminOrgStructValue = adminOrgStruct.getValue();
                orgToParentOrgMap.put((Long) adminOrgStructValue.get("boid"), (Long) adminOrgStructValue.get("parentorg"));
            }
            Map<Long, List<DynamicObject>> parentOrgUnderMainDutyPositionMap = getOrgUnderMainDutyPositions(new HashSet<>(orgToParentOrgMap.values()), Maps.newHashMapWithExpectedSize(8));

            for (DynamicObject mianDutyDarkPosition : mianDutyDarkPositions) {
                //修改属性
                mianDutyDarkPosition.set("changetype", 1020L);
                mianDutyDarkPosition.set("enable", "1");
                // enabler is the current user from RequestContext; enabledate and bsed share the
                // single now taken at the start, and bsed may still move later through
                // compareDateAndSet.
                mianDutyDarkPosition.set("enabler", RequestContext.get().getCurrUserId());
                mianDutyDarkPosition.set("enabledate", now);
                mianDutyDarkPosition.set("bsed", now);
                List<DynamicObject> parentOrgUnderMainDutyPositions = parentOrgUnderMainDutyPositionMap.get(orgToParentOrgMap.get(mianDutyDarkPosition.getLong("adminorg.id")));
                // Without a single main post in the parent org the parent is not touched, so an
                // enabled main dark position keeps whatever parent it was loaded with.
                if (!CollectionUtils.isEmpty(parentOrgUnderMainDutyPositions) && parentOrgUnderMainDutyPositions.size() == 1) {
                    //恢复时，直接进行指向设置即可
                    //取原岗和内存中的生效日期比较，取大值
                    compareDateAndSet(mianDutyDarkPosition, parentOrgUnderMainDutyPositions.get(0));
                    mianDutyDarkPosition.set("parent", parentOrgUnderMainDutyPositions.get(0));
                    mianDutyDarkPosition.set("parent.id", parentOrgUnderMainDutyPositions.get(0).getLong("boid"));
                    mianDutyDarkPosition.set("parent_id", parentOrgUnderMainDutyPositions.get(0).getLong("boid"));
                }
                // Every enabled main dark position is appended, re-pointed or not.
                result.add(mianDutyDarkPosition);
            }
            // Non-main dark positions get their new state here but are not added to result.
            // handleDiscreteDarkPos adds them through its in-memory list.
            for (DynamicObject darkPosition : noDutyDarkPositions) {
                //修改属性
                darkPosition.set("changetype", 1020L);
                darkPosition.set("enable", "1");
                darkPosition.set("enabler", RequestContext.get().getCurrUserId());
                darkPosition.set("enabledate", now);
                darkPosition.set("bsed", now);
            }
            //修改其他存在多余指向的假岗
            handleDiscreteDarkPos(result, noDutyDarkPositions, orgIds, orgUnderMainDutyPositionMap);
            // 处理下级行政组织的主岗
            handleSubOrgMainDutyPos(new HashSet<>(orgIds), orgUnderMainDutyPositionMap, null, result);

        } else if ("disable".equals(enable)) {
            // Disable: every given position gets enable "0", the current user as disabler,
            // disabledate and bsed set to now and parent cleared, and is appended; positions with
            // isleader other than "1" or "2" are included here too.
            for (DynamicObject darkPosition : darkPositions) {
                //修改属性
                darkPosition.set("changetype", 1020L);
                darkPosition.set("enable", "0");
                darkPosition.set("disabler", RequestContext.get().getCurrUserId());
                darkPosition.set("disabledate", now);
                darkPosition.set("bsed", now);
                darkPosition.set("parent", null);
                result.add(darkPosition);
            }

            // Disabled main dark positions are removed by id from their org's list so they cannot
            // be chosen as a parent. Example: an org with main posts [X, D] loses D and keeps only
            // X, so its dark positions are re-pointed to X. If D was the only one, the org keeps
            // an empty list and nothing is re-pointed.
            for (DynamicObject mianDutyDarkPosition : mianDutyDarkPositions) {
                //从对应组织的主岗列表中移除此次禁用的主岗假岗
                List<DynamicObject> orgUnderMainDutyPositions = orgUnderMainDutyPositionMap.get(mianDutyDarkPosition.getLong("adminorg.id"));
                if (!CollectionUtils.isEmpty(orgUnderMainDutyPositions)) {
                    Iterator<DynamicObject> iterator = orgUnderMainDutyPositions.iterator();
                    while (iterator.hasNext()) {
                        DynamicObject orgUnderMainDutyPosition = iterator.next();
                        if (orgUnderMainDutyPosition.getLong("id") == mianDutyDarkPosition.getLong("id")) {
                            iterator.remove();
                        }
                    }
                }
            }
            //禁用主岗假岗后，下级假岗进行处理
            DynamicObject[] subDarkPositions = PositionQueryRepository.getInstance().querySubDarkPositions(mainDutyPosIds);
            // Dark positions that reported to a disabled main post get their parent cleared and
            // bsed set to now. They then go to handleDiscreteDarkPos as in-memory positions, which
            // re-points them where their org still has one main post and appends them in either
            // case.
            for (DynamicObject subDarkPosition : subDarkPositions) {
                subDarkPosition.set("bsed", now);
                subDarkPosition.set("parent", null);
            }
            handleDiscreteDarkPos(result, Arrays.asList(subDarkPositions), orgIds, orgUnderMainDutyPositionMap);
            DynamicObject[] subMainDutyDarkPositions = PositionQueryRepository.getInstance().querySubMainDutyDarkPositions(mainDutyPosIds);
            // Main dark positions of sub-orgs that pointed at a disabled main post are likewise
            // cleared and passed to handleSubOrgMainDutyPos, which appends all of them and
            // re-points those whose parent org still has exactly one main post.
            for (DynamicObject subMainDutyDarkPosition : subMainDutyDarkPositions) {
                subMainDutyDarkPosition.set("bsed", now);
                subMainDutyDarkPosition.set("parent", null);
            }
            // 处理下级行政组织的主岗
            handleSubOrgMainDutyPos(new HashSet<>(orgIds), orgUnderMainDutyPositionMap, subMainDutyDarkPositions, result);

        }
        // Both branches persist through this single updateDarkPosition call.
        updateDarkPosition(result);
    }


    /**
     * 查询假岗岗位实体
     *
     * @param darkPositionIds
     * @return
     */
    private DynamicObject[] queryDarkPositions(List<Long> darkPositionIds) {
        // Returns null, not an empty array, for a null or empty id list; the filter methods pass
        // such input back unchanged.
        if (CollectionUtils.isEmpty(darkPositionIds)) {
            return null;
        }
        return PositionQueryRepository.getInstance().queryDarkPositionById(darkPositionIds);
    }

    /**
     * 过滤不能被禁用的岗位
     * 过滤掉enable已经为禁用的记录
     *
     * @param darkPositions
     * @return
     */
    private DynamicObject[] filterDisableDarkPositions(DynamicObject[] darkPositions) {
        if (PositionUtils.isArrayEmpty(darkPositions)) {
            return darkPositions;
        }
        // Keeps every position whose enable is not "0", so both "10" and "1" survive along with
        // any other value.
        return Arrays.stream(darkPositions)
                .filter(darkPosition ->
                        !HRStringUtils.equals("0", darkPosition.getString("enable"))
                ).toArray(DynamicObject[]::new);
    }

    /**
     * 过滤不能被启用的岗位
     * 只保留enable为禁用的假岗
     *
     * @param darkPositions
     * @return
     */
    private DynamicObject[] filterEnableDarkPositions(DynamicObject[] darkPositions) {
        if (PositionUtils.isArrayEmpty(darkPositions)) {
            return darkPositions;
        }
        // Keeps only enable "0"; the result may be empty, which enableDarkPosition treats as
        // nothing to do.
        return Arrays.stream(darkPositions)
                .filter(darkPosition ->
                        HRStringUtils.equals("0", darkPosition.getString("enable"))
                ).toArray(DynamicObject[]::new);
    }


    /**
     * For one org, recomputes the parent of its main dark positions against the single main post
     * of its parent org, inside a transaction. Each position's parent is cleared, and its bsed is
     * raised to the given date when that is later. A new parent is set only if the parent org has
     * exactly one main post. Only positions whose parent was cleared or set are saved.
     */
    @Override
    public void handleLeaderDardPositionUpReport(Long orgId, Date bsed) {
        final TXHandle txHandle = TX.required();
        try {
            // 查询此行政组织的主岗假岗
            Map<Long, List<DynamicObject>> orgToMainDutyDarkPositionMap = PositionQueryRepository.getInstance().queryMainDutyDarkPositionByAdminOrgBoId(Collections.singletonList(orgId), false);
            // A null map ends the call early; the finally block still closes the handle.
            if (orgToMainDutyDarkPositionMap == null) {
                LOGGER.info("orgToMainDutyDarkPositionMap_isEmpty");
                return;
            }
            // An org with no main dark position yields an empty list, so result stays empty and
            // updateDarkPosition returns at once.
            List<DynamicObject> mainDutyDarkPositionList = orgToMainDutyDarkPositionMap.getOrDefault(orgId, Lists.newArrayListWithExpectedSize(8));
            List<DynamicObject> result = new ArrayList<>(10);
            List<Long> orgIds = Collections.singletonList(orgId);
            //获取上级父id
            Map<Long, Long> orgToParentOrgMap = new HashMap<>(orgIds.size());
            Map<String, Map<String, Object>> adminOrgStructMap = HaosMServiceHelper.haosAdminOrgStructQuery(new ArrayList<>(orgIds), new Date(), false);
            for (Map.Entry<String, Map<String, Object>> adminOrgStruct : adminOrgStructMap.entrySet()) {
                Map<String, Object> adminOrgStructValue = adminOrgStruct.getValue();
                orgToParentOrgMap.put((Long) adminOrgStructValue.get("boid"), (Long) adminOrgStructValue.get("parentorg"));
            }
            Map<Long, List<DynamicObject>> parentOrgUnderMainDutyPositionMap = getOrgUnderMainDutyPositions(new HashSet<>(orgToParentOrgMap.values()), Maps.newHashMapWithExpectedSize(8));
            for (DynamicObject mianDutyDarkPosition : mainDutyDarkPositionList) {
                // 增加标志位，只有改动了上级的假岗才保存
                boolean change = false;
                // Example: a position with parent P whose parent org has main posts [M1, M2] is
                // saved with no parent. A position with no parent whose parent org has no main
                // post is not saved, even if its bsed is raised on the next line.
                if (mianDutyDarkPosition.getDynamicObject("parent") != null) {
                    mianDutyDarkPosition.set("parent", null);
                    change = true;
                }
                if (bsed.after(mianDutyDarkPosition.getDate("bsed"))) {
                    mianDutyDarkPosition.set("bsed", bsed);
                }
                List<DynamicObject> parentOrgUnderMainDutyPositions = parentOrgUnderMainDutyPositionMap.get(orgToParentOrgMap.get(mianDutyDarkPosition.getLong("adminorg.id")));
                if (!CollectionUtils.isEmpty(parentOrgUnderMainDutyPositions) && parentOrgUnderMainDutyPositions.size() == 1) {
                    //取原岗和内存中岗位的生效日期比较，取大值
                    compareDateAndSet(mianDutyDarkPosition, parentOrgUnderMainDutyPositions.get(0));
                    mianDutyDarkPosition.set("parent", parentOrgUnderMainDutyPositions.get(0));
                    mianDutyDarkPosition.set("parent.id", parentOrgUnderMainDutyPositions.get(0).getLong("boid"));
                    mianDutyDarkPosition.set("parent_id", parentOrgUnderMainDutyPositions.get(0).getLong("boid"));
                    change = true;
                }
                if (change) {
                    result.add(mianDutyDarkPosition);
                }
            }
            updateDarkPosition(result);
        } catch (Exception e) {
            txHandle.markRollback();
            LOGGER.info(e.getMessage());
            throw e;
        } finally {
            if (txHandle != null) {
                txHandle.close();
            }
        }
    }

    /**
     * 副岗假岗转成主岗时，处理假岗更新上级
     *
     * @param darkPositionMap
     */
    @Override
    public void handleDarkPositionToBeLeader(Map<DynamicObject, Date> darkPositionMap) {
        //转主岗时，统一更新该行政组织的假岗上级
        if (darkPositionMap == null || darkPositionMap.isEmpty()) {
            return;
        }
        // Promotes the given dark positions (keys) to main posts effective from their mapped
        // dates. Each is added to its org's main post list, then gets isleader "1", a cleared
        // parent, and bsed raised to its date when later. It also gets a parent from its parent
        // org when that org has exactly one main post. The rest of each org and its sub-org main
        // dark positions are then re-pointed against the updated lists.
        List<DynamicObject> result = new ArrayList<>(10);
        //计算全部受变更影响的组织id集合
        Set<Long> orgIds = darkPositionMap.keySet().stream().map(pos -> pos.getLong("adminorg.id")).collect(Collectors.toSet());
        //获取组织树中这些主岗
        Map<Long, List<DynamicObject>> orgUnderMainDutyPositionMap = getOrgUnderMainDutyPositions(orgIds, Maps.newHashMapWithExpectedSize(8));
        // Added before re-pointing so the count per org includes the promotion. Example: an org
        // with database main post M and a newly promoted D has [M, D], so its other dark positions
        // are not re-pointed. An org with no main post before has just [D], so they are pointed at
        // D.
        for (Map.Entry<DynamicObject, Date> mianDutyDarkPositionEntry : darkPositionMap.entrySet()) {
            DynamicObject mianDutyDarkPosition = mianDutyDarkPositionEntry.getKey();
            //把变为主岗的假岗加入主岗列表中
            List<DynamicObject> orgUnderMainDutyPositions = orgUnderMainDutyPositionMap.get(mianDutyDarkPosition.getLong("adminorg.id"));
            if (orgUnderMainDutyPositions == null) {
                orgUnderMainDutyPositions = new ArrayList<>(10);
                orgUnderMainDutyPositions.add(mianDutyDarkPosition);
                orgUnderMainDutyPositionMap.put(mianDutyDarkPosition.getLong("adminorg.id"), orgUnderMainDutyPositions);
                continue;
            }
            orgUnderMainDutyPositions.add(mianDutyDarkPosition);
        }
        //获取上级父id
        Map<Long, Long> orgToParentOrgMap = new HashMap<>(orgIds.size());
        Map<String, Map<String, Object>> adminOrgStructMap = HaosMServiceHelper.haosAdminOrgStructQuery(new ArrayList<>(orgIds), new Date(), false);
        for (Map.Entry<String, Map<String, Object>> adminOrgStruct : adminOrgStructMap.entrySet()) {
            Map<String, Object> adminOrgStructValue = adminOrgStruct.getValue();
            orgToParentOrgMap.put((Long) adminOrgStructValue.get("boid"), (Long) adminOrgStructValue.get("parentorg"));
        }
        Map<Long, List<DynamicObject>> parentOrgUnderMainDutyPositionMap = getOrgUnderMainDutyPositions(new HashSet<>(orgToParentOrgMap.values()), Maps.newHashMapWithExpectedSize(8));
        for (Map.Entry<DynamicObject, Date> mianDutyDarkPositionEntry : darkPositionMap.entrySet()) {
            DynamicObject mianDutyDarkPosition = mianDutyDarkPositionEntry.getKey();
            mianDutyDarkPosition.set("isleader", "1");
            mianDutyDarkPosition.set("parent", null);
            if (mianDutyDarkPositionEntry.getValue().after(mianDutyDarkPosition.getDate("bsed"))) {
                mianDutyDarkPosition.set("bsed", mianDutyDarkPositionEntry.getValue());
            }
            List<DynamicObject> parentOrgUnderMainDutyPositions = parentOrgUnderMainDutyPositionMap.get(orgToParentOrgMap.get(mianDutyDarkPosition.getLong("adminorg.id")));
            if (!CollectionUtils.isEmpty(parentOrgUnderMainDutyPositions) && parentOrgUnderMainDutyPositions.size() == 1) {
                //取原岗和内存中岗位的生效日期比较，取大值
                compareDateAndSet(mianDutyDarkPosition, parentOrgUnderMainDutyPositions.get(0));
                mianDutyDarkPosition.set("parent", parentOrgUnderMainDutyPositions.get(0));
                mianDutyDarkPosition.set("parent.id", parentOrgUnderMainDutyPositions.get(0).getLong("boid"));
                mianDutyDarkPosition.set("parent_id", parentOrgUnderMainDutyPositions.get(0).getLong("boid"));
            }
            // Appended even without a new parent, so the promotion itself is always saved.
            result.add(mianDutyDarkPosition);
        }
        //更新其他存在多余指向的假岗
        handleDiscreteDarkPos(result, null, new ArrayList<>(orgIds), orgUnderMainDutyPositionMap);
        // 处理下级行政组织的主岗
        handleSubOrgMainDutyPos(new HashSet<>(orgIds), orgUnderMainDutyPositionMap, null, result);
        updateDarkPosition(result);
    }

    /**
     * 只有一个行政组织的责任人转变时，处理该假岗情况
     *
     * @param darkPositionMap
     * @param adminOrgId
     */
    @Override
    public void handleDarkPositionToBeLeaderV2(Map<DynamicObject, Date> darkPositionMap, long adminOrgId) {
        //转主岗时，统一更新该行政组织的假岗以及子行政组织的上级主岗
        if (darkPositionMap == null || darkPositionMap.isEmpty()) {
            return;
        }
        // Single-org variant. Each non-null key gets isleader "1" and its parent cleared and is
        // appended, but, unlike handleDarkPositionToBeLeader, it is not pointed at a parent-org
        // main post and its bsed is not changed here. The org's other dark positions and the main
        // dark positions of its direct child orgs are then pointed at the first promoted position
        // by the V2 helpers, with no check on how many main posts exist.
        List<DynamicObject> result = new ArrayList<>(10);
        //仅有一个组织id集合
        Set<Long> orgIds = Collections.singleton(adminOrgId);
        //变为主岗的假岗
        List<DynamicObject> mainDutyPositions = new ArrayList<>(darkPositionMap.size());
        // Null keys are skipped; mainDutyPositions follows the map's iteration order, so which
        // promoted position becomes the first entry depends on darkPositionMap's iteration order.
        for (Map.Entry<DynamicObject, Date> mianDutyDarkPositionEntry : darkPositionMap.entrySet()) {
            DynamicObject mianDutyDarkPosition = mianDutyDarkPositionEntry.getKey();
            if (mianDutyDarkPosition != null) {
                //把变为主岗的假岗加入主岗列表中
                LOGGER.info("handleDarkPositionToBeLeaderV2#setisleader");
                mianDutyDarkPosition.set("isleader", "1");
                mianDutyDarkPosition.set("parent", null);
                mainDutyPositions.add(mianDutyDarkPosition);
                result.add(mianDutyDarkPosition);
            }
        }
        LOGGER.info("handleDarkPositionToBeLeaderV2#adminOrgId={},mainDutyPositions={}", adminOrgId,
                SerializationUtils.toJsonString(mainDutyPositions));
        //更新其他存在多余指向的假岗
        handleDiscreteDarkPosV2(result, new ArrayList<>(orgIds), mainDutyPositions);
        // 处理下级行政组织的主岗
        handleSubOrgMainDutyPosV2(new HashSet<>(orgIds), mainDutyPositions, result);
        LOGGER.info("handleDarkPositionToBeLeaderV2#adminOrgId={},result={}", adminOrgId,
                SerializationUtils.toJsonString(result));
        updateDarkPosition(result);
    }

    /**
     * 主岗变成非主岗时，对其他假岗处理
     *
     * @param darkPositionMap
     */
    @Override
    public void cancelMainDutyDarkPosition(Map<DynamicObject, Date> darkPositionMap) {
        //变为非主岗假岗，其对应其他状态的假岗需要重新匹配
        if (darkPositionMap == null || darkPositionMap.isEmpty()) {
            return;
        }

        // Demotes the given main dark positions to non-main. Each is removed by id from its org's
        // main post list, gets isleader "2", a cleared parent, and bsed raised to its mapped date
        // when later. Dark positions and sub-org main dark positions that reported to a demoted
        // one are cleared and given at least the demoted parent's bsed. All of them are then
        // re-pointed where the org, or parent org, still has exactly one main post.
        List<DynamicObject> result = new ArrayList<>(10);
        Map<Long, DynamicObject> mainDutyDarkPositionMap = new HashMap<>(darkPositionMap.size());
        //计算全部受变更影响的组织id集合
        Set<Long> orgIds = darkPositionMap.keySet().stream().map(pos -> pos.getLong("adminorg.id")).collect(Collectors.toSet());
        //获取组织树中这些主岗
        Map<Long, List<DynamicObject>> orgUnderMainDutyPositionMap = getOrgUnderMainDutyPositions(orgIds, Maps.newHashMapWithExpectedSize(8));
        for (Map.Entry<DynamicObject, Date> mianDutyDarkPositionEntry : darkPositionMap.entrySet()) {
            DynamicObject mianDutyDarkPosition = mianDutyDarkPositionEntry.getKey();
            //从对应组织的主岗列表中移除此次变更的主岗假岗
            List<DynamicObject> orgUnderMainDutyPositions = orgUnderMainDutyPositionMap.get(mianDutyDarkPosition.getLong("adminorg.id"));
            if (!CollectionUtils.isEmpty(orgUnderMainDutyPositions)) {
                Iterator<DynamicObject> iterator = orgUnderMainDutyPositions.iterator();
                while (iterator.hasNext()) {
                    DynamicObject orgUnderMainDutyPosition = iterator.next();
                    if (orgUnderMainDutyPosition.getLong("id") == mianDutyDarkPosition.getLong("id")) {
                        iterator.remove();
                    }
                }
            }
            mianDutyDarkPosition.set("isleader", "2");
            //下面的逻辑中，会对这个假岗进行重新计算上级，设置为null
            mianDutyDarkPosition.set("parent", null);
            if (mianDutyDarkPositionEntry.getValue().after(mianDutyDarkPosition.getDate("bsed"))) {
                mianDutyDarkPosition.set("bsed", mianDutyDarkPositionEntry.getValue());
            }
            mainDutyDarkPositionMap.put(mianDutyDarkPosition.getLong("id"), mianDutyDarkPosition);
        }

        //取消主岗假岗后，下级假岗进行处理
        DynamicObject[] subDarkPositions = PositionQueryRepository.getInstance().querySubDarkPositions(new ArrayList<>(mainDutyDarkPositionMap.keySet()));
        for (DynamicObject subDarkPosition : subDarkPositions) {
            // Relies on every sub dark position's parent.id being the id of one of the demoted
            // positions, since the map is keyed by id and the lookup result is dereferenced.
            DynamicObject parentPosition = mainDutyDarkPositionMap.get(subDarkPosition.getLong("parent.id"));
            subDarkPosition.set("parent", null);
            if (parentPosition.getDate("bsed").after(subDarkPosition.getDate("bsed"))) {
                subDarkPosition.set("bsed", parentPosition.getDate("bsed"));
            }
        }
        // Demoted positions and their former subordinates are handed over together as in-memory
        // positions, so handleDiscreteDarkPos appends all of them and points them at the org's
        // remaining main post when exactly one is left.
        List<DynamicObject> discreteDarkPositionsInMemory = new ArrayList<>(subDarkPositions.length);
        discreteDarkPositionsInMemory.addAll(Arrays.asList(subDarkPositions));
        discreteDarkPositionsInMemory.addAll(mainDutyDarkPositionMap.values());
        //更新其他存在多余指向的假岗
        handleDiscreteDarkPos(result, discreteDarkPositionsInMemory, new ArrayList<>(orgIds), orgUnderMainDutyPositionMap);
        DynamicObject[] subMainDutyDarkPositions = PositionQueryRepository.getInstance().querySubMainDutyDarkPositions(new ArrayList<>(mainDutyDarkPositionMap.keySet()));
        for (DynamicObject subMainDutyDarkPosition : subMainDutyDarkPositions) {
            DynamicObject parentPosition = mainDutyDarkPositionMap.get(subMainDutyDarkPosition.getLong("parent.id"));
            subMainDutyDarkPosition.set("parent", null);
            if (parentPosition.getDate("bsed").after(subMainDutyDarkPosition.getDate("bsed"))) {
                subMainDutyDarkPosition.set("bsed", parentPosition.getDate("bsed"));
            }
        }
        // 处理下级行政组织的主岗
        handleSubOrgMainDutyPos(new HashSet<>(orgIds), orgUnderMainDutyPositionMap, subMainDutyDarkPositions, result);
        updateDarkPosition(result);
    }

    /**
     * 某个行政组织取消责任人时，对下级和下级主岗进行处理
     *
     * @param darkPositionMap
     * @param adminOrgId
     */
    @Override
    public void cancelMainDutyDarkPositionV2(Map<DynamicObject, Date> darkPositionMap, long adminOrgId) {
        //变为非主岗假岗，其对应其他状态的假岗需要重新匹配
        if (darkPositionMap == null || darkPositionMap.isEmpty()) {
            return;
        }

        // Single-org variant of cancelMainDutyDarkPosition: demoted positions are appended
        // directly and their bsed is not raised, and re-pointing of subordinates runs only under
        // the map-size checks below.
        List<DynamicObject> result = new ArrayList<>(10);
        Map<Long, DynamicObject> mainDutyDarkPositionMap = new HashMap<>(darkPositionMap.size());
        //仅有一个组织id集合
        Set<Long> orgIds = Collections.singleton(adminOrgId);
        //计算此组织的主岗列表
        Map<Long, List<DynamicObject>> orgUnderMainDutyPositionMap = getOrgUnderMainDutyPositions(orgIds, Maps.newHashMapWithExpectedSize(8));
        // removeIf on the fresh list from getOrDefault has no effect when the org has no main post
        // entry.
        for (Map.Entry<DynamicObject, Date> mianDutyDarkPositionEntry : darkPositionMap.entrySet()) {
            DynamicObject mianDutyDarkPosition = mianDutyDarkPositionEntry.getKey();
            //从组织的主岗列表中移除此次变更的主岗假岗
            orgUnderMainDutyPositionMap.getOrDefault(adminOrgId, new ArrayList<>())
                    .removeIf(pos -> pos.getLong("id") == mianDutyDarkPosition.getLong("id"));
            LOGGER.info("cancelMainDutyDarkPositionV2#setisleader");
            mianDutyDarkPosition.set("isleader", "2");
            //下面的逻辑中，会对这个假岗进行重新计算上级，设置为null
            mianDutyDarkPosition.set("parent", null);
            mainDutyDarkPositionMap.put(mianDutyDarkPosition.getLong("id"), mianDutyDarkPosition);
            result.add(mianDutyDarkPosition);
        }
        LOGGER.info("cancelMainDutyDarkPositionV2#adminOrgId={},orgUnderMainDutyPositionMap.value={},mainDutyDarkPositionMap.keySet={}",
                adminOrgId, orgUnderMainDutyPositionMap.values(),
                SerializationUtils.toJsonString(mainDutyDarkPositionMap.keySet()));

        //取消主岗假岗后，下级假岗进行处理
        DynamicObject[] subDarkPositions = PositionQueryRepository.getInstance().querySubDarkPositions(new ArrayList<>(mainDutyDarkPositionMap.keySet()));
        LOGGER.info("cancelMainDutyDarkPositionV2#adminOrgId={},subDarkPositions.size={}", adminOrgId,
                subDarkPositions.length);
        for (DynamicObject subDarkPosition : subDarkPositions) {
            DynamicObject parentPosition = mainDutyDarkPositionMap.get(subDarkPosition.getLong("parent.id"));
            subDarkPosition.set("parent", null);
            if (parentPosition.getDate("bsed").after(subDarkPosition.getDate("bsed"))) {
                subDarkPosition.set("bsed", parentPosition.getDate("bsed"));
            }
        }
        //组织仍有主岗时重新计算指向，否则下级假岗保持指向为空
        if (orgUnderMainDutyPositionMap.size() == 1) {
            List<DynamicObject> discreteDarkPositionsInMemory = new ArrayList<>(subDarkPositions.length);
            discreteDarkPositionsInMemory.addAll(Arrays.asList(subDarkPositions));

            //更新其他存在多余指向的假岗
            handleDiscreteDarkPos(result, discreteDarkPositionsInMemory, new ArrayList<>(orgIds), orgUnderMainDutyPositionMap);
        } else {
            result.addAll(Arrays.asList(subDarkPositions));
            LOGGER.info("cancelMainDutyDarkPositionV2#adminOrgId={},result.size={}", adminOrgId,
                    result.size());
        }
        DynamicObject[] subMainDutyDarkPositions = PositionQueryRepository.getInstance().querySubMainDutyDarkPositions(new ArrayList<>(mainDutyDarkPositionMap.keySet()));
        LOGGER.info("cancelMainDutyDarkPositionV2#adminOrgId={},subMainDutyDarkPositions.size={}",
                adminOrgId, subMainDutyDarkPositions.length);
        for (DynamicObject subMainDutyDarkPosition : subMainDutyDarkPositions) {
            DynamicObject parentPosition = mainDutyDarkPositionMap.get(subMainDutyDarkPosition.getLong("parent.id"));
            subMainDutyDarkPosition.set("parent", null);
            if (parentPosition.getDate("bsed").after(subMainDutyDarkPosition.getDate("bsed"))) {
                subMainDutyDarkPosition.set("bsed", parentPosition.getDate("bsed"));
            }
        }
        // 处理下级行政组织的主岗
        //组织仍有主岗时重新计算指向，否则下级主岗假岗保持指向为空
        if (orgUnderMainDutyPositionMap.size() == 1) {
            // Same size rule for sub-org main dark positions: with size 0 they are appended with
            // parent null and no child orgs are queried.
            handleSubOrgMainDutyPos(new HashSet<>(orgIds), orgUnderMainDutyPositionMap, subMainDutyDarkPositions, result);
        } else {
            result.addAll(Arrays.asList(subMainDutyDarkPositions));
        }

        updateDarkPosition(result);
    }

    /**
     * Disables the given dark positions without re-pointing anyone. "10" positions are deleted as
     * in disableDarkPosition, and "1" positions get enable "0", the current user as disabler and a
     * cleared parent. disabledate is taken from the position's own bsed and bsed itself is left as
     * is, whereas changeEnableStatus uses now for both. Main post lists and subordinates are not
     * touched.
     */
    public void disableRepeatDarkPos(List<Long> darkPositionIds) {
        if (CollectionUtils.isEmpty(darkPositionIds)) {
            return;
        }
        //假岗实体查询
        DynamicObject[] positions = queryDarkPositions(darkPositionIds);
        //过滤已禁用的数据
        DynamicObject[] darkPositions = filterDisableDarkPositions(positions);
        if (PositionUtils.isArrayEmpty(darkPositions)) {
            return;
        }

        TXHandle required = TX.required();
        try {
            //获取状态为未生效的假岗，直接删除
            List<DynamicObject> deleteDarkPositions = Arrays.stream(darkPositions)
                    .filter(darkPosition -> HRStringUtils.equals("10", darkPosition.getString("enable")))
                    .collect(Collectors.toList());
            //获取状态为有效假岗，修改为失效状态
            List<DynamicObject> disableDarkPositions = Arrays.stream(darkPositions)
                    .filter(darkPosition -> HRStringUtils.equals("1", darkPosition.getString("enable")))
                    .collect(Collectors.toList());
            //删除数据
            deleteDarkPosition(deleteDarkPositions);

            for (DynamicObject darkPosition : disableDarkPositions) {
                //修改属性
                darkPosition.set("changetype", 1020L);
                darkPosition.set("enable", "0");
                darkPosition.set("disabler", RequestContext.get().getCurrUserId());
                darkPosition.set("disabledate", darkPosition.getDate("bsed"));
                darkPosition.set("parent", null);
            }
            // Only the disabled positions are saved here; the deleted ones were already removed by
            // deleteDarkPosition inside the same transaction.
            updateDarkPosition(disableDarkPositions);
        } catch (Exception e) {
            required.markRollback();
            LOGGER.info(e.getMessage());
            throw e;
        } finally {
            if (required != null) {
                required.close();
            }
        }
    }

}
