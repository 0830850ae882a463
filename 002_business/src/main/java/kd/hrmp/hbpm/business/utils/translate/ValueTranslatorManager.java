/*
 * Picks the translator for a property's Java type. DynamicObject and ILocaleString get dedicated
 * translators registered once in the static block, and any other type falls back to one shared
 * default.
 */
package kd.hrmp.hbpm.business.utils.translate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class ValueTranslatorManager {

    private static Map<Class<?>, IValueTranslator> translatorMap = new HashMap<>();

    private static IValueTranslator<Class<?>,Object> defaultTranslator = new DefaultTranslator();

    static {
        translatorMap.put(DynamicObject.class, new DynamicValueTranslator());
        translatorMap.put(ILocaleString.class, new MultiLanguageValueTranslator());
    }

    public static IValueTranslator<Class<?>,?> whatValueTranslator(Class<?> clazz) {
        // The lookup matches the exact class only, so subclasses or implementations of a
        // registered type get the default.
        IValueTranslator<Class<?>,?> valueTranslator = translatorMap.get(clazz);
        if(valueTranslator != null) {
            return valueTranslator;
        }
        return defaultTranslator;
    }
}
