// Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: a named list of properties, looked up without case.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicProperty> byName = new HashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        return propertyName == null ? null : byName.get(propertyName.toLowerCase());
    }

    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
        byName.put(property.getName().toLowerCase(), property);
    }

    /** "name[field,field...]": the name and its plain fields, the select list of a reference. */
    @Override
    public String toString() {
        return name + "[" + properties.stream().filter(p -> !(p instanceof DynamicCollectionProperty))
                .map(p -> p.getName()).collect(Collectors.joining(",")) + "]";
    }
}
