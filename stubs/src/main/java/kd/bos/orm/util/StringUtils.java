// Stand-in for the platform's kd.bos.orm.util.StringUtils: null-safe string check.
package kd.bos.orm.util;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
