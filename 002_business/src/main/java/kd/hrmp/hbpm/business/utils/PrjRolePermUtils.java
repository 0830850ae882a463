/*
 * Builds data-permission filters by calling the HR permission service's getDataRuleForBdProp
 * remotely. The one-argument form fills in the current user, a fixed business app id, the project
 * work role entity and a fixed permission item, and passes the property key through.
 */
package kd.hrmp.hbpm.business.utils;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class PrjRolePermUtils {

    private static final String APPID = "homs";
    // 自定义实体的参数
    private static final String ENTITY_NAME = "hbpm_projectrolesdetail";//项目工作角色
    //数据方案的参数
    private static final String BIZ_APPID = "217WYC/L9U7E";

    /**
     * 获取数据权限传递的过滤条件
     */
    public static QFilter getDataRuleForBdProp(String propKey) {
        long userId = RequestContext.get().getCurrUserId();
        return getDataRuleForBdProp(userId, BIZ_APPID,  ENTITY_NAME, propKey, "47150e89000000ac");
    }

    public static QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propFullKey, String permItem) {
        // The last argument is passed as null; the service's returned object is cast straight to
        // QFilter.
        QFilter filter = (QFilter)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRuleForBdProp", new Object[]{userId, appId, entityNumber, propFullKey, permItem, null});
        return filter;
    }
}
