// Stand-in for the platform's kd.bos.entity.BOSRuntime: tells whether an app belongs to the BOS platform itself.
package kd.bos.entity;

import java.util.Locale;

public class BOSRuntime {

    private BOSRuntime() {
    }

    /** True for the app id "bos" and ids starting with "bos_" (any letter case). */
    public static boolean isBOSApp(String appId) {
        if (appId == null) {
            return false;
        }
        String id = appId.toLowerCase(Locale.ROOT);
        return id.equals("bos") || id.startsWith("bos_");
    }
}
