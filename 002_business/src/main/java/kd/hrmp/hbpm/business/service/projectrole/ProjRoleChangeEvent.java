/*
 * Records project role and position changes as event data. Two paths exist. In the first,
 * handleProRoleEventByHisResponse and handleProRoleEvent stamp change type, operation and reason
 * on each history role version, work out primary-duty links, and pass through saveProRoleEvent. In
 * the second, the static handleChangeEvent overloads stamp the same references and pass through
 * the instance handleChangeEvent with a data source code. Both paths draw one global event id per
 * after record, build an event summary, an event detail and an operation detail for it, then save
 * the three lists in that order. Before records built here hold only a source version id and boid,
 * and the operation detail reads only that id from any before record.
 */
package kd.hrmp.hbpm.business.service.projectrole;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.common.constants.ProjectRoleConstants;

/**
 * Singleton that writes three linked records per changed role version: an event summary, an event
 * detail and an operation detail, all sharing one event id. A call's time, creator, source type
 * and bill map are passed along as arguments, so calls on the one shared instance do not mix.
 */
public class ProjRoleChangeEvent implements ProjectRoleConstants {
    /* event */
    private static final String PAGE_EVENT_SUM = "hbpm_rolecheventsum";
    private static final String PAGE_EVENT_DETAIL = "hbpm_rolecheventdetail";
    /* operation detail */
    private static final String PAGE_OP_DETAIL = "hbpm_rolechopdetail";
    /* change type && operate */
    private static final String HAOS_PROJ_CHANGE_TYPE = "hbpm_rolechangetype";
    private static final String HAOS_PROJ_CHANGE_OPERATE = "hbpm_rolechangeoperate";
    /* constant */
    private static final String DATASOURCE_POSITION = "10";
    private static final String DATASOURCE_PROJECT_ROLE = "20";

    /**
     * Created eagerly; its datasourceEntity map is filled during construction, so checkParams can
     * already see both codes on the first call.
     */
    private static final ProjRoleChangeEvent INSTANCE = new ProjRoleChangeEvent();

    public static ProjRoleChangeEvent getInstance() {
        return INSTANCE;
    }

    /**
     * Gives every new version in the response the same change type, operation and scene, keyed by
     * boid. It then forwards with no sub-scene map and no primary-duty change. Current versions
     * are forwarded too and dropped later by handleProRoleEvent; only a null response is ignored
     * here.
     */
    public void handleProRoleEventByHisResponse(HisResponse<VersionChangeRespData> hisResponse, Long changeSceneId,
                                        Long changeTypeId,Long changeOperateId,long changeReasonId){
        if(hisResponse == null){
            return;
        }
        Map<Long,Long> changeTypeIdMap = new HashMap<>(16);
        Map<Long,Long> changeOperateIdMap = new HashMap<>(16);
        List<DynamicObject> eventDataList = new ArrayList<>(16);
        Map<Long,Long> changeSceneMap = new HashMap<>(16);
        // Versions sharing a boid overwrite each other's map entries with identical values, so no
        // lookup is lost.
        for (DynamicObject dyn: hisResponse.getData().getNewDynamicObjects()) {
            Long boId = dyn.getLong("boid");
            changeTypeIdMap.put(boId,changeTypeId);
            changeOperateIdMap.put(boId,changeOperateId);
            eventDataList.add(dyn);
            changeSceneMap.put(boId,changeSceneId);
        }
        getInstance().handleProRoleEvent(eventDataList,changeSceneMap,
                null,
                changeTypeIdMap,
                changeOperateIdMap,
                null,null,changeReasonId);
    }

    /**
     * Looks up each row's change type and operation by its boid; a boid missing from those maps
     * leaves the reference id null. The primary-duty arguments describe a switch from an old to a
     * new primary-duty role. When the old one is set and non-zero, one detail id is reserved so
     * the new primary-duty row can own it and the other rows can point to it.
     */
    public void handleProRoleEvent(List<DynamicObject> bizDataList, Map<Long,Long> changeSceneMap,Map<Long,Long> changeSceneSubMap,
                                   Map<Long,Long> changeTypeIdMap, Map<Long,Long> changeOperateIdMap,
                                   Long oldMainDutyProRoleBoId, Long newMainDutyProRoleBoId, long changeReasonId
                                   ){
        List<DynamicObject> afterDynList = new ArrayList<>(16);
        HRBaseServiceHelper projectRoleHelper = new HRBaseServiceHelper(HBPM_PROJECTROLES);
        // One reason object is shared by all rows, since every row gets the same reason id.
        DynamicObject changeReasonDyn = new HRBaseServiceHelper(PRO_ROLE_CHANGE_REASON_PAGE).generateEmptyDynamicObject();
        HRBaseServiceHelper proRoleChangeTypeHelper = new HRBaseServiceHelper(HAOS_PROJ_CHANGE_TYPE);
        HRBaseServiceHelper proRoleChangeOperateHelper = new HRBaseServiceHelper(HAOS_PROJ_CHANGE_OPERATE);
        Map<Long,DynamicObject> beforeMap = new HashMap<>(16);
        Map<Long,Long> newMainDutyEventDetailIdMap = new HashMap<>(1);
        Long sourceRoleDetailId = null;
        Long sourceRoleBoId=null;
        // 变更后的主责角色是否是权变角色
        if(oldMainDutyProRoleBoId!=null && oldMainDutyProRoleBoId!=0L){
            // Reserved here so that the new primary-duty row's detail and the links in the other
            // rows' details carry the same id.
            sourceRoleDetailId = DB.genLongId(PAGE_EVENT_DETAIL);
        }
        for (int i = 0; i < bizDataList.size(); ++i) {
            DynamicObject dyn = bizDataList.get(i);
            if (dyn.getBoolean("iscurrentversion")) {
                // 只获取历史版本
                continue;
            }
            long boId = dyn.getLong("boid");
            long sourceVid = dyn.getLong("sourcevid");
            // A sourcevid of zero or less means there is no earlier version, so no before record
            // is made and the operation detail gets beforerole 0.
            if(sourceVid>0){
                DynamicObject beforeDyn = projectRoleHelper.generateEmptyDynamicObject();
                beforeDyn.set("id", dyn.getLong("sourcevid"));
                beforeDyn.set("boid", dyn.getLong("boid"));
                beforeMap.put(boId, beforeDyn);
            }
            // The references carry only an id; the event builders read changetype.id and
            // changeoperate.id back from them.
            DynamicObject changeTypeDy = proRoleChangeTypeHelper.generateEmptyDynamicObject();
            DynamicObject changeOperationDy = proRoleChangeOperateHelper.generateEmptyDynamicObject();
            changeTypeDy.set("id",changeTypeIdMap.get(boId));
            changeOperationDy.set("id",changeOperateIdMap.get(boId));
            changeReasonDyn.set("id",changeReasonId);
            dyn.set("changeoperate", changeOperationDy);
            dyn.set("changetype", changeTypeDy);
            dyn.set("changereason",changeReasonDyn);

            // 判断是否将权变角色赋值为主责角色
            if (newMainDutyProRoleBoId!=null && newMainDutyProRoleBoId==boId
                    && (oldMainDutyProRoleBoId!=null && oldMainDutyProRoleBoId!=0L)){
                // Example: old primary duty 100, new primary duty 200, reserved id X. The row with
                // boid 200 gets detail id X and sourceRoleBoId becomes 200; the other rows get
                // fresh detail ids and link to X.
                newMainDutyEventDetailIdMap.put(boId,sourceRoleDetailId);
                sourceRoleBoId = boId;
            }
            afterDynList.add(dyn);
        }
        // If the new primary-duty row was a current version or absent, sourceRoleBoId stays null
        // and getRoleChEventDetail sets no links, even though an id was reserved.
        saveProRoleEvent(afterDynList, beforeMap,newMainDutyEventDetailIdMap,changeSceneMap,changeSceneSubMap,sourceRoleDetailId,sourceRoleBoId);
    }

    /**
     * Event ids are drawn in one batch and handed out in list order, so the summary, detail and
     * operation detail of the i-th row share eventIds[i]. Source type is always the project role
     * code on this path.
     */
    private void saveProRoleEvent(List<DynamicObject> afterDynList, Map<Long,DynamicObject> beforeMap,Map<Long,Long> newMainDutyEventDetailIdMap,
                                  Map<Long,Long> changeSceneMap,Map<Long,Long> changeSceneSubMap,
                                  Long sourceRoleDetailId,Long sourceRoleBoId) {
        int index = 0;
        List<DynamicObject> eventList = Lists.newArrayListWithExpectedSize(afterDynList.size());
        List<DynamicObject> eventDetailList = Lists.newArrayListWithExpectedSize(afterDynList.size());
        List<DynamicObject> opDetailList = Lists.newArrayListWithExpectedSize(afterDynList.size());
        long[] eventIds = DB.genGlobalLongIds(afterDynList.size());
        // Time and creator are read once, so all records written by one call carry the same
        // values.
        Date now = new Date();
        long creatorId = RequestContext.get().getCurrUserId();
        long boId;
        // event by project
        for (DynamicObject after : afterDynList) {
            long eventId = eventIds[index++];
            boId = after.getLong("boid");
            DynamicObject before = beforeMap.get(boId);
            // A boid absent from changeSceneMap gives a null scene on both the summary and the
            // detail.
            Long changeSceneId = changeSceneMap.get(boId);
            DynamicObject eventSumDyn = getEventSum(after, changeSceneId,eventId,now,creatorId);
            eventList.add(eventSumDyn);

            Long eventDetailId = newMainDutyEventDetailIdMap.get(boId);
            // event by role
            DynamicObject eventDetail = getRoleChEventDetail(after, eventId, eventDetailId,changeSceneId,changeSceneSubMap,sourceRoleDetailId,sourceRoleBoId,now,creatorId);
            eventDetailList.add(eventDetail);
            // op detail
            DynamicObject operateDetail = this.handleOpDetail(after, before, eventId, DATASOURCE_PROJECT_ROLE, now, creatorId);
            opDetailList.add(operateDetail);
        }

        // The three record kinds are saved as separate batches: summaries first, then details,
        // then operation details.
        saveBatch(PAGE_EVENT_SUM, eventList);
        saveBatch(PAGE_EVENT_DETAIL, eventDetailList);
        saveBatch(PAGE_OP_DETAIL, opDetailList);
    }

    /**
     * handle change event
     * @param hisResponse his response
     * @param changeType change type
     * @param changeOperate change operate
     * @param changeSceneId  change scene
     * @param changeReasonId change reason
     */
    public static void handleChangeEvent(HisResponse<VersionChangeRespData> hisResponse, long changeType, long changeOperate,Long changeSceneId,Long changeReasonId){
        if(hisResponse == null){
            return;
        }
        DynamicObject[] newDynamicObjects = hisResponse.getData().getNewDynamicObjects();
        // Current versions are dropped; each remaining history version becomes an after record.
        DynamicObject[] afterData = Arrays.stream(newDynamicObjects).filter(dyn-> !dyn.getBoolean("iscurrentversion")).toArray(DynamicObject[]::new);
        // A placeholder is made for every after record, even when sourcevid is 0. In that case the
        // before id is 0, which gives the same beforerole as a missing before.
        DynamicObject[] beforeData = getBeforeDate(afterData);
        // A null reason id is stored as 0.
        setChange(afterData,changeType,changeOperate,changeReasonId==null?0L:changeReasonId);
        handleChangeEvent(afterData,beforeData,changeSceneId);
    }

    /**
     * handle change event
     * @param proRoleDys project role dynamic objects
     * @param changeType change type
     * @param changeOperate change operate
     * @param changeSceneId change scene
     * @param changeReasonId change reason
     */
    public static void handleChangeEvent(DynamicObject[] proRoleDys,long changeType, long changeOperate,Long changeSceneId,Long changeReasonId){
        // Only the first element is read, so the array must hold at least one role.
        long sourceVid = proRoleDys[0].getLong("sourcevid");
        HRBaseServiceHelper prjRoleHelper = new HRBaseServiceHelper(HBPM_PROJECTROLES);
        // Without a source version the given role is the after record and there is no before record.
        DynamicObject hisDyn = sourceVid > 0 ? prjRoleHelper.queryOne(sourceVid) : proRoleDys[0];
        // The chosen object is the after array and, when a source version exists, also the before
        // array, so beforerole and afterrole in the operation detail both come from it.
        DynamicObject[] hisDynArr = Collections.singletonList(hisDyn).toArray(new DynamicObject[0]);
        // setChange writes the references onto the queried version, or onto the caller's own first
        // element when there is no source version.
        setChange(hisDynArr,changeType,changeOperate,changeReasonId==null?0L:changeReasonId);
        handleChangeEvent(hisDynArr,sourceVid > 0 ? hisDynArr : null,changeSceneId);
    }

    /**
     * Fixes the data source to the project role code, passes no bill map, and passes isInitSource
     * as false.
     */
    private static void handleChangeEvent(DynamicObject[] afterData,DynamicObject[] beforeData,Long changeSceneId){
        ProjRoleChangeEvent.getInstance().handleChangeEvent(ProjRoleChangeEvent.DATASOURCE_PROJECT_ROLE,beforeData,afterData,null,false,changeSceneId);
    }

    /**
     * One reference object of each kind is built and shared by every row, since all rows get the
     * same ids.
     */
    private static void setChange(DynamicObject[] afterData,long changeType,long changeOperate,long changeReasonId){
        DynamicObject changeOperationDy = new HRBaseServiceHelper(HAOS_PROJ_CHANGE_OPERATE).generateEmptyDynamicObject();
        DynamicObject changeReasonDyn = new HRBaseServiceHelper(PRO_ROLE_CHANGE_REASON_PAGE).generateEmptyDynamicObject();
        DynamicObject changeTypeDy = new HRBaseServiceHelper(HAOS_PROJ_CHANGE_TYPE).generateEmptyDynamicObject();
        changeOperationDy.set("id",changeOperate);
        changeTypeDy.set("id",changeType);
        changeReasonDyn.set("id",changeReasonId);
        for (DynamicObject after : afterData) {
            after.set("changeoperate", changeOperationDy);
            after.set("changetype", changeTypeDy);
            after.set("changereason",changeReasonDyn);
        }
    }

    /**
     * Builds one empty project role per after record holding only its sourcevid as id and its
     * boid; nothing is queried.
     */
    private static DynamicObject[] getBeforeDate(DynamicObject[] afterData){
        HRBaseServiceHelper projectRoleHelper = new HRBaseServiceHelper(HBPM_PROJECTROLES);
        List<DynamicObject> beforeData = new ArrayList<>(16);
        for (DynamicObject after:afterData) {
            DynamicObject before = projectRoleHelper.generateEmptyDynamicObject();
            before.set("id",after.getLong("sourcevid"));
            before.set("boid",after.getLong("boid"));
            beforeData.add(before);
        }
        return beforeData.toArray(new DynamicObject[0]);
    }

    /**
     * maintain event and event detail and operation detail
     * for position and project role
     */
    public void handleChangeEvent(String datasource, DynamicObject[] beforeData, DynamicObject[] afterData,
                                  Map<Long,Long> afterVidToBillIdMap,boolean isInitSource,Long changeSceneId) {
        // An unknown data source code, or a null or empty after array, ends the call with nothing
        // saved.
        if (!this.checkParams(datasource, afterData)) {
            return;
        }
        Map<Long, DynamicObject> beforeMap;
        if (beforeData == null) {
            beforeMap = Maps.newHashMapWithExpectedSize(8);
        } else {
            // Keyed by boid. Two before records with the same boid make toMap throw
            // IllegalStateException, and an after record with no match gets a null before.
            beforeMap = Arrays.stream(beforeData).collect(Collectors.toMap((dynamicObject) -> {
                return dynamicObject.getLong("boid");
            }, (dynamicObject) -> {
                return dynamicObject;
            }));
        }

        // Event ids are handed out in array order, so all three records built for afterData[i]
        // share eventIds[i].
        long[] eventIds = DB.genGlobalLongIds(afterData.length);
        int index = 0;
        List<DynamicObject> eventList = Lists.newArrayListWithExpectedSize(afterData.length);
        List<DynamicObject> eventDetailList = Lists.newArrayListWithExpectedSize(afterData.length);
        List<DynamicObject> opDetailList = Lists.newArrayListWithExpectedSize(afterData.length);
        Date now = new Date();
        long creatorId = RequestContext.get().getCurrUserId();

        for(DynamicObject after : afterData) {
            long eventId = eventIds[index++];
            long boid;

            boid = after.getLong("boid");
            DynamicObject before = beforeMap.get(boid);

            //event by project
            DynamicObject event = this.handleEventSum(after, before, eventId,changeSceneId,datasource,afterVidToBillIdMap,now,creatorId);
            eventList.add(event);

            // event by position
            DynamicObject eventDetail = this.handleEventDetail(after, before, eventId,changeSceneId,datasource,now,creatorId);
            eventDetailList.add(eventDetail);

            // op detail
            DynamicObject operDetail = this.handleOpDetail(after, before, eventId, datasource, now, creatorId);
            opDetailList.add(operDetail);
        }

        this.saveBatch(PAGE_EVENT_SUM, eventList);
        this.saveBatch(PAGE_EVENT_DETAIL, eventDetailList);
        this.saveBatch(PAGE_OP_DETAIL, opDetailList);
    }

    private boolean checkParams(String datasource, DynamicObject[] afterData) {
        if (!this.datasourceEntity.containsKey(datasource)) {
            return false;
        } else {
            return afterData != null && afterData.length != 0;
        }
    }

    /**
     * Maps each accepted data source code to an entity name, and checkParams reads only the keys.
     * Each instance builds its own map through an anonymous HashMap subclass with an instance
     * initializer.
     */
    Map<String, String> datasourceEntity = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            this.put(ProjRoleChangeEvent.DATASOURCE_POSITION, "hbpm_positionhr");
            this.put(ProjRoleChangeEvent.DATASOURCE_PROJECT_ROLE, ENTITY_HBPM_PROJECTROLESDETAIL);
        }
    };

    /**
     * create event sum for project role change
     *
     * @param after change after
     * @param changeSceneId change scene
     * @return event sum
     */
    private DynamicObject getEventSum(DynamicObject after,Long changeSceneId,Long eventId,Date now,long creatorId) {
        DynamicObject event = this.newEmptyDynamicObject(PAGE_EVENT_SUM);
        // The record's own id is separate from eventId, which ties together the three records of
        // one change.
        Long id = createId(PAGE_EVENT_SUM);
        event.set("id", id);
        event.set("creator", creatorId);
        event.set("createtime", now);
        event.set("event", eventId);
        event.set("sourcetype",DATASOURCE_PROJECT_ROLE);
        Long proRoleBoId = after.getLong("boid");
        event.set("projrole", proRoleBoId);
        // Type and reason ids are read as strings through the references the callers set;
        // changedate comes from the after version's bsed field.
        event.set("changetype", after.getString("changetype.id"));
        event.set("changereason", after.getString("changereason.id"));
        event.set("changedate", after.getDate("bsed"));
        event.set("changescene", changeSceneId);

        return event;
    }

    /**
     * create event sum
     */
    private DynamicObject handleEventSum(DynamicObject after, DynamicObject before, Long eventId,Long changeSceneId,
                                         String datasource,Map<Long,Long> afterVidToBillIdMap,Date now,long creatorId) {
        DynamicObject event = this.newEmptyDynamicObject(PAGE_EVENT_SUM);
        Long id = createId(PAGE_EVENT_SUM);
        event.set("id", id);
        event.set("creator", creatorId);
        event.set("createtime", now);
        event.set("event", eventId);
        event.set("sourcetype",datasource);
        event.set("projrole",after.getLong("boid"));
        event.set("changetype", after.getString("changetype.id"));
        event.set("changereason", after.getString("changereason.id"));
        event.set("changedate", after.getDate("bsed"));
        event.set("changescene", changeSceneId);
        // The bill id is looked up by the after version's id, not its boid. With no map the field
        // stays unset, and an id missing from the map gives null.
        if(afterVidToBillIdMap != null){
            event.set("billid", afterVidToBillIdMap.get(after.getLong("id")));
        }
        return event;
    }

    /**
     * create event detail for project role change
     *
     * @param after change after
     * @param eventId event id
     * @param eventDetailId event id for detail
     * @param changeSceneId change scene
     * @param changeSceneSubMap change scene sub map
     * @return event detail
     */
    private DynamicObject getRoleChEventDetail(DynamicObject after, Long eventId,Long eventDetailId,
                                               Long changeSceneId,Map<Long,Long> changeSceneSubMap,Long eventDetailRelId,Long sourceRoleBoId,
                                               Date now,long creatorId) {
        DynamicObject event = this.newEmptyDynamicObject(PAGE_EVENT_DETAIL);
        // A reserved id from handleProRoleEvent is reused so that links from the other rows
        // resolve to this detail; otherwise a fresh id is generated.
        if (eventDetailId != null && eventDetailId > 0){
            event.set("id",eventDetailId);
        }else{
            Long id = createId(PAGE_EVENT_DETAIL);
            event.set("id", id);
        }
        //treat primary duty change
        if(eventDetailRelId != null && sourceRoleBoId != null){
            // Rows without a reserved id are the other roles and point at the new primary-duty
            // row. The new primary-duty row has eventDetailId equal to eventDetailRelId, so it
            // gets no self-link. Example: reserved X and sourceRoleBoId 200 give the row for boid
            // 300 sourceroleid 200 and eventdetailrelid X.
            if (eventDetailId == null) {
                // sourceRoleId
                event.set("sourceroleid",sourceRoleBoId);
                // event detail Id
                event.set("eventdetailrelid",eventDetailRelId);
            }else{
                if (eventDetailRelId.longValue() != eventDetailId.longValue()) {
                    // sourceRoleId
                    event.set("sourceroleid",sourceRoleBoId);
                    // event detail Id
                    event.set("eventdetailrelid",eventDetailRelId);
                }
            }
        }
        Long proRoleBoId = after.getLong("boid");
        event.set("creator", creatorId);
        event.set("createtime", now);
        event.set("event", eventId);
        event.set("sourcetype",DATASOURCE_PROJECT_ROLE);
        event.set("projrole", proRoleBoId);
        event.set("changetype", after.getString("changetype.id"));
        event.set("changereason", after.getString("changereason.id"));
        event.set("changedate", after.getDate("bsed"));
        event.set("changescene", changeSceneId);
        // The sub-scene is looked up by boid and defaults to 0 when the map or its entry is null.
        event.set("changescenesub", (changeSceneSubMap!=null && changeSceneSubMap.get(proRoleBoId)!=null)?changeSceneSubMap.get(proRoleBoId):0L);
        return event;
    }

    /**
     * create event detail
     */
    private DynamicObject handleEventDetail(DynamicObject after, DynamicObject before, Long eventId,Long changeSceneId,
                                            String datasource,Date now,long creatorId) {
        // Unlike getRoleChEventDetail, this takes the source type from the caller and sets no
        // sub-scene and no primary-duty links.
        DynamicObject event = this.newEmptyDynamicObject(PAGE_EVENT_DETAIL);
        Long id = createId(PAGE_EVENT_DETAIL);
        event.set("id", id);
        event.set("creator", creatorId);
        event.set("createtime", now);
        event.set("event", eventId);
        event.set("sourcetype",datasource);
        event.set("projrole", after.getLong("boid"));
        event.set("changetype", after.getString("changetype.id"));
        event.set("changereason", after.getString("changereason.id"));
        event.set("changedate", after.getDate("bsed"));
        event.set("changescene", changeSceneId);
        return event;
    }

    /**
     * op detail
     */
    private DynamicObject handleOpDetail(DynamicObject after, DynamicObject before, Long eventId,
                                         String datasource, Date now, long creatorId) {
        DynamicObject operDetail = this.newEmptyDynamicObject(PAGE_OP_DETAIL);
        Long id = ProjRoleChangeEvent.createId(PAGE_OP_DETAIL);
        operDetail.set("id", id);
        operDetail.set("creator", creatorId);
        operDetail.set("createtime", now);
        operDetail.set("event", eventId);
        operDetail.set("sourcetype", datasource);
        operDetail.set("projrole", after.getLong("boid"));
        operDetail.set("changeoperate", after.getLong("changeoperate.id"));
        operDetail.set("changedate", after.getDate("bsed"));
        // beforerole is the before record's id, or 0 without a before record; afterrole is always
        // the after version's own id.
        operDetail.set("beforerole", before==null?0L:before.getLong("id"));
        operDetail.set("afterrole", after.getLong("id"));
        return operDetail;
    }

    /**
     * Ids come from the ORM per entity and are independent of the global event ids.
     */
    private static Long createId(String pageValue) {
       return ORM.create().genLongId(pageValue);
    }

    private DynamicObject newEmptyDynamicObject(String pageValue) {
        // Builds an unsaved object from the entity's metadata.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(pageValue);
        return new DynamicObject(dataEntityType);
    }

    public void saveBatch(String entityPage, List<DynamicObject> dynamicObjects) {
        // All objects are saved in one call through the helper for the given entity.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityPage);
        serviceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
    }
}
