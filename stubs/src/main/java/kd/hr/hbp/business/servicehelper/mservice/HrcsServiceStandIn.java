// Stand-in for the hrcs app's permission services (IHRCSDataPermissionService, IHRCSBizDataPermissionService): all data allowed unless a test sets rules or org lists.
package kd.hr.hbp.business.servicehelper.mservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;

public class HrcsServiceStandIn extends MServiceStandIn {
    private static final Map<String, Supplier<QFilter>> DATA_RULES = new ConcurrentHashMap<>();

    @Override
    public Object invoke(String service, String method, Object[] args) {
        switch (service + "." + method) {
            case "IHRCSDataPermissionService.getDataRuleForBdProp":
                return getDataRuleForBdProp((String) arg(args, 2), (String) arg(args, 3));
            case "IHRCSBizDataPermissionService.getAuthorizedOrgTeamsF7":
                return getAuthorizedOrgTeams();
            case "IHRCSBizDataPermissionService.getAuthorizedAdminOrgSet":
                return getAuthorizedAdminOrgSet();
            default:
                throw unknown(service, method);
        }
    }

    /** The data rule set for entity + property (a new filter per call), or null: no rule, all rows allowed. */
    private QFilter getDataRuleForBdProp(String entityNumber, String propFullKey) {
        Supplier<QFilter> rule = DATA_RULES.get(key(entityNumber, propFullKey));
        return rule == null ? null : rule.get();
    }

    /** All org teams unless PermissionServiceHelper.setPermOrgs limited them; then those, under key 0. */
    private AuthorizedOrgTeamResult getAuthorizedOrgTeams() {
        List<Long> orgs = PermissionServiceHelper.getPermOrgs();
        Map<Long, List<Long>> teams = new LinkedHashMap<>();
        if (orgs != null) {
            teams.put(0L, new ArrayList<>(orgs));
        }
        return new AuthorizedOrgTeamResult(orgs == null, teams);
    }

    private AuthorizedOrgResult getAuthorizedAdminOrgSet() {
        List<Long> orgs = PermissionServiceHelper.getPermOrgs();
        return new AuthorizedOrgResult(orgs == null, orgs == null ? new ArrayList<>() : new ArrayList<>(orgs));
    }

    /** Sets the data rule that getDataRuleForBdProp answers for entity + property; null removes it. */
    public static void setDataRule(String entityNumber, String propFullKey, Supplier<QFilter> rule) {
        if (rule == null) {
            DATA_RULES.remove(key(entityNumber, propFullKey));
        } else {
            DATA_RULES.put(key(entityNumber, propFullKey), rule);
        }
    }

    private static String key(String entityNumber, String propFullKey) {
        return entityNumber + "." + propFullKey;
    }
}
