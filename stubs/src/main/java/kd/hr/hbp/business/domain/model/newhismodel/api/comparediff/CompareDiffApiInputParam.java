// Stand-in for the platform's kd.hr.hbp.business.domain.model.newhismodel.api.comparediff.CompareDiffApiInputParam: rows to compare with their stored current versions.
package kd.hr.hbp.business.domain.model.newhismodel.api.comparediff;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class CompareDiffApiInputParam {
    private String entityNumber;
    private DynamicObject[] dynamicObjects;
    private Set<String> ignoreFields;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DynamicObject[] getDynamicObjects() {
        return dynamicObjects;
    }

    public void setDynamicObjects(DynamicObject[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public Set<String> getIgnoreFields() {
        return ignoreFields;
    }

    public void setIgnoreFields(Set<String> ignoreFields) {
        this.ignoreFields = ignoreFields;
    }
}
