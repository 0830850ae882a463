// Stand-in for the platform's kd.bos.dataentity.entity.LocaleString: texts by language; the current language is zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public static final String CURRENT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        if (value != null) {
            put(CURRENT, value);
        }
    }

    /** The text of the current language, else the first text there is. */
    @Override
    public String getLocaleValue() {
        String value = get(CURRENT);
        return value != null ? value : values().stream().filter(v -> v != null).findFirst().orElse(null);
    }

    @Override
    public void setItem(String lang, String value) {
        put(lang, value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
