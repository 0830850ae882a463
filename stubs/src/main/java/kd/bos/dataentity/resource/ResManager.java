// Stand-in for the platform's kd.bos.dataentity.resource.ResManager: answers the given text, its %s placeholders filled with the arguments.
package kd.bos.dataentity.resource;

import java.util.Locale;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return String.format(Locale.ROOT, text, args);
    }
}
