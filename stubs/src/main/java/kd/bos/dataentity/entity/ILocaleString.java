// Stand-in for the platform's kd.bos.dataentity.entity.ILocaleString: texts by language.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    String getLocaleValue();

    void setItem(String lang, String value);
}
