// Stand-in for the platform's kd.bos.service.operation.OperationServiceImpl: runs an entity operation: its validators, then the operation on the objects that pass.
package kd.bos.service.operation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.enable.HisEnableParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;

/**
 * Operation keys: save, save_api, change_api (write the objects), enable(_api), disable(_api) (set enable from the
 * effect date), delete, retry (make a due future version effective); any other key (e.g. the
 * "donothing" keys and save_change / save_coop_change of project roles) only runs its validators. For versioned
 * entities (boid and iscurrentversion fields) the writes go through HisModelController; plain entities are written
 * as they are.
 * Option variables read: "ODC_customEffectDate" (yyyy-MM-dd: the effect date; for writes it replaces bsed),
 * "isInitValidate" ("true": validate only, write nothing), "errorIds" (JSON array of ids that fail without being
 * written). Objects with id 0 get their id before the validators run. Errors are collected per object (its id) in
 * one ValidateResult; objects without errors are written and listed in getSuccessPkIds.
 */
public class OperationServiceImpl {
    private static final Log LOG = LogFactory.getLog(OperationServiceImpl.class);

    static final String OPTION_EFFECT_DATE = "ODC_customEffectDate";
    static final String OPTION_VALIDATE_ONLY = "isInitValidate";
    static final String OPTION_ERROR_IDS = "errorIds";
    private static final String EFFECT_LOG_ENTITY = "homs_posefflog";

    private static final Set<String> WRITE_KEYS = new HashSet<>(Arrays.asList("save", "save_api", "change_api"));
    private static final Set<String> ENABLE_KEYS = new HashSet<>(Arrays.asList("enable", "enable_api"));
    private static final Set<String> DISABLE_KEYS = new HashSet<>(Arrays.asList("disable", "disable_api"));
    private static final Set<String> DELETE_KEYS = new HashSet<>(Arrays.asList("delete"));
    private static final String RETRY = "retry";

    /** Runs the operation on the objects' own entity (the type of the first object). */
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        if (dataEntities == null || dataEntities.length == 0) {
            return new OperationResult();
        }
        return localInvokeOperation(operationKey, dataEntities[0].getDynamicObjectType().getName(), dataEntities, option);
    }

    /** Runs the operation of the named entity on the objects. */
    public OperationResult localInvokeOperation(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        OperationResult result = new OperationResult();
        if (dataEntities == null || dataEntities.length == 0) {
            return result;
        }
        OperateOption operateOption = option != null ? option : OperateOption.create();
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityNumber);
        boolean versioned = type.getProperty("boid") != null && type.getProperty("iscurrentversion") != null;
        if (WRITE_KEYS.contains(operationKey)) {
            fillIds(type, dataEntities);
        }

        ValidateResult errors = new ValidateResult();
        preFailed(operateOption, dataEntities, errors);
        // Only the validator classes named in the entity's metadata run here; the platform's
        // operation service also runs the entity's operation plug-ins around the operation, which
        // this stub never calls.
        runValidators(type, operationKey, dataEntities, operateOption, errors);

        Set<Object> failedIds = new HashSet<>();
        List<DynamicObject> passed = new ArrayList<>();
        for (int i = 0; i < dataEntities.length; i++) {
            int index = i;
            if (errors.getAllErrorInfo().stream().noneMatch(error -> error.getDataEntityIndex() >= 0
                    ? error.getDataEntityIndex() == index : java.util.Objects.equals(error.getPkValue(), dataEntities[index].getPkValue()))) {
                passed.add(dataEntities[i]);
            }
        }
        if (!"true".equalsIgnoreCase(operateOption.getVariableValue(OPTION_VALIDATE_ONLY, null))) {
            Date effectDate = effectDate(operateOption);
            for (DynamicObject dataEntity : passed) {
                // Each object in its own scope: a failure undoes only that object's writes.
                try (TXHandle tx = TX.requiresNew()) {
                    try {
                        apply(type, versioned, operationKey, dataEntity, effectDate);
                    } catch (RuntimeException e) {
                        tx.markRollback();
                        LOG.warn("operation {} on {} {} failed: {}", operationKey, entityNumber, dataEntity.getPkValue(), e);
                        errors.addErrorInfo(new OperateErrorInfo(dataEntity.getPkValue(),
                                e.getMessage() != null ? e.getMessage() : e.toString()));
                        failedIds.add(dataEntity.getPkValue());
                    }
                }
            }
        }
        for (DynamicObject dataEntity : passed) {
            if (!failedIds.contains(dataEntity.getPkValue())) {
                result.addSuccessPkId(dataEntity.getPkValue());
            }
        }
        if (RETRY.equals(operationKey)) {
            writeEffectLog(dataEntities, result.getSuccessPkIds(), errors);
        }
        result.addValidateResult(errors);
        return result;
    }

    private static void apply(MainEntityType type, boolean versioned, String operationKey, DynamicObject dataEntity,
            Date effectDate) {
        String entityNumber = type.getName();
        if (WRITE_KEYS.contains(operationKey)) {
            if (effectDate != null && type.getProperty("bsed") != null) {
                dataEntity.set("bsed", effectDate);
            }
            stampSystemFields(type, dataEntity);
            if (versioned) {
                saveVersion(entityNumber, dataEntity);
            } else {
                new HRBaseServiceHelper(entityNumber).save(new DynamicObject[]{dataEntity});
            }
        } else if (ENABLE_KEYS.contains(operationKey) || DISABLE_KEYS.contains(operationKey)) {
            boolean disable = DISABLE_KEYS.contains(operationKey);
            if (versioned) {
                HisEnableParamBo param = new HisEnableParamBo();
                param.setHisBaseBo(baseBo(entityNumber, dataEntity));
                param.setEffectDate(effectDate != null ? effectDate : today());
                param.setDisabled(disable);
                HisModelController.getInstance().disableOrEnableBo(param);
            } else {
                dataEntity.set("enable", disable ? "0" : "1");
                stampSystemFields(type, dataEntity);
                new HRBaseServiceHelper(entityNumber).save(new DynamicObject[]{dataEntity});
            }
        } else if (DELETE_KEYS.contains(operationKey)) {
            if (versioned) {
                HisModelController.getInstance().deleteBo(baseBo(entityNumber, dataEntity));
            } else {
                new HRBaseServiceHelper(entityNumber).deleteByFilter(new QFilter[]{
                        new QFilter("id", "=", dataEntity.getPkValue())});
            }
        } else if (RETRY.equals(operationKey) && versioned) {
            Date bsed = dataEntity.getDate("bsed");
            if (dataEntity.getBoolean("iscurrentversion") || bsed == null || bsed.after(new Date())) {
                throw new IllegalStateException("该版本不是已到生效日期的未来版本，不能生效。");
            }
            saveVersion(entityNumber, dataEntity);
        } else if (RETRY.equals(operationKey)) {
            throw new UnsupportedOperationException("实体 " + entityNumber + " 不是版本化实体，不支持操作 " + operationKey);
        }
    }

    private static void saveVersion(String entityNumber, DynamicObject dataEntity) {
        HisVersionParamBo param = new HisVersionParamBo();
        param.setEntityNumber(entityNumber);
        param.setHisDyns(new DynamicObject[]{dataEntity});
        param.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        HisModelController.getInstance().hisVersionChange(param);
    }

    private static HisBaseBo baseBo(String entityNumber, DynamicObject dataEntity) {
        long boId = dataEntity.getLong("boid");
        HisBaseBo baseBo = new HisBaseBo();
        baseBo.setEntityNumber(entityNumber);
        baseBo.setBoIdList(new ArrayList<>(Collections.singletonList(boId != 0L ? boId : dataEntity.getLong("id"))));
        return baseBo;
    }

    /** New objects get their ids now, so that errors can name them. */
    private static void fillIds(MainEntityType type, DynamicObject[] dataEntities) {
        int missing = 0;
        for (DynamicObject dataEntity : dataEntities) {
            if (dataEntity.getLong("id") == 0L) {
                missing++;
            }
        }
        if (missing == 0) {
            return;
        }
        long[] ids = ORM.create().genLongIds(type.getName(), missing);
        int next = 0;
        for (DynamicObject dataEntity : dataEntities) {
            if (dataEntity.getLong("id") == 0L) {
                dataEntity.set("id", ids[next++]);
            }
        }
    }

    /** The ids the caller lists in "errorIds" fail before the validators run. */
    private static void preFailed(OperateOption option, DynamicObject[] dataEntities, ValidateResult errors) {
        String errorIds = option.getVariableValue(OPTION_ERROR_IDS, null);
        if (errorIds == null || errorIds.trim().isEmpty()) {
            return;
        }
        Set<Long> ids = new HashSet<>(JSON.parseArray(errorIds, Long.class));
        for (DynamicObject dataEntity : dataEntities) {
            if (ids.contains(dataEntity.getLong("id"))) {
                errors.addErrorInfo(new OperateErrorInfo(dataEntity.getPkValue(),
                        "上级不存在：上级编码不在本批数据中，也不是已有数据。"));
            }
        }
    }

    /** The validators that the entity's metadata names for the operation key, each on all the objects. */
    private static void runValidators(MainEntityType type, String operationKey, DynamicObject[] dataEntities,
            OperateOption option, ValidateResult errors) {
        List<String> classNames = type.getValidators(operationKey);
        if (classNames == null || classNames.isEmpty()) {
            return;
        }
        ExtendedDataEntity[] extended = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extended[i] = new ExtendedDataEntity(dataEntities[i], i);
        }
        for (String className : classNames) {
            AbstractValidator validator;
            try {
                validator = (AbstractValidator) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                LOG.error(e);
                for (DynamicObject dataEntity : dataEntities) {
                    errors.addErrorInfo(new OperateErrorInfo(dataEntity.getPkValue(),
                            "校验器不可用：" + className));
                }
                continue;
            }
            validator.initialize(type.getName(), operationKey, extended, option, errors);
            validator.validate();
        }
    }

    private static void stampSystemFields(MainEntityType type, DynamicObject dataEntity) {
        Date now = new Date();
        long userId = RequestContext.get().getCurrUserId();
        if (type.getProperty("modifytime") != null) {
            dataEntity.set("modifytime", now);
        }
        if (type.getProperty("modifier") != null) {
            dataEntity.set("modifier", userId);
        }
        if (type.getProperty("createtime") != null && dataEntity.getDate("createtime") == null) {
            dataEntity.set("createtime", now);
        }
        if (type.getProperty("creator") != null && dataEntity.getLong("creator") == 0L) {
            dataEntity.set("creator", userId);
        }
    }

    /**
     * retry: one homs_posefflog row per failed version (positionid = the version's id, failreason, one createtime
     * for the call); the earlier rows of the versions that took effect are removed.
     */
    private static void writeEffectLog(DynamicObject[] dataEntities, List<Object> successIds, ValidateResult errors) {
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper(EFFECT_LOG_ENTITY);
        if (!successIds.isEmpty()) {
            logHelper.deleteByFilter(new QFilter[]{new QFilter("positionid", "in", successIds)});
        }
        Date now = new Date();
        List<DynamicObject> logs = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            Set<String> reasons = new LinkedHashSet<>();
            for (OperateErrorInfo error : errors.getAllErrorInfo()) {
                if (dataEntity.getPkValue().equals(error.getPkValue())) {
                    reasons.add(error.getMessage());
                }
            }
            if (!reasons.isEmpty()) {
                DynamicObject log = logHelper.generateEmptyDynamicObject();
                log.set("positionid", dataEntity.getLong("id"));
                log.set("failreason", String.join("; ", reasons));
                log.set("createtime", now);
                logs.add(log);
            }
        }
        if (!logs.isEmpty()) {
            logHelper.save(logs.toArray(new DynamicObject[0]));
        }
    }

    private static Date effectDate(OperateOption option) {
        String text = option.getVariableValue(OPTION_EFFECT_DATE, null);
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException(OPTION_EFFECT_DATE + " is not a yyyy-MM-dd date: " + text, e);
        }
    }

    private static Date today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
