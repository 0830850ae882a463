/*
 * Records position change events. For each after-version record, handleChangeEvent builds a
 * summary row, a detail row and an operation-detail row that share one global event id. It saves
 * these in three batches, then hands the results to the message service and the position change
 * detail service. delEvent finds event ids through the summaries of given positions and deletes
 * all three kinds of row, and getOpdetailByEventIds groups operation details by event id. The
 * eager singleton's sourceType field is overwritten on each call and is shared by everyone using
 * the instance.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.repository.position.HBPMEventRepository;
import kd.hrmp.hbpm.business.domain.service.position.ChangeEventService;
import kd.hrmp.hbpm.business.domain.service.position.ChangeMsgService;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;
import kd.hrmp.hbpm.common.constants.ChangeEventConstants;

/**
 * 变动事件表处理
 *
 */
public class ChangeEventServiceImpl implements ChangeEventService {
    /**
     * The source type of the latest handleChangeEvent call; the handle* helpers take each call's
     * own values as arguments.
     */
    public String sourceType ="";
    private final static ChangeEventServiceImpl INSTANCE = new ChangeEventServiceImpl();

    public static ChangeEventServiceImpl getInstance(){
        return INSTANCE;
    }

    @Override
    public void handleChangeEvent(String sourceType, DynamicObject[] beforeData, DynamicObject[] afterData,
                                  Map<Long, Long> afterVidToBillIdMap,boolean isInitSource,boolean isSendMsg) {
        //参数校验
        if(!checkParams(sourceType,afterData)){
            // An unknown source type or empty afterData returns without writing anything.
            return;
        }
        this.sourceType = sourceType;
        Map<Long, DynamicObject> beforeMap;
        // A null beforeData means there are no prior versions, so each before lookup below yields
        // null.
        if (beforeData == null) {
            beforeMap = Maps.newHashMapWithExpectedSize(8);
        } else {
            // Keyed by boid; two before records with the same boid make Collectors.toMap throw
            // IllegalStateException.
            beforeMap = Arrays.stream(beforeData)
                    .collect(Collectors.toMap(dynamicObject-> dynamicObject.getLong("boid"), dynamicObject -> dynamicObject));
        }

        // 生成事件单id
        long[] eventIds = DB.genGlobalLongIds(afterData.length);
        // index advances only for records that are kept. With 3 after records and the middle one
        // suspended, records 1 and 3 get eventIds[0] and eventIds[1], and eventIds[2] goes unused.
        int index = 0;
        List<DynamicObject> eventList = Lists.newArrayListWithExpectedSize(afterData.length);
        List<DynamicObject> eventDetailList = Lists.newArrayListWithExpectedSize(afterData.length);
        List<DynamicObject> opDetailList = Lists.newArrayListWithExpectedSize(afterData.length);
        List<DynamicObject> excludeInitData = Lists.newArrayListWithExpectedSize(afterData.length);

        Date now = new Date();
        //岗位变动明细集合
        List<ChangeDetailEntity> changeDetails = Lists.newArrayListWithExpectedSize(afterData.length);
        for (DynamicObject after : afterData) {
            String datastatus = after.getString("datastatus");
            //来源数据明细为挂起，不对其生成事件及消息
            if(HRStringUtils.equals(sourceType,ChangeEventConstants.SOURCETYPE_POSITION) && HRStringUtils.equals("0",datastatus)) {
                // A suspended position record produces no event rows, no message and no change
                // detail.
                continue;
            }
            long eventId = eventIds[index++];
            long boid = after.getLong("boid");
            DynamicObject before = beforeMap.get(boid);
            //1. 事件单据
            DynamicObject event = handleEventSum(after, eventId, now, afterVidToBillIdMap);
            // All three rows carry the same eventId, which links them for delEvent and
            // getOpdetailByEventIds.
            eventList.add(event);
            //2. 事件子明细
            DynamicObject eventDetail = handleEventDetal(after, eventId, now);
            eventDetailList.add(eventDetail);
            //3.事件影响明细
            DynamicObject operDetail = handleOperDetail(after,before, eventId, sourceType, now);
            opDetailList.add(operDetail);
            //机构初始化且生效的岗位不发变动提醒
            if(HRStringUtils.equals(sourceType,ChangeEventConstants.SOURCETYPE_POSITION) && HRStringUtils.equals(after.getString("initstatus"),"2") && isSendMsg){
                // Only collected when isSendMsg is true; handleChangeMsg makes messages for the
                // records in this list, so initialisation loads and isSendMsg false get none.
                excludeInitData.add(after);
            }
            // The current user is recorded as modifier, and the change fields are copied from the
            // after record; the last argument is passed as null.
            Long modifier = RequestContext.get().getCurrUserId();
            Long changeOperateId = after.getLong("changeoperate.id");
            Long changeTypeId = after.getLong("changetype.id");
            Long changeSceneId = after.getLong("changescene.id");
            Long changeReasonId = after.getLong("changedesc.id");
            Date changeDate = after.getDate("bsed");
            changeDetails.add(new ChangeDetailEntity(boid,before,after,eventId,now,modifier,changeOperateId,changeTypeId,changeSceneId,changeReasonId,changeDate,null));

        }
        // The three batches are saved before messages are built, and the message service is
        // constructed from the same eventList.
        HBPMEventRepository.getInstance().saveBatch("hbpm_changetransum",eventList);
        HBPMEventRepository.getInstance().saveBatch("hbpm_changetrandetail",eventDetailList);
        HBPMEventRepository.getInstance().saveBatch("hbpm_changeoperdetail",opDetailList);

        //发送消息提醒
        ChangeMsgService msg = new ChangeMsgServiceImpl(eventList);
        // The message service receives every event, but handleChangeMsg gets only the records
        // collected in excludeInitData.
        msg.handleChangeMsg(excludeInitData);

        //生成变动明细
        new PositionChangeDetailServiceImpl().saveChangeDetail(changeDetails);

    }

    /**
     * 输入参数校验
     * @param sourceType
     * @param afterData
     * @return
     */
    private boolean checkParams(String sourceType, DynamicObject[] afterData){
        // sourceType must be a key of ChangeEventConstants.sourceTypeEntity.
        if(!ChangeEventConstants.sourceTypeEntity.containsKey(sourceType)){
            return false;
        }
        if(afterData == null || afterData.length == 0){
            return false;
        }
        return true;
    }

     /**
      * The summary row gets its own generated id, separate from the event id. billid is looked up
      * by the after record's id and is left unset when the map is null; a missing key sets it to
      * null.
      */
     private DynamicObject handleEventSum(DynamicObject after, Long eventId, Date now, Map<Long, Long> afterVidToBillIdMap) {
        DynamicObject event = newEmptyDynamicObject("hbpm_changetransum");
        Long id = createId("hbpm_changetransum");
        event.set("id", id);
        event.set("creator", RequestContext.get().getCurrUserId());
        event.set("createtime", now);
        event.set("event", eventId);
        event.set("targetposition", after.getLong("boid"));
         // The reference ids are read with getString and stored as strings.
         event.set("changetype", after.getString("changetype.id"));
         event.set("changescene", after.getString("changescene.id"));
         event.set("changereason", after.getString("changedesc.id"));
         event.set("changedate", after.getDate("bsed"));
        if(afterVidToBillIdMap != null){
            event.set("billid",afterVidToBillIdMap.get(after.getLong("id")));
        }
        return event;
    }

    /**
     * The detail row carries the same change fields as the summary but no billid.
     */
    private DynamicObject handleEventDetal(DynamicObject after, Long eventId, Date now) {
        DynamicObject event = newEmptyDynamicObject("hbpm_changetrandetail");
        Long id = createId("hbpm_changetrandetail");
        event.set("id", id);
        event.set("creator", RequestContext.get().getCurrUserId());
        event.set("createtime", now);
        event.set("event", eventId);
        event.set("targetposition", after.getLong("boid"));
        event.set("changetype", after.getString("changetype.id"));
        event.set("changescene", after.getString("changescene.id"));
        event.set("changereason", after.getString("changedesc.id"));
        event.set("changedate", after.getDate("bsed"));
        return event;
    }

    /**
     * beforeposition is the before version's id, or 0 when no before record shares the boid.
     * afterposition is 0 when the change type id is 1030 and is the after version's id otherwise.
     */
    private DynamicObject handleOperDetail(DynamicObject after,DynamicObject before, Long eventId, String sourceType, Date now) {
        DynamicObject operDetail = newEmptyDynamicObject("hbpm_changeoperdetail");
        Long id = createId("hbpm_changeoperdetail");
        operDetail.set("id", id);
        operDetail.set("creator", RequestContext.get().getCurrUserId());
        operDetail.set("createtime", now);
        operDetail.set("event", eventId);
        operDetail.set("position", after.getLong("boid"));
        operDetail.set("changeoperate", after.getLong("changeoperate.id"));
        operDetail.set("changedate",after.getDate("bsed"));
        operDetail.set("beforeposition", before == null ? 0L : before.getLong("id"));
        operDetail.set("afterposition",after.getLong("changetype.id") == 1030 ? 0L :after.getLong("id"));
        return operDetail;
    }

    /**
     * 获取数据ID
     * @return
     */
    private static Long createId(String pageValue) {
        // Each call generates one new long id for the named entity.
        return ORM.create().genLongId(pageValue);
    }

    /**
     * 生成一个空的动态复杂属性
     * @param pageValue
     * @return
     */
    private DynamicObject newEmptyDynamicObject(String pageValue) {
        // Builds an empty object typed by the metadata of the named entity.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(pageValue);
        return new DynamicObject(dataEntityType);
    }

    @Override
    public void delEvent(List<Long> positionIds) {
        HRBaseServiceHelper eventsumHelper = new HRBaseServiceHelper("hbpm_changetransum");
        // Summaries are matched on TARGETPOSITION, and the Set removes duplicate event ids.
        // Summary, detail and operation-detail rows are then deleted in that order.
        DynamicObject[] eventsums = eventsumHelper.queryOriginalArray("id,event",new QFilter[]{new QFilter("TARGETPOSITION", "in",positionIds)});
        Set<Long> eventIds = Arrays.stream(eventsums).map(eventsum-> eventsum.getLong("event")).collect(Collectors.toSet());
        HBPMEventRepository.getInstance().delEventSum(eventIds);
        HBPMEventRepository.getInstance().delEventDetail(eventIds);
        HBPMEventRepository.getInstance().delOpDetail(eventIds);
    }

    @Override
    public Map<Long, List<DynamicObject>> getOpdetailByEventIds(List<Long> eventIds) {
        // A null or empty list returns an empty map without running a query.
        if(eventIds == null || eventIds.size() == 0){
            return Maps.newHashMapWithExpectedSize(8);
        }
        DynamicObject[] opDetails = HBPMEventRepository.getInstance().selectOpDetail(eventIds);
        Map<Long, List<DynamicObject>> eventIdToDetailsMap = Maps.newHashMapWithExpectedSize(eventIds.size());
        Arrays.stream(opDetails).forEach(opDetail->{
            Long eventId = opDetail.getLong("event");
            // Gets or creates the list, then puts it back. For example, details with events 7, 7
            // and 9 give {7:[a,b], 9:[c]}, kept in query order.
            List<DynamicObject> details = eventIdToDetailsMap.get(eventId);
            if(details == null){
                details = Lists.newArrayListWithExpectedSize(eventIds.size());
            }
            details.add(opDetail);
            eventIdToDetailsMap.put(eventId,details);
        });
        return eventIdToDetailsMap;
    }
}
