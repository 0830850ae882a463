// Stand-in for the platform's kd.bos.entity.property.DateTimeProp: a date and time field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

import kd.bos.service.InteTimeZone;

public class DateTimeProp extends DynamicSimpleProperty {
    public InteTimeZone getTimeZone(long orgId) {
        return InteTimeZone.getSysTimeZone();
    }
}
