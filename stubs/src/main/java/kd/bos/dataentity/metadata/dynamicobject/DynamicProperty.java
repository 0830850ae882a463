// Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicProperty: a named, typed property stored in one column.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private LocaleString displayName;
    private DynamicObjectType parent;
    private String alias;
    private Class<?> propertyType = Object.class;

    public void init(String name, String displayName, String alias, Class<?> propertyType) {
        this.name = name;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
        this.alias = alias;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    /** The column of this property in its entity's table. */
    public String getAlias() {
        return alias;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public Object getValue(DynamicObject dataEntity) {
        return dataEntity.get(name);
    }

    @Override
    public Object getValueFast(DynamicObject dataEntity) {
        return dataEntity.get(name);
    }

    public void setValue(DynamicObject dataEntity, Object value) {
        dataEntity.set(name, value);
    }

    @Override
    public boolean isDbIgnore() {
        return alias == null;
    }

    /** The value of a new object. */
    public Object getDefaultValue() {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
