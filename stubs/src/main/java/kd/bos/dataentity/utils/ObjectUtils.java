// Stand-in for the platform's kd.bos.dataentity.utils.ObjectUtils: emptiness check for any value.
package kd.bos.dataentity.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

public class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Empty: null, a zero-length string, array, collection or map, and a multi-language text
     * whose values (the "GLang" marker aside) are all null or "". Any other value (a number, a
     * date, a DynamicObject...) is empty only when null.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof ILocaleString) {
            for (Map.Entry<String, String> entry : ((ILocaleString) value).entrySet()) {
                if (!"GLang".equals(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    return false;
                }
            }
            return true;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return false;
    }
}
