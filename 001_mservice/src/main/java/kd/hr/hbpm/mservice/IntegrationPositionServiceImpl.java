/*
 * Creates or changes positions in batches of at most 500 records through an integration API. Both
 * paths validate each incoming record and collect error messages per position number. They copy
 * valid records into the position API entity type, fill system fields, replace job level and grade
 * sequence references with freshly loaded objects, and run a local "save_api" or "change_api"
 * operation. Just before that operation, the id-to-number field is rebuilt, so validation errors
 * the operation reports by primary key can be listed by position number. The change path also
 * restores locked fields from the stored current version and prunes records using a diff
 * controller. Each public method returns a map with message, data and errorCode keys.
 */
package kd.hr.hbpm.mservice;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.application.impl.common.CompareDiffController;
import kd.hr.hbp.business.domain.model.newhismodel.api.comparediff.CompareDiffApiInputParam;
import kd.hr.hbp.business.domain.model.newhismodel.api.comparediff.CompareDiffApiOutPutParam;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbpm.mservice.api.IIntegrationPositionService;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.utils.PositionJobRangeServiceHelper;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.common.constants.HBPMProjectNameConstants;
import kd.hrmp.hbpm.common.constants.PositionEntityConstants;
import kd.hrmp.hbpm.common.model.DyMapModel;
import kd.hrmp.hbpm.common.util.Map2Dy;

/**
 * @Description 岗位集成api
 */
public class IntegrationPositionServiceImpl implements IIntegrationPositionService {

    private static final Log logger = LogFactory.getLog(IntegrationPositionServiceImpl.class);

    /**
     * Passed to addSystemField as the type on the save path; with this value the parent's
     * establishment date and first effective date are defaulted from its bsed.
     */
    private static final String ADD_POSITION = "addPosition";

    /**
     * Passed to addSystemField on the change path; any value other than ADD_POSITION skips the
     * parent date defaults.
     */
    private static final String CHANGE_POSITION = "changePosition";

    /**
     * Shared between a public call and its result building: initIdNumberMap replaces it just
     * before the operation runs, and getPositionNumber reads it while buildResult translates the
     * operation's primary keys into numbers. It is only filled when at least one record reaches
     * the operation.
     */
    private Map<Long,String> idNumberMap;

    /**
     * Fields whose incoming values buildPositions overwrites with the stored current version's
     * values before a change is accepted, so a change request can never alter them.
     */
    private static final Set<String> FORBID_CHANGE_FIELDS = new HashSet<>(
            Arrays.asList("boid",
                    "adminorg", "workrole", "org",
                    "positiontype","establishmentdate",
                    "initdatasource", "initstatus", "initbatch",
                    "tobedisable","creator",
                    "createtime", "firstbsed"));

    /**
     * Handed to the diff controller as fields to leave out when comparing incoming records with
     * stored ones, so differences in these audit, version and status fields do not count.
     */
    private static final Set<String> IGNORE_FIELDS = new HashSet<>(
            Arrays.asList("issyspreset", "disabler", "disabledate",
                    "initdatasource", "initstatus", "initbatch", "iscurrentversion", "datastatus",
                    "sourcevid", "firstbsed", "changebsed", "bred", "brled",
                    "brfd", "ismodify", "bsed", "bsled", "changedescription",
                    "hisversion", "creator", "modifier", "createtime",
                    "modifytime", "masterid"));

    @Override
    public Map<String, Object> savePositionTest(List<Map<String,Object>> data){
        // Map2Dy builds dynamic objects of the position API entity from the raw maps, guided by
        // the metadata name set on the model.
        List<DynamicObject> list = convertToDynList(HBPMProjectNameConstants.PAGE_HBPM_POSITION_API, data);
        // The list is copied into a new ArrayList before it is passed on.
        return savePosition(new ArrayList<>(list));
    }

    @Override
    public Map<String, Object> changePositionTest(List<Map<String,Object>> data){
        List<DynamicObject> list = convertToDynList(HBPMProjectNameConstants.PAGE_HBPM_POSITION_API, data);
        return changePosition(new ArrayList<>(list));
    }

    /**
     * Wraps the raw rows and the target entity name in a DyMapModel and lets Map2Dy convert them
     * in one call.
     */
    private List<DynamicObject> convertToDynList(String entityName,List<Map<String,Object>> data){
        Map2Dy map2Dy = new Map2Dy();
        DyMapModel dyMapModel = new DyMapModel();
        dyMapModel.setData(data);
        dyMapModel.setMetadata(entityName);
        return map2Dy.map2DynamicObject(dyMapModel);
    }

    @Override
    public Map<String, Object> savePosition(List<DynamicObject> positions) {
        logger.info("Integration save position params is {}", positions);
        // The limit is checked before any id generation or query; exactly 500 records are still
        // accepted, and 501 return the generic error map with no per-record data.
        if(positions.size() > 500){
            return buildErroResult("The data volume cannot exceed 500");
        }
        List<DynamicObject> positionApis = new ArrayList<>(positions.size());
        Map<String, List<String>> errorInfoMap = new HashMap<>();
        Set<Long> jobScmIds = new HashSet<>(16);
        Set<Long> jobIds = new HashSet<>(16);
        Set<Long> jobFamilyIds = new HashSet<>(16);
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(HBPMProjectNameConstants.PAGE_HBPM_POSITION_API);
        // One id is pre-generated for every input record, but it is used only where that record's
        // id is 0. For three records where only the second has id 0, that record gets ids[1] and
        // ids[0] and ids[2] go unused.
        long[] ids = ORM.create().genLongIds(HBPMProjectNameConstants.PAGE_HBPM_POSITION_API, positions.size());
        List<Long> parentIds = new ArrayList<>(positions.size());
        List<Long> positionIds = new ArrayList<>(positions.size());
        // The first pass assigns ids and gathers job, job sequence, job family and parent ids for
        // all records. The helper and the parent lookup below are both built once from these sets,
        // before any record is checked.
        for (int idx = 0; idx < positions.size(); idx++) {
            if(positions.get(idx).getLong("id") == 0L){
                positions.get(idx).set("id",ids[idx]);
            }

            handleJobInfo(positions.get(idx), jobScmIds, jobIds, jobFamilyIds);
            DynamicObject parent = positions.get(idx).getDynamicObject("parent");
            if (parent != null) {
                parentIds.add(parent.getLong("id"));
            }
            // Ids of the records in the batch itself, so a parent that is being created in the
            // same call counts as existing.
            positionIds.add(positions.get(idx).getLong("id"));
        }
        DynamicObject[] parentFromDBs = PositionQueryRepository.getInstance().queryPositionInfo(parentIds);
        // Ids of the referenced parents that were actually found in storage.
        Set<Long> parentFromDBIds = Arrays.stream(parentFromDBs).map(parent -> parent.getLong("id")).collect(Collectors.toSet());
        PositionJobRangeServiceHelper positionJobRangeServiceHelper = initPositionJobRangeServiceHelper(jobScmIds, jobIds, jobFamilyIds);

        // The second pass validates each record in list order and either turns it into a position
        // API object or records its errors under its number.
        for (DynamicObject position : positions) {
            List<String> errorMsg = new ArrayList<>(10);
            // A null posMap makes checkPosition apply the rules for a new position.
            String paramsError = checkPosition(position, null);
            if(!StringUtils.isEmpty(paramsError)){
                errorMsg.add(paramsError);
            }
            DynamicObject parent = position.getDynamicObject("parent");
            // A parent is valid when it is already stored or when its id belongs to another record
            // in this batch.
            if (parent != null && !parentFromDBIds.contains(parent.getLong("id")) && !positionIds.contains(parent.getLong("id"))) {
                errorMsg.add(ResManager.loadKDString("上级岗位不存在", "IntegrationPositionServiceImpl_10", "hrmp-hbpm-mservice", new Object[0]));
                // Removing this record's id means later records in the list that name it as parent
                // also fail the check. Records checked earlier are not revisited, and records
                // rejected for other reasons are not removed.
                positionIds.remove(position.getLong("id"));
            }
            // May also set lowjoblevel, highjoblevel, lowjobgrade and highjobgrade on the input
            // record, and these are copied into the API object below.
            List<String> levelGradeErrors = checkAndTransLevelGradeTextAdd(positionJobRangeServiceHelper, position);
            if (!levelGradeErrors.isEmpty()) {
                errorMsg.addAll(levelGradeErrors);
            }
            if(errorMsg.isEmpty()){
                // The accepted record is copied into a new object of the position API entity type,
                // and the id is set again after the copy.
                DynamicObject positionApi = new DynamicObject(dataEntityType);
                HRDynamicObjectUtils.copy(position,positionApi);
                positionApi.set("id",position.getLong("id"));
                positionApi.set("changetype", 1010L);
                positionApi.set("initstatus", "2");
                positionApi.set("initdatasource", "2");
                // Must run after the copy, because it reads adminorg, bsed, parent and the job
                // level and grade fields from the API object.
                addSystemField(positionApi,ADD_POSITION);
                positionApis.add(positionApi);
            }else{
                addErrorMsgListToMap(errorInfoMap,position,errorMsg);
            }
        }
        if(positionApis.size() > 0){
            DynamicObject[] positionArrays = positionApis.toArray(new DynamicObject[0]);
            // Has to happen before callOp, because buildResult maps the operation's error primary
            // keys back to numbers through this map.
            initIdNumberMap(positionArrays);
            changeJobLevelAndGradeScm(positionArrays);
            OperationResult opResult = callOp("save_api", positionArrays);
            logger.info("Integration save position callop errorInfoMap is {}",errorInfoMap);
            return buildResult(opResult, errorInfoMap);
        }
        logger.info("Integration save position errorInfoMap is {}",errorInfoMap);

        // No record passed validation, so the operation is skipped. With at least one error the
        // returned message is "fail" and data holds the error map; with an empty input the error
        // map is empty and buildResult reports success.
        return buildResult("fail", errorInfoMap);
    }

    @Override
    public Map<String, Object> changePosition(List<DynamicObject> positions) {
        logger.info("Integration change position params is {}", positions);
        if (positions.size() > 500) {
            return buildErroResult("The data volume cannot exceed 500");
        }
        // Filled by buildPositions with validation errors keyed by position number, and later
        // extended by buildResult with errors from the operation.
        Map<String, List<String>> errorInfoMap = new HashMap<>(positions.size());
        List<DynamicObject> changePositions = buildPositions(positions, errorInfoMap);
        // Works on the same list that buildPositions returned and removes entries from it in
        // place.
        removeNoChangeData(changePositions);
        // The records left over are converted into position API objects with system fields added.
        List<DynamicObject> positionInits = buildPositionInits(changePositions);
        if(positionInits.size() > 0){
            DynamicObject[] positionArrays = positionInits.toArray(new DynamicObject[0]);
            initIdNumberMap(positionArrays);
            changeJobLevelAndGradeScm(positionArrays);
            OperationResult opResult = callOp("change_api", positionArrays);
            logger.info("Integration change position callop errorInfoMap is {}",errorInfoMap);
            return buildResult(opResult, errorInfoMap);
        }
        logger.info("Integration change position errorInfoMap is {}",errorInfoMap);

        // Every record was rejected, dropped or absent, so only the errors collected so far are
        // reported.
        return buildResult("fail", errorInfoMap);
    }

    /**
     * Rebuilds the map from id to number for the records about to be submitted. Each call replaces
     * the previous map, so only the current batch's numbers can be looked up.
     */
    private void initIdNumberMap(DynamicObject[] positions){
        idNumberMap = new HashMap<>(positions.length);
        for(DynamicObject position : positions){
            idNumberMap.put(position.getLong("id"),position.getString("number"));
        }
    }

    /**
     * 将joblevelscm和jobgradescm从positionapi改成positionhr库，并进行回写
     *
     * @param positions
     */
    private void changeJobLevelAndGradeScm(DynamicObject[] positions) {
        // Empty input means there is nothing to look up.
        if (PositionUtils.isArrayEmpty(positions)) {
            return;
        }
        // Only non-zero ids are collected, so a record without a sequence reference keeps its
        // current value.
        List<Long> jobLevelScmIds = new ArrayList<>();
        List<Long> jobGradeScmIds = new ArrayList<>();
        for (DynamicObject position : positions) {
            long jobLevelScmId = position.getLong("joblevelscm.id");
            long jobGradeScmId = position.getLong("jobgradescm.id");
            if (jobLevelScmId != 0L) {
                jobLevelScmIds.add(jobLevelScmId);
            }
            if (jobGradeScmId != 0L) {
                jobGradeScmIds.add(jobGradeScmId);
            }
        }
        // One query per sequence entity for the whole batch instead of one per record.
        Map<Long, DynamicObject> jobLevelScmMap = queryJobLevelOrGradeScm(jobLevelScmIds, PositionEntityConstants.JOB_LEVEL_SCM);
        Map<Long, DynamicObject> jobGradeScmMap = queryJobLevelOrGradeScm(jobGradeScmIds, PositionEntityConstants.JOB_GRADE_SCM);

        for (DynamicObject position : positions) {
            long jobLevelScmId = position.getLong("joblevelscm.id");
            long jobGradeScmId = position.getLong("jobgradescm.id");
            if (jobLevelScmId != 0L) {
                // The reference is replaced by the loaded object. If the id was not found, map get
                // returns null and the field is set to null.
                position.set("joblevelscm", jobLevelScmMap.get(jobLevelScmId));
            }
            if (jobGradeScmId != 0L) {
                position.set("jobgradescm", jobGradeScmMap.get(jobGradeScmId));
            }

        }
    }

    /**
     * Returns null for an id that was not in the last batch submitted through initIdNumberMap.
     */
    private String getPositionNumber(Long positionId){
        return idNumberMap.get(positionId);
    }

    /**
     * 入参校验，posMap为空时按新增校验
     *
     * @param position
     * @param posMap
     */
    private String checkPosition(DynamicObject position,Map<Long, DynamicObject> posMap) {
        // All failed rules are appended into one string with no separator, so the caller receives
        // a single message that may cover several rules; an empty string means the record passed.
        StringBuilder errorMsg = new StringBuilder();
        if(position.getLong("id") == 0L){
            errorMsg.append(ResManager.loadKDString("岗位ID不允许为空", "IntegrationPositionServiceImpl_1", "hrmp-hbpm-mservice", new Object[0]));
        }
        if(position.get("bsed") == null){
            errorMsg.append(ResManager.loadKDString("生效日期不允许为空", "IntegrationPositionServiceImpl_3", "hrmp-hbpm-mservice", new Object[0]));
        }
        if(position.get("enable") == null){
            errorMsg.append(ResManager.loadKDString("使用状态不允许为空", "IntegrationPositionServiceImpl_8", "hrmp-hbpm-mservice", new Object[0]));
        }
        // On the change path posMap comes from getPositionById, which loads only current, enabled
        // versions, so a record missing from it fails here.
        if(posMap!=null && posMap.get(position.getLong("id")) == null){
            errorMsg.append(ResManager.loadKDString("数据不存在或已禁用", "IntegrationPositionServiceImpl_9", "hrmp-hbpm-mservice", new Object[0]));
        }
        // The remaining rules apply only when creating a position, when posMap is null.
        if(posMap == null && position.get("adminorg") == null){
            errorMsg.append(ResManager.loadKDString("行政组织不允许为空", "IntegrationPositionServiceImpl_2", "hrmp-hbpm-mservice", new Object[0]));
        }
        if(posMap == null && position.get("establishmentdate") == null){
            errorMsg.append(ResManager.loadKDString("设立日期不允许为空", "IntegrationPositionServiceImpl_4", "hrmp-hbpm-mservice", new Object[0]));
        }
        if(posMap == null && position.get("positiontype") == null){
            errorMsg.append(ResManager.loadKDString("岗位类型不允许为空", "IntegrationPositionServiceImpl_5", "hrmp-hbpm-mservice", new Object[0]));
        }
        if(posMap == null && position.get("isleader") == null){
            errorMsg.append(ResManager.loadKDString("是否主负责岗不允许为空", "IntegrationPositionServiceImpl_6", "hrmp-hbpm-mservice", new Object[0]));
        }
        return errorMsg.toString();
    }

    /**
     * 给对象添加默认系统字段
     *
     * @param position
     * @param type     addPosition：新增 changePosition：变更
     */
    private void addSystemField(DynamicObject position, String type) {
        // The organisation is always taken from the administrative organisation, overwriting any
        // value supplied.
        position.set("org", position.get("adminorg.org"));

        // For example, a record with bsed set and no establishment date gets its bsed copied into
        // the establishment date.
        if (position.getDate("establishmentdate") == null) {
            position.set("establishmentdate", position.getDate("bsed"));
        }
        DynamicObject parent = position.getDynamicObject("parent");
        // Parent defaults are applied only on the save path and only to the parent object
        // referenced by this record.
        if (ADD_POSITION.equals(type) && parent != null) {
            if (parent.getDate("establishmentdate") == null) {
                parent.set("establishmentdate", parent.getDate("bsed"));
            }
            if (parent.getDate("firstbsed") == null) {
                parent.set("firstbsed", parent.getDate("bsed"));
            }
        }
        // Only a null value is replaced; any string supplied, including an empty one, is kept.
        if (position.getString("issensitive") == null) {
            position.set("issensitive", "0");
        }
        // Runs last so it sees any level or grade objects that checkAndTransLevelGrade already
        // placed on the record.
        fillJobLevelOrGradeScm(position);

    }

    /**
     * 未设置jobscm时，根据职级、职等填充joblevelscm和jobgradescm
     * @param position
     */
    private void fillJobLevelOrGradeScm(DynamicObject position){
        // When a job sequence is present the level and grade sequences are left as supplied.
        DynamicObject jobScm = position.getDynamicObject("jobscm");
        if(!HRObjectUtils.isEmpty(jobScm)){
            return;
        }
        DynamicObject highJobLevel = position.getDynamicObject("highjoblevel");
        DynamicObject lowJobLevel = position.getDynamicObject("lowjoblevel");
        DynamicObject highJobGrade = position.getDynamicObject("highjobgrade");
        DynamicObject lowJobGrade = position.getDynamicObject("lowjobgrade");
        // The high level is preferred over the low one as the source of the level sequence. With
        // only a low level given, its joblevelscm is used.
        if(!HRObjectUtils.isEmpty(highJobLevel) || !HRObjectUtils.isEmpty(lowJobLevel)){
            DynamicObject jobLevelScm = null;
            if(!HRObjectUtils.isEmpty(highJobLevel)){
                jobLevelScm = highJobLevel.getDynamicObject("joblevelscm");
            }else{
                jobLevelScm = lowJobLevel.getDynamicObject("joblevelscm");
            }
            position.set("joblevelscm",jobLevelScm);
        }
        // Grades follow the same rule: the high grade's jobgradescm wins, otherwise the low
        // grade's.
        if(!HRObjectUtils.isEmpty(highJobGrade) || !HRObjectUtils.isEmpty(lowJobGrade)){
            DynamicObject jobGradeScm = null;
            if(!HRObjectUtils.isEmpty(highJobGrade)){
                jobGradeScm = highJobGrade.getDynamicObject("jobgradescm");
            }else{
                jobGradeScm = lowJobGrade.getDynamicObject("jobgradescm");
            }
            position.set("jobgradescm",jobGradeScm);
        }
    }

    /**
     * 批量查询序列 职等信息
     *
     * @param ids          序列ID
     * @param entityNumber 实体number
     * @return 序列id为key 序列值为value的
     */
    private Map<Long, DynamicObject> queryJobLevelOrGradeScm(List<Long> ids, String entityNumber) {
        // The map is sized for the number of ids requested; an empty or null id list returns it
        // empty without a query.
        Map<Long,DynamicObject> jobLevelOrGradeScmMap = Maps.newHashMapWithExpectedSize(ids.size());
        if (CollectionUtils.isEmpty(ids)) {
            return jobLevelOrGradeScmMap;
        }
        HRBaseServiceHelper scmHelper = new HRBaseServiceHelper(entityNumber);
        QFilter idFilter = new QFilter("id", "in",ids);
        DynamicObject[] jobLevelOrGradeScm = scmHelper.loadDynamicObjectArray(new QFilter[] {idFilter});
        if(PositionUtils.isArrayEmpty(jobLevelOrGradeScm)){
            return jobLevelOrGradeScmMap;
        }
        // If two loaded rows share an id, the first is kept.
        return Arrays.stream(jobLevelOrGradeScm).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy,(v1,v2) -> v1));
    }

    /**
     * 变更入参校验
     *
     * @param positions
     * @return
     */
    private List<DynamicObject> buildPositions(List<DynamicObject> positions,Map<String, List<String>> errorInfoMap) {
        // Fails records that do not pass checks, and for those that do, restores the locked fields
        // from the stored current version. The input records are modified in place and returned in
        // input order.
        List<Long> posIds = new ArrayList<>(positions.size());
        Set<Long> jobScmIds = new HashSet<>();
        Set<Long> jobIds = new HashSet<>();
        Set<Long> jobFamilyIds = new HashSet<>();
        // Job, job sequence and family ids from the whole batch are gathered first so the range
        // helper can be built once.
        for(DynamicObject position : positions){
            posIds.add(position.getLong("id"));
            handleJobInfo(position,jobScmIds,jobIds,jobFamilyIds);
        }
        Map<Long, DynamicObject> posMap = getPositionById(posIds);
        PositionJobRangeServiceHelper positionJobRangeServiceHelper = initPositionJobRangeServiceHelper(jobScmIds, jobIds, jobFamilyIds);
        List<DynamicObject> changePositions = new ArrayList<>(positions.size());
        for(DynamicObject position : positions){
            List<String> errorMsg = new ArrayList<>(10);
            String paramsError = checkPosition(position,posMap);
            if(!StringUtils.isEmpty(paramsError)){
                errorMsg.add(paramsError);
            }
            // Unlike the save path, this variant clears level or grade ranges when their texts are
            // supplied but no range filling applies.
            List<String> levelGradeErrors = checkAndTransLevelGradeTextChange(positionJobRangeServiceHelper, position);
            if (!levelGradeErrors.isEmpty()) {
                errorMsg.addAll(levelGradeErrors);
            }
            if(errorMsg.isEmpty()){
                // After checkPosition passes with a non-null posMap this lookup is non-null,
                // because that rule rejects any id missing from the map.
                DynamicObject positionById = posMap.get(position.getLong("id"));
                for(String forbidFiled : FORBID_CHANGE_FIELDS){
                    // Overwriting each locked field with the stored value keeps those fields out
                    // of any change the caller sends.
                    position.set(forbidFiled,positionById.get(forbidFiled));
                }
                changePositions.add(position);
            }else{
                addErrorMsgListToMap(errorInfoMap,position,errorMsg);
            }
        }
        return changePositions;
    }

    private Map<Long,DynamicObject> getPositionById(List<Long> posIds){
        // Loads stored positions whose boid is among the requested ids, restricted to the current
        // version and to rows whose enable value is not "0".
        HRBaseServiceHelper positionhr = new HRBaseServiceHelper(HBPMProjectNameConstants.PAGE_POSITION);
        QFilter idFilter = new QFilter("boid", "in",posIds);
        QFilter versionFilter = new QFilter("iscurrentversion", "=",'1');
        DynamicObject[] positionByIds = positionhr.loadDynamicObjectArray(new QFilter[] {idFilter,versionFilter,new QFilter("enable", "!=", "0")});
        // The map is keyed by each loaded row's id field, and checkPosition and buildPositions
        // look records up by the incoming id.
        Map<Long,DynamicObject> posMap = new HashMap<>(positionByIds.length);
        for(DynamicObject positionById : positionByIds){
            posMap.put(positionById.getLong("id"),positionById);
        }
        return posMap;
    }

    /**
     * 去掉没有发生变化的数据
     *
     * @param changePositions
     */
    private void removeNoChangeData(List<DynamicObject> changePositions){
        // An empty list skips the diff call.
        if(CollectionUtils.isEmpty(changePositions)){
            return;
        }
        CompareDiffApiInputParam param = new CompareDiffApiInputParam();
        param.setEntityNumber(HBPMProjectNameConstants.PAGE_POSITION);
        param.setDynamicObjects(changePositions.toArray(new DynamicObject[0]));
        param.setIgnoreFields(IGNORE_FIELDS);
        CompareDiffController diffController = new CompareDiffController();
        // Compares the records with stored data for the position entity, leaving out
        // IGNORE_FIELDS.
        HrApiResponse<List<CompareDiffApiOutPutParam>> noChangeData = diffController.isNewData(param);
        // A successful response leaves the list unchanged; only an unsuccessful response with data
        // leads to records being removed.
        if(noChangeData.isSuccess()){
            return;
        }
        List<CompareDiffApiOutPutParam> diffApiOutPutParams = noChangeData.getData();
        if(diffApiOutPutParams == null || diffApiOutPutParams.size() == 0){
            return;
        }
        List<DynamicObject> noChangePositions = new ArrayList<>(diffApiOutPutParams.size());
        for(CompareDiffApiOutPutParam diffApiOutPutParam : diffApiOutPutParams){
            // Each output's original object is gathered, and all of them are removed from
            // changePositions.
            noChangePositions.add(diffApiOutPutParam.getDyOriginal());
        }
        changePositions.removeAll(noChangePositions);
    }

    private List<DynamicObject> buildPositionInits(List<DynamicObject> changePositions){
        // Each changed record is copied into a new position API object, much as the save path
        // does, but without a change type or init status.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(HBPMProjectNameConstants.PAGE_HBPM_POSITION_API);
        List<DynamicObject> positionInits = new ArrayList<>(changePositions.size());
        for(DynamicObject position : changePositions){
            DynamicObject positionInit = new DynamicObject(dataEntityType);
            HRDynamicObjectUtils.copy(position,positionInit);
            // The id is set again after the copy, and only the data source field is fixed to "2"
            // here.
            positionInit.set("id",position.getLong("id"));
            positionInit.set("initdatasource", "2");
            addSystemField(positionInit,CHANGE_POSITION);
            positionInits.add(positionInit);
        }
        return positionInits;
    }

    /**
     * Adds the record's job sequence id, job id and job family id to the shared sets. Zero
     * sequence and family ids are skipped, and an empty job stops before its family is read.
     */
    private void handleJobInfo(DynamicObject position, Set<Long> jobScmIds, Set<Long> jobIds, Set<Long> jobFamilyIds) {
        if (HRObjectUtils.isEmpty(position)) {
            return;
        }
        long jobScmId = position.getLong("jobscm.id");
        if (jobScmId != 0L) {
            jobScmIds.add(jobScmId);
        }
        DynamicObject job = position.getDynamicObject("job");
        if (HRObjectUtils.isEmpty(job)) {
            return;
        }
        jobIds.add(job.getLong("id"));
        long jobFamilyId = job.getLong("jobfamily.id");
        if (jobFamilyId != 0L) {
            jobFamilyIds.add(jobFamilyId);
        }
    }

    private PositionJobRangeServiceHelper initPositionJobRangeServiceHelper(Set<Long> jobScmIds, Set<Long> jobIds,
                                                                            Set<Long> jobFamilyIds) {
        // Built once per batch from the collected ids and then used for every record's range
        // check.
        PositionJobRangeServiceHelper positionJobRangeServiceHelper = new PositionJobRangeServiceHelper();
        positionJobRangeServiceHelper.initData(jobScmIds, jobIds, jobFamilyIds);
        return positionJobRangeServiceHelper;
    }


    /**
     * 校验并转换序列等级文本。
     *
     * 此方法用于检查并转换岗位信息中的序列、等级文本。
     * 它首先检查是否需要填充等级范围，如果需要，则根据序列和等级的范围进行转换。
     *
     * @param positionJobRangeServiceHelper 岗位范围服务助手，用于提供序列和等级的范围数据。
     * @param position 岗位动态对象，包含岗位的详细信息，如序列、等级等文本描述。
     * @return 包含转换结果或错误信息的列表。如果转换成功，返回的列表可能为空；如果转换失败，返回的列表可能包含错误信息。
     */
    private List<String> checkAndTransLevelGradeTextAdd(PositionJobRangeServiceHelper positionJobRangeServiceHelper,
                                            DynamicObject position) {
        // 提取岗位的序列、等级范围文本
        String lowLevelText = position.getString("lowjobleveltext");
        String highLevelText = position.getString("highjobleveltext");
        String lowGradeText = position.getString("lowjobgradetext");
        String highGradeText = position.getString("highjobgradetext");
        // 检查是否需要填充等级范围
        if (!positionJobRangeServiceHelper.isFillLevelGradeRange(lowLevelText, highLevelText, lowGradeText,
                highGradeText)) {
            // No range filling applies, so the record is left unchanged and no errors are
            // returned.
            return new ArrayList<>(10);
        }

        // 获取序列和等级的范围
        Map<String, List<DynamicObject>> levelAndGradeRange = positionJobRangeServiceHelper.getLevelAndGradeRange(
                position.getDynamicObject("joblevelscm"),
                position.getDynamicObject("jobgradescm"),
                position.getDynamicObject("job"),
                position.getDynamicObject("jobscm"));

        // 执行序列等级范围和文本的转换
        return buildLevelGradeRange(lowLevelText, highLevelText, lowGradeText, highGradeText, position, levelAndGradeRange);
    }

    /**
     * Same as the add variant, except when no range filling applies. In that case any supplied
     * level text, even an empty one, clears both level ends, and any grade text clears both grade
     * ends, so the change removes the stored range.
     */
    private List<String> checkAndTransLevelGradeTextChange(PositionJobRangeServiceHelper positionJobRangeServiceHelper,
                                                       DynamicObject position){
        String lowLevelText = position.getString("lowjobleveltext");
        String highLevelText = position.getString("highjobleveltext");
        String lowGradeText = position.getString("lowjobgradetext");
        String highGradeText = position.getString("highjobgradetext");
        if(!positionJobRangeServiceHelper.isFillLevelGradeRange(lowLevelText,highLevelText,lowGradeText,highGradeText)){
            if(lowLevelText != null || highLevelText != null){
                position.set("lowjoblevel",null);
                position.set("highjoblevel",null);
            }
            if(lowGradeText != null || highGradeText != null){
                position.set("lowjobgrade",null);
                position.set("highjobgrade",null);
            }
            return new ArrayList<>(10);
        }
        // The range is worked out from the record's own sequences, job and job sequence, and then
        // matched by number below.
        Map<String,List<DynamicObject>> levelAndGradeRange = positionJobRangeServiceHelper.getLevelAndGradeRange(
                position.getDynamicObject("joblevelscm"),
                position.getDynamicObject("jobgradescm"),
                position.getDynamicObject("job"),
                position.getDynamicObject("jobscm"));
        return buildLevelGradeRange(lowLevelText,highLevelText,lowGradeText,highGradeText,position,levelAndGradeRange);

    }

    /**
     * Resolves text ranges into level and grade objects by number within the allowed ranges. It
     * returns at most two errors per dimension and at most four in total.
     */
    private List<String> buildLevelGradeRange(String lowLevelText, String highLevelText, String lowGradeText,
                                              String highGradeText, DynamicObject position, Map<String,List<DynamicObject>> levelAndGradeRange) {
        List<String> result = new ArrayList<>(4);
        // A one-sided range is mirrored. With low text empty and high text "A", both become "A",
        // and both ends get the same level object.
        if(HRStringUtils.isNotEmpty(lowLevelText) || HRStringUtils.isNotEmpty(highLevelText)){
            if(HRStringUtils.isEmpty(lowLevelText)){
                lowLevelText = highLevelText;
            }
            if(HRStringUtils.isEmpty(highLevelText)){
                highLevelText = lowLevelText;
            }
            List<DynamicObject> jobLevelScmRanges = levelAndGradeRange.get("joblevelscm");
            // No allowed levels means both ends are invalid, and one combined message is recorded.
            if(CollectionUtils.isEmpty(jobLevelScmRanges)){
                result.add(String.format(Locale.ROOT,
                        ResManager.loadKDString("最低职级，最高职级无效，请修改。", "PositionController_9", "hrmp-hbpm-mservice", new Object[0])));
                logger.info("the validates from PositionController buildLevelGradeRange");
            }else{
                // Numbers are matched exactly against the allowed levels; if two share a number,
                // the first wins.
                Map<String,DynamicObject> numberToDyMap = jobLevelScmRanges.stream()
                        .collect(Collectors.toMap(dy -> dy.getString("number"),dy -> dy,(v1,v2) -> v1));
                DynamicObject lowLevel = numberToDyMap.get(lowLevelText);
                DynamicObject highLevel = numberToDyMap.get(highLevelText);
                if(HRObjectUtils.isEmpty(lowLevel)){
                    result.add(String.format(Locale.ROOT,
                            ResManager.loadKDString("最低职级无效，请修改。", "PositionController_5", "hrmp-hbpm-mservice", new Object[0])));
                    logger.info("the validates from PositionController buildLevelGradeRange");
                }else{
                    // Each end is set independently, so a valid low level is stored even when the
                    // high level fails.
                    position.set("lowjoblevel",lowLevel);
                }
                if(HRObjectUtils.isEmpty(highLevel)){
                    result.add(String.format(Locale.ROOT,
                            ResManager.loadKDString("最高职级无效，请修改。", "PositionController_6", "hrmp-hbpm-mservice", new Object[0])));
                    logger.info("the validates from PositionController buildLevelGradeRange");
                }else{
                    position.set("highjoblevel",highLevel);
                }
            }

        }
        // Grades are handled the same way as levels, using the "jobgradescm" range list.
        if(HRStringUtils.isNotEmpty(lowGradeText) || HRStringUtils.isNotEmpty(highGradeText)){
            if(HRStringUtils.isEmpty(lowGradeText)){
                lowGradeText = highGradeText;
            }
            if(HRStringUtils.isEmpty(highGradeText)){
                highGradeText = lowGradeText;
            }
            List<DynamicObject> jobGradeScmRanges = levelAndGradeRange.get("jobgradescm");
            if(CollectionUtils.isEmpty(jobGradeScmRanges)){
                result.add(String.format(Locale.ROOT,
                        ResManager.loadKDString("最低职等，最高职等无效，请修改。", "PositionController_10", "hrmp-hbpm-mservice", new Object[0])));
                logger.info("the validates from PositionController buildLevelGradeRange");
            }else{
                Map<String,DynamicObject> numberToDyMap = jobGradeScmRanges.stream()
                        .collect(Collectors.toMap(dy -> dy.getString("number"),dy -> dy,(v1,v2) -> v1));
                DynamicObject lowGrade = numberToDyMap.get(lowGradeText);
                DynamicObject highGrade = numberToDyMap.get(highGradeText);
                if(HRObjectUtils.isEmpty(lowGrade)){
                    result.add(String.format(Locale.ROOT,
                            ResManager.loadKDString("最低职等无效，请修改。", "PositionController_7", "hrmp-hbpm-mservice", new Object[0])));
                    logger.info("the validates from PositionController buildLevelGradeRange");
                }else{
                    position.set("lowjobgrade",lowGrade);
                }
                if(HRObjectUtils.isEmpty(highGrade)){
                    result.add(String.format(Locale.ROOT,
                            ResManager.loadKDString("最高职等无效，请修改。", "PositionController_8", "hrmp-hbpm-mservice", new Object[0])));
                    logger.info("the validates from PositionController buildLevelGradeRange");
                }else{
                    position.set("highjobgrade",highGrade);
                }
            }
        }
        return result;
    }

    /**
     * Runs the named operation in process on the given objects with default options, and the
     * returned result carries any validation errors.
     */
    private OperationResult callOp(String opKey, DynamicObject[] positions) {
        OperationServiceImpl opImpl = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        return opImpl.localInvokeOperation(opKey, positions, operateOption);
    }

    private void addErrorInfoMsg(Map<String, List<String>> errorInfoMap, String number, String errorMsg) {
        // Appends one message to the list for a number, creating it on first use; a null number is
        // used as a key too.
        List<String> errorInfo = errorInfoMap.get(number);
        if (errorInfo == null) {
            errorInfo = new ArrayList<>();
        }
        errorInfo.add(errorMsg);
        errorInfoMap.put(number, errorInfo);
    }

    private void addErrorMsgListToMap(Map<String, List<String>> errorInfoMap,DynamicObject position, List<String> errorMsg) {
        // Records sharing a number have their messages merged into one list.
        List<String> errorInfo = errorInfoMap.get(position.getString("number"));
        if (errorInfo == null) {
            errorInfo = new ArrayList<>();
        }
        errorInfo.addAll(errorMsg);
        errorInfoMap.put(position.getString("number"), errorInfo);
    }

    /**
     * Used only when the batch size limit is exceeded; data is null instead of an error map.
     */
    private Map<String, Object> buildErroResult(String msg) {
        Map<String, Object> result = new HashMap<>();
        result.put("message", msg);
        result.put("data", null);
        result.put("errorCode", "fail");
        return result;
    }

    private Map<String,Object> buildResult(OperationResult opResult, Map<String, List<String>> errorInfoMap) {
        // Both callers pass a non-null map; this guard only covers a null argument.
        if(errorInfoMap == null){
            errorInfoMap = new HashMap<>();
        }
        List<ValidateResult> validateErrors = opResult.getValidateResult().getValidateErrors();
        for(ValidateResult validateError : validateErrors){
            List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
            for(OperateErrorInfo opErrorInfo : allErrorInfo){
                // The primary key is cast to Long and turned back into a number through
                // idNumberMap, so initIdNumberMap must have been called for this batch first.
                Long pkId = (Long) opErrorInfo.getPkValue();
                addErrorInfoMsg(errorInfoMap, getPositionNumber(pkId), opErrorInfo.getMessage());
            }
        }
        // Whether the call reports success depends only on the merged error map, not on the
        // operation's message.
        return buildResult(opResult.getMessage(), errorInfoMap);

    }
    private Map<String,Object> buildResult(String msg, Map<String, List<String>> errorInfoMap) {
        // Success only when no record failed anywhere. If some records were saved and others
        // failed, the result is "fail" and data lists only the numbers that failed.
        if(errorInfoMap.size() == 0){
            Map<String, Object> result = new HashMap<>();
            result.put("message", "success");
            result.put("data", "success");
            result.put("errorCode", "success");
            return result;
        }else{
            Map<String, Object> result = new HashMap<>();
            result.put("message", msg);
            result.put("data", errorInfoMap);
            result.put("errorCode", "fail");
            return result;
        }

    }
}
