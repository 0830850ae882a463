/*
 * Builds a multi-language string from a map of language name to text, supplied as the value.
 */
package kd.hrmp.hbpm.business.utils.translate;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;

/**
 * MultiLanguageValueTranslator 多语言的翻译类
 */
public class MultiLanguageValueTranslator implements IValueTranslator<Class<Map<String, String>>, ILocaleString> {
    @Override
    public ILocaleString translate(ValueHandlerContext context, int index, String key, Object value, Class<Map<String, String>> mapClass) {
        Map<String, String> valueMap = mapClass.cast(value);
        LocaleString localeString = new LocaleString();
        // Only keys matching a Lang constant's name are read and other keys are ignored. Null
        // entries are skipped and an empty string is stored as a single space, so for Lang names
        // L1 and L2, {L1: "", L2: "Hi"} gives L1 " " and L2 "Hi".
        for (Lang lang : Lang.values()) {
            String multiValue = valueMap.get(lang.name());
            if (multiValue != null) {
                if ("".equals(multiValue)) {
                    localeString.put(lang.name(), " ");
                } else {
                    localeString.put(lang.name(), multiValue);
                }
            }
        }
        return localeString;
    }
}
