/*
 * Maps job records onto standard-position records and their history, business and event records,
 * then persists them in batches. The copy methods write fields from a job DynamicObject into a
 * target the caller supplies. The create path, copyValueFromJobToStandardPosition, also fills the
 * position type and every history-version field. The change path copies a smaller set of version
 * fields. The buildAndSave methods allocate empty targets through HisEventRepository, fill them
 * index by index with the matching copy method, and save each entity in one batch.
 * Standard-position versions are saved either directly through StandardPositionRepository or
 * through the history-model controller's save-version operation.
 */
package kd.hrmp.hbpm.business.service.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.repository.position.HisEventRepository;
import kd.hrmp.hbpm.business.domain.repository.position.StandardPositionRepository;
import kd.hrmp.hbpm.common.constants.StandardPositionConstants;

public class StandardPositionCommonService {
    /**
     * Read by getDarkStandardPositionType; each thread starts with its own empty HashMap of
     * initial capacity 16.
     */
    private static final ThreadLocal<Map<String, Object>> threadLocal = ThreadLocal.withInitial(() -> new HashMap(16));
    private static final String SELECT_COIN = "selectCoin";
    /**
     * Prefix put in front of each copied job number, so a job numbered "A01" becomes the standard
     * position numbered "JOB_A01".
     */
    private static final String TAG = "JOB_";

    /**
     * 复制属性从岗位到标准岗位
     * @param job 岗位
     * @param std 标准岗位
     * @return 标准岗位
     */
    public static DynamicObject copyValueFromJobToStandardPosition(DynamicObject job, DynamicObject std) {
        // The standard position reuses the job's id as both its id and its master id, so the two
        // records share a primary key. The job's boid becomes both the job reference and the
        // standard position's own boid.
        Long standId = job.getLong("id");

        std.set("id", standId);
        std.set("masterid", standId);
        std.set("job", job.get("boid"));
        std.set("job_id", job.get("boid"));
        std.set("createmode", "3");

        std.set("initstatus", job.get("initstatus"));

        // Only the create path sets the position type, and it comes from
        // getDarkStandardPositionType.
        std.set("positiontype", getDarkStandardPositionType());
        std.set("boid", job.get("boid"));

        // 复制岗位到标准岗位
        copyCommonValueFromJobToStandardPosition(job, std);


        // 历史版本构建
        setHisFieldValue(job, std);

        return std;
    }

    /**
     * 复制属性从岗位到标准岗位（变更时使用）
     * @param job 岗位
     * @param std 标准岗位
     */
    public static void copyValueFromChangeJobToStandardPosition(DynamicObject job, DynamicObject std) {
        // Uses the same id, boid and create-mode mapping as the create path, but never touches
        // positiontype, iscurrentversion, ismodify or hisversion, so whatever std already holds
        // for those fields survives the change.
        Long standId = job.getLong("id");

        std.set("id", standId);
        std.set("masterid", standId);
        std.set("job", job.get("boid"));
        std.set("job_id", job.get("boid"));
        std.set("createmode", "3");

        std.set("initstatus", job.get("initstatus"));

        std.set("boid", job.get("boid"));

        // 复制岗位到标准岗位
        copyCommonValueFromJobToStandardPosition(job, std);

        // 历史版本构建
        std.set("bsed", job.get("bsed"));
        std.set("bsled", job.get("bsled"));
        std.set("sourcevid", job.get("sourcevid"));
        std.set("firstbsed", job.get("firstbsed"));
        std.set("changebsed", job.get("changebsed"));
        std.set("bred", job.get("bred"));
        std.set("brled", job.get("brled"));
        std.set("changedescription", job.get("changedescription"));
        std.set("datastatus", job.get("datastatus"));
    }

    /**
     * 复制公共属性字段
     * @param job 岗位
     * @param std 标准岗位
     */
    public static void copyCommonValueFromJobToStandardPosition(DynamicObject job, DynamicObject std) {
        std.set("number", TAG + job.get("number"));
        std.set("name", job.get("name"));
        std.set("ctrlstrategy", job.get("ctrlstrategy"));

        std.set("jobscm", job.get("jobscm"));
        std.set("lowjoblevel", job.get("lowjoblevel"));
        std.set("highjoblevel", job.get("highjoblevel"));
        std.set("lowjobgrade", job.get("lowjobgrade"));
        std.set("highjobgrade", job.get("highjobgrade"));

        // Status and enable flag are copied as they are, so a disabled job yields a disabled
        // standard position.
        std.set("status", job.get("status"));
        std.set("enable", job.get("enable"));
        std.set("createtime", job.get("createtime"));
        std.set("modifytime", job.get("modifytime"));
        std.set("creator", job.get("creator"));
        std.set("modifier", job.get("modifier"));
        std.set("createorg", job.get("createorg"));
        std.set("org", job.get("org"));
        std.set("useorg", job.get("useorg"));
        // orgdesignbu has no job field of its own and takes the job's createorg value.
        std.set("orgdesignbu", job.get("createorg"));
        std.set("description", job.get("description"));
        std.set("disabler", job.get("disabler"));
        std.set("disabledate", job.get("disabledate"));
    }

    /**
     * Copies the twelve history-version fields from job to std unchanged; within this class it is
     * called only from the create path.
     */
    public static void setHisFieldValue(DynamicObject job, DynamicObject std) {
        std.set("bsed", job.get("bsed"));
        std.set("bsled", job.get("bsled"));
        std.set("iscurrentversion", job.get("iscurrentversion"));
        std.set("sourcevid", job.get("sourcevid"));
        std.set("ismodify", job.get("ismodify"));
        std.set("firstbsed", job.get("firstbsed"));
        std.set("changebsed", job.get("changebsed"));
        std.set("bred", job.get("bred"));
        std.set("brled", job.get("brled"));
        std.set("changedescription", job.get("changedescription"));
        std.set("hisversion", job.get("hisversion"));
        std.set("datastatus", job.get("datastatus"));
    }

    /**
     * 复制岗位历史事件到标准岗位历史事件
     * @param jobHisEvent 岗位历史事件
     * @param positionHisEvent 标准岗位历史事件
     */
    public static void copyHisEventFromJobToPosition(DynamicObject jobHisEvent, DynamicObject positionHisEvent) {
        // The id is carried over, so each standard-position history event shares its primary key
        // with the job history event it came from.
        positionHisEvent.set("id", jobHisEvent.get("id"));
        positionHisEvent.set("creator", jobHisEvent.get("creator"));
        positionHisEvent.set("createtime", jobHisEvent.get("createtime"));
        positionHisEvent.set("modifier", jobHisEvent.get("modifier"));
        positionHisEvent.set("modifytime", jobHisEvent.get("modifytime"));
        positionHisEvent.set("initstatus", jobHisEvent.get("initstatus"));

        positionHisEvent.set("vid", jobHisEvent.get("vid"));
        positionHisEvent.set("prestatus", jobHisEvent.get("prestatus"));
        positionHisEvent.set("prebsed", jobHisEvent.get("prebsed"));
        positionHisEvent.set("prebsled", jobHisEvent.get("prebsled"));
        positionHisEvent.set("busievent", jobHisEvent.get("busievent"));
    }

    /**
     * 复制岗位业务事件到标准岗位业务事件
     * @param jobBizEvent 岗位业务事件
     * @param positionBizEvent 标准岗位业务事件
     */
    public static void copyBizEventFromJobToPosition(DynamicObject jobBizEvent, DynamicObject positionBizEvent) {
        positionBizEvent.set("id", jobBizEvent.get("id"));
        positionBizEvent.set("creator", jobBizEvent.get("creator"));
        positionBizEvent.set("createtime", jobBizEvent.get("createtime"));
        positionBizEvent.set("modifier", jobBizEvent.get("modifier"));
        positionBizEvent.set("modifytime", jobBizEvent.get("modifytime"));
        positionBizEvent.set("initstatus", jobBizEvent.get("initstatus"));

        positionBizEvent.set("boid", jobBizEvent.get("boid"));
        positionBizEvent.set("isbusinesseventbo", jobBizEvent.get("isbusinesseventbo"));
        positionBizEvent.set("status", jobBizEvent.get("status"));
        positionBizEvent.set("canceledeventid", jobBizEvent.get("canceledeventid"));
        positionBizEvent.set("operateuser", jobBizEvent.get("operateuser"));
        positionBizEvent.set("operatedate", jobBizEvent.get("operatedate"));
        positionBizEvent.set("event", jobBizEvent.get("event"));
        // sourceentity is not copied; it is fixed to "hbpm_stposition" so every generated business
        // event points at the standard-position entity.
        positionBizEvent.set("sourceentity", "hbpm_stposition");
    }

    /**
     * 复制岗位事件到标准岗位事件
     * @param jobEvent 岗位事件
     * @param positionEvent 标准岗位事件
     */
    public static void copyEventFromJobToPosition(DynamicObject jobEvent, DynamicObject positionEvent) {
        // The id is carried over from the job event; buildAndSaveStandardPositionEventInfo relies
        // on this to find events already created in "hbpm_posevent".
        positionEvent.set("id", jobEvent.get("id"));
        positionEvent.set("creator", jobEvent.get("creator"));
        positionEvent.set("createtime", jobEvent.get("createtime"));
        positionEvent.set("modifier", jobEvent.get("modifier"));
        positionEvent.set("modifytime", jobEvent.get("modifytime"));
        positionEvent.set("initstatus", jobEvent.get("initstatus"));

        positionEvent.set("eventtype", jobEvent.get("eventtype"));
        positionEvent.set("executeway", jobEvent.get("executeway"));
        positionEvent.set("status", jobEvent.get("status"));
        positionEvent.set("eventbatchtype", jobEvent.get("eventbatchtype"));
        positionEvent.set("canceledeventid", jobEvent.get("canceledeventid"));
        positionEvent.set("operateuser", jobEvent.get("operateuser"));
        positionEvent.set("operatedate", jobEvent.get("operatedate"));

    }

    private static DynamicObject getDarkStandardPositionType() {
        // When the thread's map already holds selectCoin with any value other than "false", the
        // object stored under "positiontype" in that map is returned without a query. Otherwise
        // the "hbpm_positiontype" record whose id is POSITION_TYPE_JOB is loaded into a new local
        // map and returned from it.
        Map<String, Object> data = threadLocal.get();
        if (ObjectUtils.isEmpty(data)
                || ObjectUtils.isEmpty(data.get(SELECT_COIN))
                || HRStringUtils.equals("false", String.valueOf(data.get(SELECT_COIN)))) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positiontype");
            DynamicObject positionType = serviceHelper.loadDynamicObject(new QFilter[]{
                    new QFilter("id", "=", StandardPositionConstants.POSITION_TYPE_JOB)
            });
            data = new HashMap<>(16);
            data.put(SELECT_COIN, "true");
            data.put("positiontype", positionType);
        }
        return (DynamicObject) data.get("positiontype");
    }


    /**
     * Saves the given versions as they are through StandardPositionRepository and returns the same
     * array. It does not go through the history-model controller.
     */
    public static DynamicObject[] batchHisVersionFirstChange(DynamicObject[] dyns) {
        StandardPositionRepository.getInstance().saveBatch(Arrays.asList(dyns)) ;
        return dyns;
    }

    public static void buildAndSaveStandardPositionHisEventInfo(DynamicObject[] jobHisEvents) {
        // Null or empty input returns before any target object is created or saved.
        if(ObjectUtils.isEmpty(jobHisEvents)){
            return;
        }
        // Creates exactly one empty "hbpm_poshisevent" object per job history event. The loop
        // pairs them by index, so target i receives the fields of source i.
        List<DynamicObject> standHisEvent = HisEventRepository.getInstance().generateEmptyObject("hbpm_poshisevent", jobHisEvents.length);

        for (int index = 0; index < jobHisEvents.length; index++) {
            DynamicObject standardHisEvent = standHisEvent.get(index);
            DynamicObject jobHisEvent = jobHisEvents[index];

            copyHisEventFromJobToPosition(jobHisEvent, standardHisEvent);
        }

        // All targets are written in a single batch call after the loop has filled them.
        HisEventRepository.getInstance().saveBatch("hbpm_poshisevent", standHisEvent);
    }

    /**
     * Follows the same build-and-save flow as the history events, but targets "hbpm_posbizevent";
     * null or empty input returns without saving.
     */
    public static void buildAndSaveStandardPositionBizEventInfo(DynamicObject[] jobBizEvents) {
        if(ObjectUtils.isEmpty(jobBizEvents)){
            return;
        }
        List<DynamicObject> standBizEvenst = HisEventRepository.getInstance().generateEmptyObject("hbpm_posbizevent", jobBizEvents.length);

        for (int index = 0; index < jobBizEvents.length; index++) {
            DynamicObject standardBizEvent = standBizEvenst.get(index);
            DynamicObject jobBizEvent = jobBizEvents[index];

            copyBizEventFromJobToPosition(jobBizEvent, standardBizEvent);
        }

        HisEventRepository.getInstance().saveBatch("hbpm_posbizevent", standBizEvenst);
    }

    public static void buildAndSaveStandardPositionEventInfo(DynamicObject[] jobEvents) {
        if(ObjectUtils.isEmpty(jobEvents)){
            return;
        }

        // Existing "hbpm_posevent" records are looked up by the job event ids, which
        // copyEventFromJobToPosition reuses as primary keys.
        List<Long> ids = Arrays.stream(jobEvents)
                .map(data -> data.getLong("id"))
                .collect(Collectors.toList());
        DynamicObject[] existingEvents = HisEventRepository.getInstance().getEventDataByIds("hbpm_posevent", ids);

        List<DynamicObject> dealData = new ArrayList<>(jobEvents.length);

        if (!ObjectUtils.isEmpty(existingEvents)) {
            Set<Long> existingIds = Arrays.stream(existingEvents)
                    .map(data -> data.getLong("id"))
                    .collect(Collectors.toSet());
            // Only job events whose id is not already stored are kept. For job event ids 1, 2 and
            // 3, with 2 already present, standard events are created for 1 and 3 only.
            dealData = Arrays.stream(jobEvents)
                    .filter(data -> !existingIds.contains(data.getLong("id")))
                    .collect(Collectors.toList());
        } else {
            // When nothing exists yet, every job event is processed.
            dealData = Arrays.asList(jobEvents);
        }

        // If every id already exists, dealData is empty and nothing is generated or saved.
        if (!ObjectUtils.isEmpty(dealData)) {
            List<DynamicObject> standEvents = HisEventRepository.getInstance().generateEmptyObject("hbpm_posevent", dealData.size());

            for (int index = 0; index < dealData.size(); index++) {
                DynamicObject standardEvent = standEvents.get(index);
                DynamicObject jobEvent = dealData.get(index);

                copyEventFromJobToPosition(jobEvent, standardEvent);
            }

            HisEventRepository.getInstance().saveBatch("hbpm_posevent", standEvents);
        }
    }


    /**
     * Runs the history model's SAVE_VERSION operation on "hbpm_stposition" for the given objects.
     * It returns the new dynamic objects from the response data, not the input array.
     */
    public static DynamicObject[] batchHisVersionChange(DynamicObject[] dyns) {
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setEntityNumber("hbpm_stposition");
        hisVersionParamBo.setHisDyns(dyns);
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        HisResponse<VersionChangeRespData> versionChangeRespDataHisResponse = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
        return versionChangeRespDataHisResponse.getData().getNewDynamicObjects();
    }
}
