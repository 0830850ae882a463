// Stand-in for the platform's kd.bos.entity.property.BooleanProp: a yes/no field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;


public class BooleanProp extends DynamicSimpleProperty {
    @Override
    public Object getDefaultValue() {
        return Boolean.FALSE;
    }
}
