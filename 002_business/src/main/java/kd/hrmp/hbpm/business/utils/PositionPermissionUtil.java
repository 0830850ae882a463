/*
 * Wraps permission lookups for position records. Helpers that take only a user id, or nothing,
 * fill in fixed app, entity and field values and call the fuller overloads. Remote HR services
 * (invoked by service and method name) return the authorised admin orgs and a data-rule filter.
 * The platform permission helper returns permitted organizations.
 */
package kd.hrmp.hbpm.business.utils;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 维护岗位数据权限校验
 */
public class PositionPermissionUtil {
    /**
     * Passed as the view type to the organization permission lookup.
     */
    private static final String ADMIN_ORG_VIEW_TYPE = "21";
    private static final String APPID = "homs";
    private static final String ENTITY_NAME = "homs_position";
    private static final String PROP_KEY = "adminorg";
    private static final String BIZ_APPID = "217WYC/L9U7E";

    /**
     * 获取岗位有权限的行政组织
     */
    public static AuthorizedOrgResult getHasPermAdminOrg(long userId) {
        // The remote result is cast, so a service returning another type fails here with a
        // ClassCastException.
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService",
                "getAuthorizedAdminOrgSet",
                new Object[]{
                        userId,
                        APPID,
                        ENTITY_NAME,
                        "47150e89000000ac",
                        PROP_KEY
                });
    }

    /**
     * 获取岗位数据权限规则
     */
    public static QFilter getDataRuleForBdProp(long userId) {
        // Uses BIZ_APPID here, unlike getHasPermAdminOrg, which passes APPID.
        return getDataRuleForBdProp(userId, BIZ_APPID, ENTITY_NAME, PROP_KEY);
    }

    /**
     * 获取数据权限规则
     */
    public static QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propFullKey) {
        // The trailing null is passed as the service's last argument.
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSDataPermissionService",
                "getDataRuleForBdProp",
                new Object[]{
                        userId,
                        appId,
                        entityNumber,
                        propFullKey,
                        "47150e89000000ac",
                        null
                });
    }

    /**
     * 获取有岗位权限的组织
     */
    public static HasPermOrgResult getPosHasPermOrg() {
        // Uses the user of the current request context.
        return getPosHasPermOrg(RequestContext.get().getCurrUserId(), APPID, ENTITY_NAME, "47150e89000000ac");
    }
    /**
     * 获取有岗位权限的组织
     */
    public static HasPermOrgResult getPosHasPermOrg(long userId, String appId, String entityNumber, String permId) {
        return getHasPermAdminOrg(userId, ADMIN_ORG_VIEW_TYPE, appId, entityNumber, permId);
    }
    /**
     * 获取有岗位权限的组织
     */
    public static HasPermOrgResult getHasPermAdminOrg(long userId, String viewType, String appId, String entityNumber, String permId) {
        // The final false is passed through unchanged to getAllPermOrgs.
        return PermissionServiceHelper.getAllPermOrgs(userId, viewType, appId, entityNumber, permId, false);
    }
}
