// Stand-in for the platform's kd.bos.entity.property.TextProp: a text field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;


public class TextProp extends DynamicSimpleProperty {
    @Override
    public Object getDefaultValue() {
        return "";
    }
}
