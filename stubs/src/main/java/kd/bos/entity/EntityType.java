// Stand-in for the platform's kd.bos.entity.EntityType: an entity or entry type stored in one table.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {
    private final String alias;

    public EntityType(String name, String alias) {
        super(name);
        this.alias = alias;
    }

    /** The table. */
    public String getAlias() {
        return alias;
    }

    public boolean isDbIgnore() {
        return alias == null;
    }

    /** The row types of this type's entries. */
    public List<EntryType> getEntryTypes() {
        List<EntryType> entries = new ArrayList<>();
        for (IDataEntityProperty property : getProperties()) {
            if (property instanceof EntryProp) {
                entries.add((EntryType) ((EntryProp) property).getDynamicCollectionItemPropertyType());
            }
        }
        return entries;
    }

    /** The fields of this type, its entries left out. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            if (!(property instanceof EntryProp)) {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }
}
