// Stand-in for the platform's kd.bos.entity.property.TimeProp: a time-of-day field in seconds.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;


public class TimeProp extends DynamicSimpleProperty {
    @Override
    public Object getDefaultValue() {
        return -1;
    }
}
