// Stand-in for the platform's kd.bos.entity.property.IntegerProp: an integer field.
package kd.bos.entity.property;


public class IntegerProp extends DecimalProp {
    @Override
    public Object getDefaultValue() {
        return 0;
    }
}
