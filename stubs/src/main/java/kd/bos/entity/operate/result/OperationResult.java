// Stand-in for the platform's kd.bos.entity.operate.result.OperationResult: what an operation did: ids applied, errors per object, a message.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();
    private String message;

    /** Adds the result of one check; only results with errors are kept. */
    public void addValidateResult(ValidateResult result) {
        if (result != null && !result.getAllErrorInfo().isEmpty()) {
            validateResult.addValidateError(result);
        }
    }

    public void addSuccessPkId(Object pkId) {
        successPkIds.add(pkId);
    }

    /** True when no object got an error. */
    public boolean isSuccess() {
        return getAllErrorOrValidateInfo().isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> infos = new ArrayList<>();
        for (ValidateResult result : validateResult.getValidateErrors()) {
            infos.addAll(result.getAllErrorInfo());
        }
        return infos;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The message set by the operation; when none was set, the distinct error messages joined by "; ". */
    public String getMessage() {
        if (message != null) {
            return message;
        }
        Set<String> messages = new LinkedHashSet<>();
        getAllErrorOrValidateInfo().forEach(info -> messages.add(info.getMessage()));
        return String.join("; ", messages);
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + isSuccess() + ", successPkIds=" + successPkIds + ", errors="
                + getAllErrorOrValidateInfo() + "}";
    }
}
