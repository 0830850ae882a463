// Stand-in for the platform's kd.bos.entity.validate.AbstractValidator: a check an operation runs on its objects before applying them.
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {
    private String operateKey;
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private ValidateResult validateResult = new ValidateResult();

    /** Called by the operation before validate(). */
    public void initialize(String entityKey, String operateKey, ExtendedDataEntity[] dataEntities,
            OperateOption option, ValidateResult validateResult) {
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
        this.validateResult = validateResult;
    }

    public abstract void validate();

    public String getOperateKey() {
        return operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    /** The object fails the operation with this message. */
    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        OperateErrorInfo error = new OperateErrorInfo(dataEntity.getBillPkId(), message);
        error.setDataEntityIndex(dataEntity.getDataEntityIndex());
        validateResult.addErrorInfo(error);
    }
}
