// Stand-in for the platform's kd.sdk.hr.hrmp.hbpm.extpoint.IPositionSkipValidateServiceExtend: extension point naming position checks to skip.
package kd.sdk.hr.hrmp.hbpm.extpoint;

import java.util.List;

public interface IPositionSkipValidateServiceExtend {

    List<String> getSkipValidateMethods();
}
