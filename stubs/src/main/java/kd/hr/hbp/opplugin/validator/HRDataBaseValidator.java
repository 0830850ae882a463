// Stand-in for the platform's kd.hr.hbp.opplugin.validator.HRDataBaseValidator: the HR base class of operation validators.
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class HRDataBaseValidator extends AbstractValidator {
}
