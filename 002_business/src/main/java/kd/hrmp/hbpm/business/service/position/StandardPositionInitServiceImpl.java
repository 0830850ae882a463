/*
 * Runs the standard-position initial-import steps of the init framework. validate and save each
 * load the import rows and id mapping, apply default values, and run the platform "save" operation
 * on the configured entity. The only difference is that validate sets the option variable
 * "isInitValidate" to "true". Validation errors from that operation are grouped by primary key and
 * reported against every source row mapped to the key; mapped keys without errors are reported as
 * successes. changeStatus and rollback delegate to PositionInitServiceApplication for the current
 * batch and record the ids it returns as handled.
 */
package kd.hrmp.hbpm.business.service.position;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hrmp.hbpm.business.application.impl.position.PositionInitServiceApplication;

import org.apache.commons.lang3.StringUtils;

/**
 * 标准岗位引入服务
 */
public class StandardPositionInitServiceImpl extends AbstractInitDomainDataService {
    private static Log LOG = LogFactory.getLog(StandardPositionInitServiceImpl.class);

    /**
     * These fields are filled by validate or save from getInfoWithDynamicObject, and callOp and
     * buildInitOutParam read them, so one of those two must run first.
     */
    private Map<String, Object> result;
    /**
     * Maps each record key to the set of source row ids that produced it; it drives which rows get
     * success or error messages.
     */
    private Map<Object, Set<Long>> idMapping;
    private List<DynamicObject> entityDycList;

    @Override
    public void validate() {
        this.result = getInfoWithDynamicObject();
        this.entityDycList = (List<DynamicObject>) result.get("data");
        this.idMapping = (Map<Object, Set<Long>>) result.get("idmapping");
        setInitDefalutValue(this.entityDycList);

        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("isInitValidate", "true");
        callOp(operateOption);
    }

    @Override
    public void save() {
        this.result = getInfoWithDynamicObject();
        this.entityDycList = (List<DynamicObject>) result.get("data");
        this.idMapping = (Map<Object, Set<Long>>) result.get("idmapping");

        setInitDefalutValue(this.entityDycList);

        OperateOption operateOption = OperateOption.create();
        callOp(operateOption);
    }

    private void callOp(OperateOption operateOption) {
        // The whole list goes to one "save" call on the entity number from the init input
        // parameter.
        OperationResult result = OperationServiceHelper.executeOperate("save",
                getInitInParam().getEntityNumber(),
                entityDycList.toArray(new DynamicObject[0]),
                operateOption);

        // errMap stays empty when the result has no validation errors, and buildInitOutParam then
        // reports every mapped row as a success.
        HashMap<Long, Set<String>> errMap = new HashMap<>();
        ValidateResultCollection validateResult = result.getValidateResult();
        if (validateResult != null && !CollectionUtils.isEmpty(validateResult.getValidateErrors())) {
            // The error infos of every validation error entry are grouped by primary key, and the
            // set collapses repeated messages for one key.
            List<OperateErrorInfo> errorInfos = validateResult.getValidateErrors().stream()
                    .flatMap(validateError -> validateError.getAllErrorInfo().stream()).collect(Collectors.toList());

            errorInfos.forEach(err -> {
                // The primary key value is cast to Long to match the key type of errMap.
                Long pkValue = (Long) err.getPkValue();
                String message = err.getMessage();

                if (errMap.containsKey(pkValue)) {
                    errMap.get(pkValue).add(message);
                } else {
                    errMap.put(pkValue, new HashSet<String>() {{
                        add(message);
                    }});
                }
            });
        }

        buildInitOutParam(errMap);
    }

    private void buildInitOutParam(HashMap<Long, Set<String>> errMap) {
        // Example: for a key mapped to source rows {11, 12} with messages "a" and "b", both rows
        // 11 and 12 get the error text "a;b", joined in set iteration order. Keys with a null or
        // empty row set produce no message at all.
        idMapping.forEach((key, val) -> {

            if (!ObjectUtils.isEmpty(val)) {
                if (errMap.containsKey(key)) {
                    val.forEach(midId -> getInitOutParam().addErrorMsg(midId, StringUtils.join(errMap.get(key), ";")));
                } else {
                    // On success, each source row receives the key's string form as its result
                    // value.
                    val.forEach(midId -> getInitOutParam().addSuccessMsg(midId, key.toString(), ""));
                }
            }
        });


    }

    @Override
    public void changeStatus() {
        PositionInitServiceApplication application = new PositionInitServiceApplication();
        // Moves the records of this entity and batch from getSourceStatus to getTargetStatus, then
        // adds the returned ids to the handled set.
        List<Long> positionIds = application.changeStatus(getInitInParam().getEntityNumber(), getInitInParam().getBatchNumber(),
                getSourceStatus(), getTargetStatus());

        getInitOutParam().getHandleIdSet().addAll(positionIds);
    }

    @Override
    public void rollback() {
        PositionInitServiceApplication application = new PositionInitServiceApplication();
        // As in changeStatus, the ids returned for the batch are recorded as handled.
        List<Long> rollbackIds = application.handleRollBack(getInitInParam().getEntityNumber(), getInitInParam().getBatchNumber(),
                false);
        getInitOutParam().getHandleIdSet().addAll(rollbackIds);
    }
}
