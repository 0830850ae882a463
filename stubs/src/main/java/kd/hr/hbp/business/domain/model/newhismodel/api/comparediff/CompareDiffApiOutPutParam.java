// Stand-in for the platform's kd.hr.hbp.business.domain.model.newhismodel.api.comparediff.CompareDiffApiOutPutParam: one compared input row.
package kd.hr.hbp.business.domain.model.newhismodel.api.comparediff;

import kd.bos.dataentity.entity.DynamicObject;

public class CompareDiffApiOutPutParam {
    private final DynamicObject dyOriginal;

    public CompareDiffApiOutPutParam(DynamicObject dyOriginal) {
        this.dyOriginal = dyOriginal;
    }

    /** The input row itself (the same instance the caller passed). */
    public DynamicObject getDyOriginal() {
        return dyOriginal;
    }
}
