// Stand-in for the platform's kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData: the version rows and current rows a version save wrote.
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class VersionChangeRespData {
    private DynamicObject[] newDynamicObjects;

    public VersionChangeRespData(DynamicObject[] newDynamicObjects) {
        this.newDynamicObjects = newDynamicObjects;
    }

    /** The new version rows (iscurrentversion false), then the current rows of their objects (true). */
    public DynamicObject[] getNewDynamicObjects() {
        return newDynamicObjects;
    }
}
