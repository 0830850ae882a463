/*
 * Records position change history and can undo it by batch. saveChangeDetail splits incoming
 * changes into report-relation changes and attribute changes. It reuses an existing change-record
 * header per position or builds a new one, adds one event row per change plus detail rows, and
 * saves headers, events and details in that order. rollbackChangeDetailByBatchNumber gathers the
 * ids of a batch's records, nested events and nested details and deletes them. New ids come from a
 * GetIdsMethod instance that each save call creates and the builder methods share.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hrmp.hbpm.business.domain.bo.workrole.ReportRelationHisPreDataVersionBo;
import kd.hrmp.hbpm.business.domain.repository.position.PositionChangeDetailRepository;
import kd.hrmp.hbpm.business.domain.service.position.IChangeDetailService;
import kd.hrmp.hbpm.business.domain.service.position.IReportRelationHisService;
import kd.hrmp.hbpm.business.utils.DynamicConvertUtils;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;
import kd.hrmp.hbpm.common.constants.ChangeEventConstants;
import kd.hrmp.hbpm.common.constants.PositionDetailConstants;

public class PositionChangeDetailServiceImpl implements IChangeDetailService {

    private static Log LOG = LogFactory.getLog(PositionChangeDetailServiceImpl.class);


    /**
     * Entity types for the record header, the event entry and the event detail entry, resolved
     * once per service instance and used by the builder methods to create new rows.
     */
    private MainEntityType dataEntityTypeDetail = MetadataServiceHelper.getDataEntityType("hbpm_chgrecord");
    private MainEntityType dataEntityTypeEvent = MetadataServiceHelper.getDataEntityType("hbpm_chgrecordevt");
    private MainEntityType dataEntityTypeEventDetail = MetadataServiceHelper.getDataEntityType("hbpm_chgrecorddetail");

    /**
     * Set at the start of every saveChangeDetail call; the build methods call getId on it, so they
     * only work after that assignment.
     */
    private GetIdsMethod getIdsMethod;

    @Override
    public void saveChangeDetail(List<ChangeDetailEntity> changeDetails) {
        if (changeDetails == null || changeDetails.size() <= 0) {
            LOG.info("PositionChangeDetailServiceImpl saveChangeDetail valideAndFilterData changeDetails {}", changeDetails);
            return;
        }
        // Only non-null boids are used to look up existing headers; if every change lacks a boid,
        // nothing is processed or saved.
        List<Long> boids = changeDetails.stream()
                .filter(data -> data.getBoid() != null).map(ChangeDetailEntity::getBoid).collect(Collectors.toList());
        LOG.info("PositionChangeDetailServiceImpl saveChangeDetail valideAndFilterData changeDetails  boids {}", boids);
        if (boids == null || boids.size() <= 0) {
            return;
        }
        //获取已有变更记录
        Map<Long, DynamicObject> detailMap = new HashMap<>(boids.size());
        DynamicObject[] exitMainDatas = PositionChangeDetailRepository.getInstance().getBaseInfoByPositionIds(boids);
        // Existing headers are keyed by their position id; if two headers share a position, the
        // merge function keeps the later one.
        detailMap.putAll(Arrays.stream(exitMainDatas)
                .collect(Collectors.toMap(dy -> dy.getLong("position.id"), dy -> dy, (v1, v2)->v2)));
        // Prefetches as many ids as there are changes; each header and each event row consumes
        // one, and getId fetches another block of the same size when the queue runs out. Example:
        // 3 changes that all need new headers use 6 ids, so 3 come from the first block and 3 from
        // a second.
        getIdsMethod = new GetIdsMethod(changeDetails.size());
        List<DynamicObject> detailNewData = new ArrayList<>(boids.size() - detailMap.size());
        List<DynamicObject> eventNewData = new ArrayList<>(changeDetails.size());
        List<DynamicObject> eventDetailNewData = new ArrayList<>(changeDetails.size() * 2);
        //变更关系
        List<ChangeDetailEntity> relationChangeDatas = new ArrayList<>(changeDetails.size());
        //变更属性
        List<ChangeDetailEntity> attrChangeDatas = new ArrayList<>(changeDetails.size());
        for (ChangeDetailEntity data : changeDetails) {
            // Changes in the relation-update scene go to the relation list; every other scene is
            // treated as an attribute change.
            if (data.getChangeSceneId() == ChangeEventConstants.SCENE_RELATE_UPDATE) {
                relationChangeDatas.add(data);
            }  else {
                attrChangeDatas.add(data);
            }

        }
        LOG.info("PositionChangeDetailServiceImpl saveChangeDetail attrChangeDatas {}", attrChangeDatas);
        //处理变更
        dealChangeInfo(detailMap, attrChangeDatas, detailNewData, eventNewData, eventDetailNewData);
        //处理关系变更
        LOG.info("PositionChangeDetailServiceImpl saveChangeDetail relationChangeDatas {}", relationChangeDatas);
        dealReportRelationChangeInfo(detailMap, relationChangeDatas, eventNewData, eventDetailNewData);

        //批量保存数据到数据库
        if (detailNewData.size() > 0) {
            SaveServiceHelper.save(detailNewData.toArray(new DynamicObject[0]));
        }
        if (eventNewData.size() > 0) {
            SaveServiceHelper.save(eventNewData.toArray(new DynamicObject[0]));
        }
        if (eventDetailNewData.size() > 0) {
            SaveServiceHelper.save(eventDetailNewData.toArray(new DynamicObject[0]));
        }
    }

    @Override
    public void rollbackChangeDetailByBatchNumber(long batchNumber) {
        LOG.info("PositionChangeDetailServiceImpl rollbackChangeDetailByBatchNumber start batchNumber:{}", batchNumber);
        // Non-positive batch numbers are treated as no batch, and nothing is deleted.
        if (batchNumber <= 0L) {
            return;
        }
        DynamicObject[] changeRecord = PositionChangeDetailRepository.getInstance().getInfoByBatchNumber(batchNumber);
        if (changeRecord == null || changeRecord.length <= 0) {
            return;
        }
        List<Long> changeRecordIds = new ArrayList<>(changeRecord.length);
        List<Long> changeRecordEventIds = new ArrayList<>(changeRecord.length);
        List<Long> changeRecordDetailIds = new ArrayList<>(changeRecord.length);
        // Collects header ids, the ids of each header's evententry rows and the ids of each
        // event's detailentry rows; empty or missing collections are skipped.
        Arrays.stream(changeRecord).forEach(data -> {
            changeRecordIds.add(data.getLong("id"));
            DynamicObjectCollection eventDyns = data.getDynamicObjectCollection("evententry");
            if (eventDyns != null && eventDyns.size() > 0) {
                for (DynamicObject event : eventDyns) {
                    changeRecordEventIds.add(event.getLong("id"));
                    DynamicObjectCollection detailDyns = event.getDynamicObjectCollection("detailentry");
                    if (detailDyns != null && detailDyns.size() > 0) {
                        changeRecordDetailIds.addAll(detailDyns.stream().map(detail -> detail.getLong("id")).collect(Collectors.toSet()));
                    }
                }
            }
        });
        // The same delete method is called for all three id lists, one list at a time.
        if (changeRecordIds.size() > 0){
            PositionChangeDetailRepository.getInstance().deleteChgRecordByIds(changeRecordIds);
        }
        if (changeRecordEventIds.size() > 0) {
            PositionChangeDetailRepository.getInstance().deleteChgRecordByIds(changeRecordEventIds);
        }
        if (changeRecordDetailIds.size() > 0) {
            PositionChangeDetailRepository.getInstance().deleteChgRecordByIds(changeRecordDetailIds);
        }
        LOG.info("PositionChangeDetailServiceImpl rollbackChangeDetailByBatchNumber end  batchNumber:{}", batchNumber);
    }


    private void dealChangeInfo(Map<Long, DynamicObject> detailMap, List<ChangeDetailEntity> attrChangeDatas,
                                List<DynamicObject> detailNewData, List<DynamicObject> eventNewData, List<DynamicObject> eventDetailNewData) {
        for (ChangeDetailEntity data : attrChangeDatas) {
            DynamicObject after = data.getAfter();
            // Changes without an after snapshot produce no header, event or detail.
            if (after == null) {
                continue;
            }
            // The header is looked up by the boid of the after snapshot, not by the entity's own
            // boid.
            long boid = after.getLong("boid");
            //主表已有数据
            DynamicObject dyDetail = detailMap.get(boid);
            //主表没有数据，构建新存储的数据
            if (dyDetail == null) {
                dyDetail = buildDetailData(data);
                // The new header is put into the map so later changes for the same position in
                // this batch reuse it instead of creating another.
                detailMap.put(boid, dyDetail);
                detailNewData.add(dyDetail);
            }
            //构建变更申请单数据
            DynamicObject dyEvent = buildEventData(data, dyDetail.getLong("id"));
            eventNewData.add(dyEvent);
            // 场景1010、1050及无变更前数据时不生成变更明细
            Long changeSceneId = data.getChangeSceneId();
            // Add scenes and changes without a before snapshot still get an event row, but no
            // per-property detail rows.
            if (changeSceneId != ChangeEventConstants.SCENE_ADD && changeSceneId != ChangeEventConstants.TYPE_INIT_ADD && data.getBefore() != null) {
                //构建变更明细数据
                List<DynamicObject> eventDetails = buildChangeEventDetailEntity(data, dyEvent.getLong("id"));
                eventDetailNewData.addAll(eventDetails);
            }
        }
    }

    private void dealReportRelationChangeInfo(Map<Long, DynamicObject> detailMap, List<ChangeDetailEntity> relationChangeDatas,
                                              List<DynamicObject> eventNewData, List<DynamicObject> eventDetailNewData) {
        if (relationChangeDatas == null || relationChangeDatas.size() <= 0) {
            return;
        }
        IReportRelationHisService service = new ReportRelationHisServiceImpl();
        List<ReportRelationHisPreDataVersionBo> bos =  service.getNonAdminReportRelationPreVersionDataByPositions(relationChangeDatas);
        // Previous-version relation data is keyed by event id; if two entries share an event, the
        // later one wins.
        Map<Long, ReportRelationHisPreDataVersionBo> boMap = bos.stream().collect(Collectors.toMap(ReportRelationHisPreDataVersionBo::getEventId, v1 -> v1, (v1, v2)->v2));
        for (ChangeDetailEntity data : relationChangeDatas) {
            Long eventId = data.getEventId();
            ReportRelationHisPreDataVersionBo reportRelationHisPreDataVersionBo = boMap.get(eventId);
            // A relation change is skipped when no previous-version data matches its event or when
            // its position has no header; no new header is created here.
            if (reportRelationHisPreDataVersionBo == null) {
                continue;
            }
            long boid = reportRelationHisPreDataVersionBo.getPositionBoId();
            //主表已有数据
            DynamicObject dyDetail = detailMap.get(boid);
            if (dyDetail == null) {
                continue;
            }
            //构建变更申请单数据
            DynamicObject dyEvent = buildEventData(data, dyDetail.getLong("id"));
            eventNewData.add(dyEvent);
            //构建变更明细数据
            DynamicObject eventDetails = buildRelationChangeEventDetailEntity(data, reportRelationHisPreDataVersionBo, dyEvent.getLong("id"));
            eventDetailNewData.add(eventDetails);
        }
    }


    /**
     * Copies the audit and init fields and the org from the after snapshot into a new header, and
     * stores the snapshot's boid as the position.
     */
    private DynamicObject buildDetailData(ChangeDetailEntity data) {
        DynamicObject positionData = data.getAfter();

        DynamicObject dyDetail = new DynamicObject(dataEntityTypeDetail);
        dyDetail.set("id", getIdsMethod.getId());
        dyDetail.set("creator", positionData.get("creator"));
        dyDetail.set("createtime", positionData.get("createtime"));
        dyDetail.set("modifier", positionData.get("modifier"));
        dyDetail.set("modifytime", positionData.get("modifytime"));
        dyDetail.set("initdatasource", positionData.get("initdatasource"));
        dyDetail.set("initstatus", positionData.get("initstatus"));
        dyDetail.set("initbatch", positionData.get("initbatch"));
        dyDetail.set("position", positionData.getLong("boid"));
        dyDetail.set("org", positionData.get("org"));
        return dyDetail;
    }

    /**
     * parent links the event to its header; targetposition carries the entity's boid, while
     * hisposition takes the id of the after snapshot when one exists.
     */
    private DynamicObject buildEventData(ChangeDetailEntity data, long detailId) {
        DynamicObject dyEvent = new DynamicObject(dataEntityTypeEvent);
        dyEvent.set("id",getIdsMethod.getId() );
        dyEvent.set("event", data.getEventId());
        dyEvent.set("targetposition", data.getBoid());
        dyEvent.set("changetype", data.getChangeTypeId());
        dyEvent.set("changescene", data.getChangeSceneId());
        dyEvent.set("changedate", data.getChangeDate());
        dyEvent.set("operatetime", data.getOperateTime());
        dyEvent.set("operator", data.getModifier());
        dyEvent.set("parent", detailId);
        dyEvent.set("changereason", data.getChangeReasonId());
        DynamicObject after = data.getAfter();
        if (after != null) {
            dyEvent.set("hisposition", after.getLong("id"));
        }
        return dyEvent;
    }

    /**
     * Compares the after snapshot with the before snapshot, ignoring the properties in
     * EXCLUDEPROPS, and emits one detail row per property whose values differ; it returns an empty
     * list when there are no results.
     */
    private List<DynamicObject> buildChangeEventDetailEntity(ChangeDetailEntity data, long eventId) {
        DynamicObject positionData = data.getAfter();
        DynamicObject beforeData = data.getBefore();
        List<DynamicObject>  result = new ArrayList<>(16);

        DynamicConvertUtils dynamicCompareUtils = new DynamicConvertUtils(PositionDetailConstants.EXCLUDEPROPS);
        List<DynamicConvertUtils.CompareResult> compareResults = dynamicCompareUtils.compareAndGetAllDiffCol(positionData, beforeData);
        if (compareResults != null && compareResults.size() > 0) {
            for (DynamicConvertUtils.CompareResult compareResult : compareResults) {
                if (compareResult.isSame()) {
                    continue;
                }
                // 构建变更明细实体
                DynamicObject dyEventdetail = new DynamicObject(dataEntityTypeEventDetail);
                dyEventdetail.set("changeoperate",data.getChangeOperateId());
                dyEventdetail.set("changentity",positionData.getDataEntityType().getName());
                dyEventdetail.set("parent",eventId);
                dyEventdetail.set("propkey",compareResult.getPropKey());
                dyEventdetail.set("beforevalue",compareResult.getBeforeValue());
                dyEventdetail.set("aftervalue",compareResult.getAfterValue());
                result.add(dyEventdetail);
            }
        }
        return result;
    }


    /**
     * Builds one detail row for the report relation. aftervalue holds the distinct ids of the
     * current relation rows joined by commas, for example ids 11 and 12 give "11,12", in set
     * order. beforevalue joins the previous-version ids in list order. Either value stays unset
     * when its list is empty.
     */
    private DynamicObject buildRelationChangeEventDetailEntity(ChangeDetailEntity data, ReportRelationHisPreDataVersionBo bo, long eventId) {
        List<DynamicObject> datas = bo.getData();
        List<Long> beforeDatas = bo.getPreVersionIds();
        DynamicObject dyEventdetail = new DynamicObject(dataEntityTypeEventDetail);
        dyEventdetail.set("changeoperate",data.getChangeOperateId());
        dyEventdetail.set("changentity","hbpm_reportingrelation");
        dyEventdetail.set("parent",eventId);
        dyEventdetail.set("propkey","reportrelation");
        if (datas != null && datas.size() > 0) {
            //变更后的数据
            Set<Long> sourceIds = datas.stream().map(dataInfo -> dataInfo.getLong("id")).collect(Collectors.toSet());
            dyEventdetail.set("aftervalue", StringUtils.join(sourceIds.toArray(), ","));
        }
        //变更前的数据
        if (beforeDatas != null && beforeDatas.size() > 0) {
            dyEventdetail.set("beforevalue", StringUtils.join(beforeDatas.toArray(), ","));
        }
        return dyEventdetail;
    }

    /**
     * Hands out prefetched global ids from a queue; the private constructor means only the
     * enclosing service creates it.
     */
    public static class GetIdsMethod {
        private int size;
        private Queue<Long> ids;

        private GetIdsMethod(int size) {
            this.size = size;
        }

        public void initIds() {
            long[] dbIds = DB.genGlobalLongIds(size);
            Queue<Long> ids = new LinkedList<>();
            for (long id : dbIds) {
                ids.add(id);
            }
            this.ids = ids;
        }
        public long getId() {
            // Refills the queue with a new block of size ids when it is empty, and returns 0 if no
            // id can be taken.
            if (ids == null || ids.size() <= 0) {
                initIds();
            }
            if (ids != null && ids.size() > 0) {
                Long id = ids.poll();
                return id == null ? 0 : id;
            }
            return 0;
        }
    }
}
