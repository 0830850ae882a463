// Stand-in for the platform's kd.bos.servicehelper.permission.PermissionServiceHelper: org permissions of a user; all orgs unless a test limits them.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    /** null: every org. */
    private static volatile List<Long> permOrgs;

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNumber,
                                                  String permItemId, boolean includeSub) {
        List<Long> orgs = permOrgs;
        return new HasPermOrgResult(orgs == null, orgs == null ? new ArrayList<>() : new ArrayList<>(orgs));
    }

    /** Limits every permission answer (here and in the hrcs stand-in) to these orgs; null allows all orgs again. */
    public static void setPermOrgs(List<Long> orgIds) {
        permOrgs = orgIds == null ? null : new ArrayList<>(orgIds);
    }

    /** The orgs set by setPermOrgs, or null when all orgs are allowed. */
    public static List<Long> getPermOrgs() {
        List<Long> orgs = permOrgs;
        return orgs == null ? null : new ArrayList<>(orgs);
    }
}
