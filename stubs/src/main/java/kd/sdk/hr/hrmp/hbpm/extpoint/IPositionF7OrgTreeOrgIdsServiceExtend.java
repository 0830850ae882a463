// Stand-in for the platform's kd.sdk.hr.hrmp.hbpm.extpoint.IPositionF7OrgTreeOrgIdsServiceExtend: extension point giving the org ids of the position picker's tree.
package kd.sdk.hr.hrmp.hbpm.extpoint;

import java.util.List;

public interface IPositionF7OrgTreeOrgIdsServiceExtend {

    List<Long> getPositionF7TreeOrgIds();
}
