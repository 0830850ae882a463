// Stand-in for the platform's kd.bos.entity.property.MuliLangTextProp: a text field with one text per language.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends TextProp {
    @Override
    public Object getDefaultValue() {
        return new OrmLocaleValue();
    }
}
