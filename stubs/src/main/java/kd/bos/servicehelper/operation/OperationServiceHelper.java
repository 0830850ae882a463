// Stand-in for the platform's kd.bos.servicehelper.operation.OperationServiceHelper: runs an operation of a named entity (see OperationServiceImpl).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;

public class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        return new OperationServiceImpl().localInvokeOperation(operationKey, entityNumber, dataEntities, option);
    }
}
