// Stand-in for the platform's kd.bos.entity.validate.ValidateResultCollection: the validation results of an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public void addValidateError(ValidateResult result) {
        validateErrors.add(result);
    }

    /** Only results that hold at least one error. */
    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }
}
