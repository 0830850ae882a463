// Stand-in for the platform's kd.hr.hbp.common.util.HRObjectUtils: emptiness and equality of values and data objects.
package kd.hr.hbp.common.util;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;

public class HRObjectUtils {

    private HRObjectUtils() {
    }

    /** A data object is empty when it is null. */
    public static boolean isEmpty(DynamicObject dynamicObject) {
        return dynamicObject == null;
    }

    /** Null, an empty string, array, collection, map or multi-language text (see ObjectUtils.isEmpty). */
    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }

    /** Two nulls are equal; otherwise both must be present with equal primary keys (compared by text). */
    public static boolean equals(DynamicObject a, DynamicObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a == b) {
            return true;
        }
        return Objects.equals(String.valueOf(a.getPkValue()), String.valueOf(b.getPkValue()));
    }
}
