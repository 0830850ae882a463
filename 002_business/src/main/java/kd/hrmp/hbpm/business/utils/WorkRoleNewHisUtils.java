/*
 * Helpers for work-role records kept in a versioned history model. They assign ids, copy records
 * into new versions and save those versions through HisModelController, grouped by event id. They
 * also enable, disable or delete business objects and build reporting-relation records from work
 * roles, taking the parent role, status fields and copied system and date fields from each role.
 * Other helpers load basedata references by id and run platform operations locally. An effect date
 * can travel inside an OperateOption as yyyy-MM-dd text, written by createEffectDateOption and
 * read back by getEffectDateFromOption.
 */
package kd.hrmp.hbpm.business.utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.domain.model.newhismodel.enable.HisEnableParamBo;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbpm.business.service.DutyAndOrgSynServiceHelper;

public class WorkRoleNewHisUtils {

    /**
     * Fields copied as-is from a work role to its reporting relation. copyValueByField looks each
     * name up on both entity types and uses the property it gets without checking it, so every
     * name here must exist on both.
     */
    public final static List<String> SYSTEM_DEFAULT_VALUE_LIST = Arrays.asList("createtime", "creator", "modifier", "modifytime", "disabledate");
    /**
     * Property used by newHisBatchSave to group records; a group whose value is 0 goes through
     * plain saveHis instead of an event-bound batch change.
     */
    public final static String EVENT_ID = "eventid";

    public final static String DATE_FORMAT_yyyy_MM_dd = "yyyy-MM-dd";
    /**
     * Option variable key holding an effect date as text; createEffectDateOption writes it and
     * getEffectDateFromOption reads it.
     */
    public final static String OP_CUSTOM_EFFECT_DATE = "ODC_customEffectDate";
    private final static Log LOGGER = LogFactory.getLog(WorkRoleNewHisUtils.class);

    /**
     * Groups records by event id so each event's records are submitted together. For example,
     * records with eventid 7, 7 and 0 form two groups: {7: [a, b]} is saved as one batch change
     * tied to event 7, and {0: [c]} is saved by saveHis without an event.
     */
    public static void newHisBatchSave(List<DynamicObject> saveList) {
        if (CollectionUtils.isEmpty(saveList)) {
            return;
        }
        Map<Long, List<DynamicObject>> eventVsDyList = saveList.stream().collect(Collectors.groupingBy(dy -> dy.getLong(EVENT_ID)));
        saveHisByEvent(eventVsDyList);
    }

    /**
     * isDisabled true disables the objects and false enables them, in both cases as of effectDate.
     */
    public static void changeEnableAndDisableStatus(String entityNumber, List<Long> boIdList, boolean isDisabled, Date effectDate){
        HisBaseBo hisBaseBo = new HisBaseBo();
        hisBaseBo.setEntityNumber(entityNumber);
        hisBaseBo.setBoIdList(boIdList);
        HisEnableParamBo hisEnableParamBo = new HisEnableParamBo();
        hisEnableParamBo.setHisBaseBo(hisBaseBo);
        hisEnableParamBo.setEffectDate(effectDate);
        hisEnableParamBo.setDisabled(isDisabled);
        HisModelController.getInstance().disableOrEnableBo(hisEnableParamBo);
    }

    public static void deleteBo(String entityNumber, List<Long> boIdList){
        HisBaseBo hisBaseBo = new HisBaseBo();
        hisBaseBo.setEntityNumber(entityNumber);
        hisBaseBo.setBoIdList(boIdList);
        HisModelController.getInstance().deleteBo(hisBaseBo);
    }

    /**
     * Each group must be non-empty and hold one entity type, since the entity number is read from
     * its first record. Event id 0 or null means no event, so the group is saved without one. Any
     * other id wraps the group in a one-element batch list that carries the event id.
     */
    private static void saveHisByEvent(Map<Long, List<DynamicObject>> eventVsDyList) {
        eventVsDyList.forEach((eventId, dyList) -> {
            if (eventId == null || eventId == 0) {
                saveHis(dyList);
            } else {
                HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
                hisVersionParamBo.setHisDyns(dyList.toArray(new DynamicObject[]{}));
                hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
                hisVersionParamBo.setEntityNumber(dyList.get(0).getDataEntityType().getName());
                hisVersionParamBo.setAtomicTrans(false);
                HisVersionParamListBo hisVersionParamListBo = new HisVersionParamListBo();
                hisVersionParamListBo.setEventId(eventId);
                hisVersionParamListBo.setAtomicTrans(false);
                hisVersionParamListBo.setListHisVersionParamBo(new ArrayList<>(Collections.singletonList(hisVersionParamBo)));
                HisModelController.getInstance().batchHisVersionChange(hisVersionParamListBo);
            }
        });
    }

    /**
     * dyList must not be empty: the entity number is taken from its first element, and get(0) on
     * an empty list throws IndexOutOfBoundsException.
     */
    public static void saveHis(List<DynamicObject> dyList) {
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setHisDyns(dyList.toArray(new DynamicObject[]{}));
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEntityNumber(dyList.get(0).getDataEntityType().getName());
        hisVersionParamBo.setAtomicTrans(false);
        HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
    }

    /**
     * Overwrites every record's id with a fresh one, taken from a single genLongIds batch sized to
     * the list for the first record's entity type. Use it on copies so that they become new rows.
     */
    public static void setNewId(List<DynamicObject> dynamicObjectList) {
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return;
        }
        long[] ids = ORM.create().genLongIds(dynamicObjectList.get(0).getDynamicObjectType().getName(), dynamicObjectList.size());
        int i = 0;
        for (DynamicObject dynamicObject : dynamicObjectList) {
            dynamicObject.set("id", ids[i++]);
        }
    }

    /**
     * Only records whose id is 0 receive a new id, yet one id is requested per record, so the
     * surplus ids go unused. Example: ids 0, 55, 0 become ids[0], 55, ids[1].
     */
    public static void fillId(List<DynamicObject> dynamicObjectList) {
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return;
        }
        long[] ids = ORM.create().genLongIds(dynamicObjectList.get(0).getDynamicObjectType().getName(), dynamicObjectList.size());
        int i = 0;
        for (DynamicObject dynamicObject : dynamicObjectList) {
            if (dynamicObject.getLong("id") == 0) {
                dynamicObject.set("id", ids[i++]);
            }
        }
    }

    /**
     * Returns copies in the same order and count, made by HistoryEntityUtils with an empty ignore
     * set, so no key is excluded from copying.
     */
    public static List<DynamicObject> newDysFromDys(List<DynamicObject> dynamicObjectList) {
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return new ArrayList<>();
        }
        List<DynamicObject> resultDyList = new ArrayList<>(dynamicObjectList.size());
        for (DynamicObject dynamicObject : dynamicObjectList) {
            DynamicObject newDy = HistoryEntityUtils.copyHisDynamicObjectWithIgnoreKeySet(dynamicObject, Collections.emptySet());
            resultDyList.add(newDy);
        }
        return resultDyList;
    }

    /**
     * Each record with a non-blank number gets the number that getNumberByNumberPrefix derives
     * from its current number, the "DUTYWORKROLES" tag and its team type and org type ids. Records
     * with a blank number are left as they are.
     */
    public static void setPrefixNumber(List<DynamicObject> dynamicObjectList) {
        DutyAndOrgSynServiceHelper dutyAndOrgSynServiceHelper = new DutyAndOrgSynServiceHelper();
        dynamicObjectList.stream().filter(dy -> StringUtils.isNotBlank(dy.getString("number"))).forEach(dutyRole -> {
            String number = dutyRole.getString("number");
            String dutyNumber = dutyAndOrgSynServiceHelper.getNumberByNumberPrefix(number, "DUTYWORKROLES", dutyRole.getLong("teamtype.id"),
                    dutyRole.getLong("orgtype.id"));
            dutyRole.set("number", dutyNumber);
        });
    }

    /**
     * Runs operation opKey locally on the records with a default OperateOption.
     */
    public static OperationResult callOp(String opKey, DynamicObject[] dynamicObjects) {
        OperationServiceImpl opImpl = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        return opImpl.localInvokeOperation(opKey, dynamicObjects, operateOption);
    }

    /**
     * Same as above, but with a caller-supplied option, such as one built by
     * createEffectDateOption.
     */
    public static OperationResult callOp(String opKey, DynamicObject[] dynamicObjects, OperateOption operateOption) {
        OperationServiceImpl opImpl = new OperationServiceImpl();
        return opImpl.localInvokeOperation(opKey, dynamicObjects, operateOption);
    }

    /**
     * For new records: fills in missing ids in place and returns the same list, not copies.
     */
    public static List<DynamicObject> getDy4New(List<DynamicObject> dynamicObjectList) {
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return new ArrayList<>();
        }
        fillId(dynamicObjectList);
        return dynamicObjectList;
    }

    /**
     * For property changes: returns copies carrying fresh ids. The originals keep their ids,
     * because setNewId runs only on the copies.
     */
    public static List<DynamicObject> getDy4ChgProp(List<DynamicObject> dynamicObjectList) {
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return new ArrayList<>();
        }
        List<DynamicObject> newDynamicObjects = newDysFromDys(dynamicObjectList);
        setNewId(newDynamicObjects);
        return newDynamicObjects;
    }

    /**
     * For each key, replaces id-only basedata values with the full loaded objects. The entity type
     * comes from the first record, and a key that is not a basedata property throws
     * KDBizException. Each key costs one query covering every referenced id.
     */
    public static void loadReference(List<DynamicObject> dynamicObjectList, List<String> keyList) {
        if (CollectionUtils.isEmpty(dynamicObjectList) || CollectionUtils.isEmpty(keyList)) {
            return;
        }
        DynamicObjectType dynamicObjectType = dynamicObjectList.get(0).getDynamicObjectType();
        for (String key : keyList) {
            DynamicProperty property = dynamicObjectType.getProperty(key);
            if (property instanceof BasedataProp) {
                Set<Long> idSet = getBaseDataIdSet(dynamicObjectList, key);
                String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                QFilter idFilter = new QFilter("id", "in", idSet);
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(baseEntityId);
                DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
                Map<Long, DynamicObject> idVsDy = Arrays.stream(dynamicObjects).collect(Collectors
                        .toMap(dy -> dy.getLong("id"), Function.identity()));
                // Values that are already objects are skipped. Records whose id was not found keep
                // their value. A null value gives id 0, which getBaseDataIdSet keeps out of the
                // filter, so nothing is set for it.
                dynamicObjectList.stream().filter(dynamicObject -> !(dynamicObject.get(key) instanceof DynamicObject))
                        .forEach(dynamicObject -> Optional.ofNullable(idVsDy.get(smartGetId(dynamicObject, key)))
                                .ifPresent(baseDataDy -> dynamicObject.set(key, baseDataDy)));
            } else {
                throw new KDBizException(key + " is not a basedata in " + dynamicObjectType.getName());
            }
        }
    }

    /**
     * Distinct non-zero ids of key across the records; duplicates collapse in the set, and an
     * empty list or blank key gives an empty set.
     */
    public static Set<Long> getBaseDataIdSet(List<DynamicObject> dynamicObjectList, String key) {
        if (CollectionUtils.isEmpty(dynamicObjectList) || StringUtils.isBlank(key)) {
            return new HashSet<>();
        }
        return dynamicObjectList.stream().map(dynamicObject -> smartGetId(dynamicObject, key)).filter(id -> id != 0L).collect(Collectors.toSet());
    }

    public static long smartGetId(DynamicObject dynamicObject, String key) {
        Object obj = dynamicObject.get(key);
        return smartGetId(obj);
    }

    /**
     * Turns a reference value into an id: an object gives its "id", a String is parsed
     * (non-numeric text throws NumberFormatException), a Long is returned as is, and anything
     * else, null included, gives 0.
     */
    public static long smartGetId(Object obj) {
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id");
        } else if (obj instanceof String) {
            return Long.parseLong((String) obj);
        } else if (obj instanceof Long) {
            return (Long) obj;
        } else {
            return 0L;
        }
    }

    /**
     * Builds one reporting relation for each work role with a non-null parentrole; roles without
     * one are skipped. The relation takes the role, its parent and the enable and init fields,
     * then the copied system, event and date fields.
     */
    public static List<DynamicObject> createSysReportRelFromWorkRole(List<DynamicObject> workRoleList) {
        if (CollectionUtils.isEmpty(workRoleList)) {
            return new ArrayList<>();
        }
        List<DynamicObject> reportRelList = new ArrayList<>(workRoleList.size());
        List<DynamicObject> workRoles = new ArrayList<>(workRoleList.size());
        for (DynamicObject workRole : workRoleList) {
            if (workRole.get("parentrole") != null) {
                DynamicObject reportRelation = BusinessDataServiceHelper.newDynamicObject("hbpm_reportingrelation");
                reportRelation.set("sourcetype", 1010L);
                reportRelation.set("reportingtype", 1010L);
                reportRelation.set("role", workRole);
                DynamicObject workRoleParent = workRole.getDynamicObject("parentrole");
                reportRelation.set("parent", workRoleParent);
                reportRelation.set("enable", workRole.getString("enable"));
                reportRelation.set("initstatus", workRole.getString("initstatus"));
                reportRelation.set("initdatasource", workRole.getString("initdatasource"));
                reportRelation.set("initbatch", workRole.getLong("initbatch"));
                reportRelList.add(reportRelation);
                // workRoles collects only the roles that got a relation, so it stays index-aligned
                // with reportRelList, as copyValueByField requires.
                workRoles.add(workRole);
            }
        }
        // 仅复制系统字段
        copyValueByField(reportRelList, workRoles, SYSTEM_DEFAULT_VALUE_LIST);
        // Gives the relation the same event id and bsed/bsled values as its role.
        copyValueByField(reportRelList, workRoles, Arrays.asList(EVENT_ID, "bsed", "bsled"));
        return reportRelList;
    }

    /**
     * Updates an existing relation, or creates one when reportRelation is null, setting the role
     * by id and the init fields only at creation. Parent, enable status and the copied fields are
     * refreshed every time from the work role.
     */
    public static DynamicObject createSysReportRelFromWorkRoleForRevise(DynamicObject reportRelation, DynamicObject workRole) {

        if (reportRelation == null) {
            reportRelation = BusinessDataServiceHelper.newDynamicObject("hbpm_reportingrelation");
            reportRelation.set("sourcetype", 1010L);
            reportRelation.set("reportingtype", 1010L);
            reportRelation.set("role", workRole.getLong("id"));
            reportRelation.set("initstatus", workRole.getString("initstatus"));
            reportRelation.set("initdatasource", workRole.getString("initdatasource"));
            reportRelation.set("initbatch", workRole.getLong("initbatch"));
        }
        DynamicObject workRoleParent = workRole.getDynamicObject("parentrole");
        reportRelation.set("parent", workRoleParent);
        reportRelation.set("enable", workRole.getString("enable"));
        // 上级为空时禁用汇报关系
        if (workRoleParent == null) {
            reportRelation.set("enable", "0");
        }

        List<DynamicObject> reportRelList = Collections.singletonList(reportRelation);
        List<DynamicObject> workRoles = Collections.singletonList(workRole);
        // 仅复制系统字段
        copyValueByField(reportRelList, workRoles, SYSTEM_DEFAULT_VALUE_LIST);
        copyValueByField(reportRelList, workRoles, Arrays.asList(EVENT_ID, "bsed", "bsled"));
        return reportRelation;
    }

    /**
     * Copies each whitelisted property from fromList[i] to toList[i]. Property metadata comes from
     * each list's first element, so every element of a list must share its type. Any empty list
     * does nothing, and unequal sizes throw RuntimeException.
     */
    private static void copyValueByField(List<DynamicObject> toList, List<DynamicObject> fromList, List<String> whiteList) {
        if (CollectionUtils.isEmpty(whiteList) || CollectionUtils.isEmpty(toList) || CollectionUtils.isEmpty(fromList)) {
            return;
        }
        if (toList.size() != fromList.size()) {
            throw new RuntimeException("toList size != fromList size.");
        }
        DynamicObjectType toDyType = toList.get(0).getDynamicObjectType();
        DynamicObjectType fromDyType = fromList.get(0).getDynamicObjectType();
        for (String key : whiteList) {
            DynamicProperty toProperty = toDyType.getProperty(key);
            DynamicProperty fromProperty = fromDyType.getProperty(key);
            for (int i = 0; i < toList.size(); i++) {
                toProperty.setValue(toList.get(i), fromProperty.getValue(fromList.get(i)));
            }
        }
    }

    /**
     * Deletes inside a required transaction. On failure it marks the transaction for rollback and
     * writes the failure into result instead of rethrowing. On success result is left unchanged.
     */
    public static void deleteHisData4Api(List<Long> idList, String entityName, ApiResult result) {
        try (TXHandle required = TX.required()) {
            try {
                deleteBo(entityName, idList);
            } catch (Exception ex) {
                required.markRollback();
                result.setSuccess(false);
                result.setMessage(ex.getMessage());
            }
        }
    }

    /**
     * Returns ids of reporting relations in which any given work role appears either as the role
     * or as the parent.
     */
    public static List<Long> queryReportRelationByWorkRole(List<Long> workRoleIdLists) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter roleFilter = new QFilter("role", "in", workRoleIdLists);
        QFilter parentFilter = new QFilter("parent", "in", workRoleIdLists);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.queryOriginalArray("id", new QFilter[]{roleFilter.or(parentFilter)});
        return Arrays.stream(dynamicObjects).map(dy -> smartGetId(dy, "id")).collect(Collectors.toList());
    }

    /**
     * null gives null; a parse failure is logged and rethrown as KDBizException with the parser's
     * message.
     */
    public static Date parseDate(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        try {
            return HRDateTimeUtils.parseDate(dateStr);
        } catch (ParseException e) {
            LOGGER.error(e);
            throw new KDBizException(String.format("parse date fail with exception: %s", e.getMessage()));
        }
    }

    /**
     * null gives null; any other date is formatted as yyyy-MM-dd, so the time of day is dropped.
     */
    public static String format(Date date) {
        if (date == null) {
            return null;
        }
        return HRDateTimeUtils.format(date, DATE_FORMAT_yyyy_MM_dd);
    }

    /**
     * The stored text is what getEffectDateFromOption later hands to parseDate, so the date comes
     * back without its time of day.
     */
    public static OperateOption createEffectDateOption(Date date) {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue(OP_CUSTOM_EFFECT_DATE, format(date));
        return operateOption;
    }

    public static Date getEffectDateFromOption(OperateOption operateOption) {
        // When the variable is absent, the default null passes through parseDate and the method
        // returns null.
        String effectDate = operateOption.getVariableValue(OP_CUSTOM_EFFECT_DATE, null);
        return parseDate(effectDate);
    }
}
