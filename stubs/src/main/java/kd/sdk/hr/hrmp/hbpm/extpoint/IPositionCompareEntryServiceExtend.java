// Stand-in for the platform's kd.sdk.hr.hrmp.hbpm.extpoint.IPositionCompareEntryServiceExtend: extension point comparing a position's entry before and after a change.
package kd.sdk.hr.hrmp.hbpm.extpoint;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPositionCompareEntryServiceExtend {

    PositionCompareEntryResult getEntryComparentResult(DynamicObject before, DynamicObject after, String entryKey);
}
