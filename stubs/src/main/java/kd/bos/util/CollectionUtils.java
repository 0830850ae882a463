// Stand-in for the platform's kd.bos.util.CollectionUtils: null-safe emptiness of a collection.
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
