/*
 * Runs one initialization batch of position data. Both validate and save reload the batch's
 * objects and id mapping, send them through parent validation, and fill in change type,
 * establishment date and org. They then run the "save" operation on the init entity, with a
 * variable telling the operation whether this is only a validation. Validation errors are grouped
 * by primary key and reported in the out-param for each id mapped to that key. changeStatus and
 * rollback pass the batch number to the application service and add the ids it returns to the
 * handled set.
 */
package kd.hrmp.hbpm.business.service.position;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hrmp.hbpm.business.application.impl.position.PositionInitServiceApplication;
import kd.hrmp.hbpm.business.application.position.IPositionInitServiceApplication;
import kd.hrmp.hbpm.business.init.PositionParentValidateServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class PositionInitDomainDataServiceImpl extends AbstractInitDomainDataService {

    private static Log LOG = LogFactory.getLog(PositionInitDomainDataServiceImpl.class);

    /**
     * Used only by changeStatus and rollback, which work on a whole batch by its batch number.
     */
    private IPositionInitServiceApplication positionInitServiceApplication = new PositionInitServiceApplication();

    //结果 Map 中包含一组DynamicObject 及其对应的 index idmapping
    private Map<String, Object> result;

    /**
     * Keys are matched against the primary keys in the operation's validation errors. Each value
     * holds the ids that receive the error or success message for that key.
     */
    private Map<Object, Set<Long>> idMapping;

    private List<DynamicObject> entityDycList;

    /**
     * Must run before callOp, which reads entityDycList, and before buildInitOutParam, which reads
     * idMapping. Running it at the start of both validate and save means each one starts from
     * freshly loaded objects.
     */
    private void init() {
        result = this.getInfoWithDynamicObject();
        entityDycList = (List<DynamicObject>) result.get("data");
        idMapping = (Map<Object, Set<Long>>) result.get("idmapping");
        setInitDefalutValue(entityDycList);
    }


    @Override
    public void validate() {
        LOG.info("PositionInitDomainDataServiceImpl is validate start");
        init();
        callOp(true);
        LOG.info("PositionInitDomainDataServiceImpl is validate end");
    }


    @Override
    public void save() {
        LOG.info("PositionInitDomainDataServiceImpl is save start");
        init();
        callOp(false);
        LOG.info("PositionInitDomainDataServiceImpl is save end");
    }

    /**
     * isValidate travels as the string variable isInitValidate, so the same "save" operation
     * serves both validate and save.
     */
    private void callOp(boolean isValidate) {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("isInitValidate", String.valueOf(isValidate));

        // 操作参数
        List<Long> errorIds = Lists.newArrayListWithExpectedSize(16);
        // handleInitData returns the positions to save and fills errorIds. Those ids are passed to
        // the operation as a JSON array in the errorIds variable.
        List<DynamicObject> positions = PositionParentValidateServiceHelper.getInstance().handleInitData(entityDycList, getInfoWithMap(), errorIds);
        operateOption.setVariableValue("errorIds", JSON.toJSONString(errorIds));
        handlePositionInfo(positions);
        OperationResult result = OperationServiceHelper.executeOperate("save",
                getInitInParam().getEntityNumber(), positions.toArray(new DynamicObject[0]), operateOption);
        // 错误列表
        Map<Long, Set<String>> errMap = Maps.newHashMapWithExpectedSize(16);
        // 获取OperationResult中的校验结果ValidateResult
        ValidateResultCollection validateResult = result.getValidateResult();
        // When there is no validate result, or it holds no errors, errMap stays empty and every
        // mapped key is reported as a success.
        if (validateResult != null && !CollectionUtils.isEmpty(validateResult.getValidateErrors())) {
            List<ValidateResult> validateErrors = validateResult.getValidateErrors();
            for (ValidateResult validateError : validateErrors) {
                List<OperateErrorInfo> errorInfos = validateError.getAllErrorInfo();
                // Messages are gathered into a set per primary key, so a message repeated for one
                // position is reported only once. The cast below requires every primary key to be
                // a Long.
                errorInfos.forEach(err -> {
                    Long pkValue = (Long) err.getPkValue();
                    String message = err.getMessage();
                    Set<String> messageSet = errMap.get(pkValue);
                    if (messageSet != null) {
                        messageSet.add(message);
                    } else {
                        Set<String> messages = new HashSet<>();
                        messages.add(message);
                        errMap.put(pkValue, messages);
                    }
                });
            }
        }
        // The success ids are only logged. Success or failure is decided from errMap alone, and an
        // empty list logs a blank.
        List<Object> successPkIds = result.getSuccessPkIds();
        LOG.info(String.format("PositionInitDomainDataServiceImpl successPkIds size is: %s",
                CollectionUtils.isEmpty(successPkIds) ? " " : successPkIds.size()));
        buildInitOutParam(errMap);
    }

    private void handlePositionInfo(List<DynamicObject> positionInfos) {
        StringBuilder numberBuffer = new StringBuilder();
        for (DynamicObject positionInfo : positionInfos) {
            positionInfo.set("changetype", 1050L);
            positionInfo.set("establishmentdate", positionInfo.getDate("bsed"));
            // An existing org is kept. The admin org's org is copied in only when org is empty and
            // an admin org is present.
            if (HRObjectUtils.isEmpty(positionInfo.getDynamicObject("org")) && !HRObjectUtils.isEmpty(positionInfo.getDynamicObject("adminorg"))) {
                positionInfo.set("org", positionInfo.getDynamicObject("adminorg").getDynamicObject("org"));
            }
            // Numbers are collected only for the log line below, each followed by a comma, for
            // example "P1,P2,".
            numberBuffer.append(positionInfo.getString("number")).append(',');
        }
        LOG.info(String.format("PositionInitDomainDataServiceImpl SAVE currentDate is: %s and numberBuffer is : %s", new Date(), numberBuffer.toString()));
    }

    /**
     * For each key with a non-empty id set, every id gets either the key's messages joined with
     * ";" or a success carrying the key as a string. Example: key 100 mapped to {7, 8} with errors
     * {"a", "b"} gives ids 7 and 8 the error "a;b", in set order.
     */
    private void buildInitOutParam(Map<Long, Set<String>> errMap) {
        idMapping.forEach((key, val) -> {
            if (!ObjectUtils.isEmpty(val)) {
                if (errMap.containsKey(key)) {
                    val.forEach(midId -> getInitOutParam().addErrorMsg(midId, StringUtils.join(errMap.get(key), ";")));
                } else {
                    val.forEach(midId -> getInitOutParam().addSuccessMsg(midId, key.toString(), ""));
                }
            }
        });
    }

    @Override
    public void changeStatus() {
        // Passes the batch number with the source and target statuses. The returned position ids
        // are recorded as handled.
        List<Long> positionIds = positionInitServiceApplication.changeInitStatus(getInitInParam().getBatchNumber(), this.getSourceStatus(), this.getTargetStatus());
        getInitOutParam().getHandleIdSet().addAll(positionIds);
    }

    @Override
    public void rollback() {
        LOG.info("PositionInitDomainDataServiceImpl is rollback start");
        // Rolls back the whole batch by its number and records the returned ids as handled.
        List<Long> rollbackIds = positionInitServiceApplication.rollback(getInitInParam().getBatchNumber());
        getInitOutParam().getHandleIdSet().addAll(rollbackIds);
    }
}
