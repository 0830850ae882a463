// Stand-in for the platform's kd.bos.entity.property.BasedataProp: a reference to an object of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends DynamicComplexProperty {
    private String baseEntityId;
    private final LongProp refIdProp = new LongProp();

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
        refIdProp.setRefId(true);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public DynamicObjectType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    /**
     * Always "name" in this stub, while the platform's BasedataProp returns the display property
     * set on the field.
     */
    public String getDisplayProp() {
        return "name";
    }

    public Object getDisplayValue(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getString(getDisplayProp()) : null;
    }

    public LongProp getRefIdProp() {
        return refIdProp;
    }
}
