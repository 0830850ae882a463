// Stand-in for the platform's kd.bos.entity.property.DecimalProp: a decimal field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

import java.math.BigDecimal;

public class DecimalProp extends DynamicSimpleProperty {
    public int getScale() {
        return 10;
    }

    @Override
    public Object getDefaultValue() {
        return BigDecimal.ZERO;
    }
}
