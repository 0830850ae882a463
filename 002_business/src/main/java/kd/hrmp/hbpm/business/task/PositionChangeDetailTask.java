/*
 * Builds position change detail records for history events that do not have any yet. execute first
 * collects the event ids already in the change detail store, then loads every other event detail
 * row and passes them to doEventService in batches of at most MAX_BATCH. For each batch,
 * doEventService loads the operation details of those events and the before and after position
 * data they point to. It then saves one ChangeDetailEntity per operation detail through
 * PositionChangeDetailServiceImpl. getQueryProps decides which hbpm_positionhr columns are read
 * for those position snapshots.
 */
package kd.hrmp.hbpm.business.task;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hrmp.hbpm.business.domain.repository.position.HisEventRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionChangeDetailRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.service.impl.position.PositionChangeDetailServiceImpl;
import kd.hrmp.hbpm.business.domain.service.position.IChangeDetailService;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;
import kd.hrmp.hbpm.common.constants.PositionDetailConstants;

public class PositionChangeDetailTask extends AbstractTask {

    private static Log LOG = LogFactory.getLog(PositionChangeDetailTask.class);

    /**
     * Batch cap shared by the flush test in execute and by calSize when it sizes each new batch
     * list.
     */
    private static Integer MAX_BATCH = 10000;

    @Override
    public void execute(RequestContext reqCtx, Map<String, Object> params) throws KDException {
        Long startTime = System.currentTimeMillis();
        // Stays empty when no change details exist yet, so the event query then excludes nothing.
        List<Long> excludeIds = new ArrayList<>(8);
        // 排除已生成明细的事件，减小查询范围
        DynamicObject[] changeDetailEvents = PositionChangeDetailRepository.getInstance().getAllEventInfo();
        if (changeDetailEvents != null && changeDetailEvents.length > 0) {
            excludeIds = Arrays.stream(changeDetailEvents).map(data -> data.getLong("event")).collect(Collectors.toList());
        }
        LOG.info("--PositionChangeDetailTask execute events query by excludeIds : {}",excludeIds);
        DynamicObject[] events = HisEventRepository.getInstance().getEventDetailDataByExcludeEventIds(excludeIds);
        if (events != null && events.length > 0) {
            // The first batch list is sized to the smaller of events.length and MAX_BATCH.
            List<DynamicObject> eventsBatch = getEmptyList(events.length, 0 );
            for (int index = 0; index < events.length; index++) {
                eventsBatch.add(events[index]);
                // Flushes on a full batch or at the last element, so the tail is never dropped;
                // 25000 events give batches of 10000, 10000 and 5000, each saved before the next
                // is filled.
                if (eventsBatch.size() >= MAX_BATCH || index == events.length - 1) {
                    doEventService(eventsBatch);
                    // index is the last element already taken, so calSize derives the new list's
                    // capacity from the count after it, capped at MAX_BATCH; for example 25000 and
                    // 9999 give 10000.
                    eventsBatch = getEmptyList(events.length, index);
                }
            }

            // Elapsed milliseconds since execute started; this is only logged when events were
            // found.
            LOG.info("--PositionChangeDetailTask execute time : {}",System.currentTimeMillis()-startTime);
            return;
        }
        LOG.info("--PositionChangeDetailTask execute has no events data");
    }

    private void doEventService(List<DynamicObject> events) {
        // Collected into a Set, so an event id repeated across rows is queried once.
        Set<Long> eventIds = events.stream().map(data -> data.getLong("event")).collect(Collectors.toSet());
        DynamicObject[] opDetails = HisEventRepository.getInstance().getOpDetailDataByEventIds(eventIds);
        if (opDetails != null && opDetails.length > 0) {
            // Null or non-positive ids on either side are skipped, so a detail with only a before
            // or only an after position adds just that id.
            Set<Long> positionIds = new HashSet<>(opDetails.length * 2);
            Arrays.stream(opDetails).forEach(data ->{
                Long beforePositionId = data.getLong("beforeposition");
                if (beforePositionId != null && beforePositionId > 0) {
                    positionIds.add(beforePositionId);
                }
                Long afterPositionId = data.getLong("afterposition");
                if (afterPositionId != null && afterPositionId > 0 ) {
                    positionIds.add(afterPositionId);
                }
            });

            LOG.info("--PositionChangeDetailTask execute current batch positionIds : {}",positionIds);
            // With no usable position id, the batch saves nothing even when operation details
            // exist.
            if (positionIds.size() <= 0) {
                return;
            }
            String queryProps = getQueryProps();
            DynamicObject[] positions = PositionQueryRepository.getInstance().queryPositionsPropsByIds(queryProps, positionIds);
            Map<Long,DynamicObject> positionDataMap = new HashMap<>(8);
            if (positions !=null && positions.length > 0) {
                // Each queried row is copied into a new hbpm_positionhr object, so every snapshot
                // is a full object of that type holding the queried values.
                MainEntityType dataEntityTypePosition = MetadataServiceHelper.getDataEntityType("hbpm_positionhr");
                List<DynamicObject> positionDatas = new ArrayList<>(positions.length);
                for (DynamicObject pos:positions ) {
                    DynamicObject newPosition = new DynamicObject(dataEntityTypePosition);
                    HRDynamicObjectUtils.copy(pos,newPosition);
                    newPosition.set("id",pos.get("id"));  //重新copy值 时 id 给弄丢了
                    positionDatas.add(newPosition);
                }
                // Keyed by position id; if an id appears twice, the later object wins.
                positionDataMap = positionDatas.stream().collect(Collectors.toMap(data -> data.getLong("id"), v1 -> v1, (v1, v2) -> v2));
            }

            // Groups the operation details by event so that the loop below can find each event's
            // rows by id.
            Map<Long,List<DynamicObject>> opDetailMap = Arrays.stream(opDetails).collect(Collectors.groupingBy(data ->data.getLong("event")));

            List<ChangeDetailEntity> changeDetails = Lists.newArrayListWithExpectedSize(events.size());
            for (DynamicObject event:events ) {
                Long eventId = event.getLong("event");
                // Rows with a null or non-positive event id, or whose event has no operation
                // details, produce no change detail.
                if(eventId != null && eventId > 0){
                    List<DynamicObject> eventOpDetails = opDetailMap.get(eventId);
                    if (eventOpDetails !=null &&  eventOpDetails.size()> 0){
                        // Creator, change type, scene and reason come from the event and are
                        // shared by all of its operation details; the creator is passed as the
                        // modifier.
                        Long modifier = event.getLong("creator.id");
                        Long changeTypeId= event.getLong("changetype.id");
                        Long changeSceneId = event.getLong("changescene.id");
                        Long changeReasonId = event.getLong("changereason.id");

                        for (DynamicObject eventOpDetail : eventOpDetails) {
                            Long boid = eventOpDetail.getLong("position");
                            // A position id that was zero, null or not returned by the query gives
                            // a null before or after snapshot.
                            DynamicObject beforeDyn = positionDataMap.get(eventOpDetail.getLong("beforeposition"));
                            DynamicObject afterDyn = positionDataMap.get(eventOpDetail.getLong("afterposition"));
                            Date operateTime = eventOpDetail.getDate("createtime");
                            Long changeOperateId = eventOpDetail.getLong("changeoperate.id");
                            Date changeDate = eventOpDetail.getDate("changedate");
                            changeDetails.add(new ChangeDetailEntity(boid,beforeDyn,afterDyn,eventId,operateTime,modifier,changeOperateId,changeTypeId,changeSceneId,changeReasonId,changeDate,null));
                        }
                    }

                }
            }

            LOG.info("--PositionChangeDetailTask execute current batch changeDetails size : {}",changeDetails.size());
            IChangeDetailService service = new PositionChangeDetailServiceImpl();
            // The save is skipped when no event in the batch matched any operation detail.
            if (changeDetails.size()> 0) {
                service.saveChangeDetail(changeDetails);

            }
            return;
        }
        LOG.info("--PositionChangeDetailTask execute current batch has no opDetails data");
    }


    private List<DynamicObject> getEmptyList(int size, int index) {
        return new ArrayList<>(calSize(size,index));
    }

    // 剩余数量，最多为一批的大小
    private int calSize(int size, int index) {
        // Returns the count after index capped at MAX_BATCH, or 0 when size is not positive or
        // index has reached size; for example, size 3 and index 2 give 1.
        if (size > 0 && size > index) {
            if (size - index > MAX_BATCH) {
                return MAX_BATCH;
            } else {
                return size-index;
            }
        }
        return 0;
    }


    /**
     * Builds the comma-separated select list for the position query: every persisted
     * hbpm_positionhr property not in PositionDetailConstants.EXCLUDEPROPS, followed by a fixed
     * set of audit, org and bsed fields.
     */
    private String getQueryProps() {
        MainEntityType dataEntityTypeDetail = MetadataServiceHelper.getDataEntityType("hbpm_positionhr");
        DataEntityPropertyCollection props = dataEntityTypeDetail.getProperties();
        Set<String> propCols = new HashSet<>(props.size());
        props.stream().forEach(prop ->{
            String name = prop.getName();
            if (!prop.isDbIgnore() && !PositionDetailConstants.EXCLUDEPROPS.contains(name)) {
                propCols.add(name);
            }

        });

        // The column order follows HashSet iteration, so it is not specified.
        String result = StringUtils.join(propCols.toArray(), ",");
        // The separator is only added when some property was kept, so an empty set does not leave
        // a leading comma.
        if (!result.isEmpty()) {
            result += ",";
        }
        result += "initdatasource,initstatus,initbatch,modifier,creator,createtime,modifytime,org,bsed";
        return result;
    }
}
