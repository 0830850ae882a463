// Stand-in for the platform's kd.bos.dataentity.utils.ArrayUtils: array checks.
package kd.bos.dataentity.utils;

public class ArrayUtils {

    private ArrayUtils() {
    }

    /** True for a null or zero-length array. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
