/*
 * Builds permission-aware query filters. The getHRPermOrg overloads fill in the current user, the
 * default "homs" app and a fixed permission item, then ask PermissionServiceHelper for permitted
 * orgs under HR org view type "21". getHrPermFilter turns that result into an "in" filter or a
 * filter that always holds. getBaseDataFilter chooses the field or the base-data helper from the
 * entity name.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hrmp.hbpm.common.constants.PositionHisEnum;

/**
 * 权限帮助类
 */
public class PermHelper {

    /**
     * 人力组织视图类型
     */
    private static final String HR_ORG_VIEW_TYPE = "21";

    /**
     * 默认应用
     */
    private static final String HOMS_APP = "homs";

    /**
     * 获取人员/组织的查看权限信息
     * @param entityNumber 实体编码
     * @return 查看权限信息
     */
    public static HasPermOrgResult getHRPermOrg(String entityNumber) {
        return getHRPermOrg(RequestContext.get().getCurrUserId(), HOMS_APP, entityNumber, "47150e89000000ac");
    }

    /**
     * 获取人员/组织的查看权限信息
     * @param appId 应用id
     * @param entityNumber 实体编码
     * @return 查看权限信息
     */
    public static HasPermOrgResult getHRPermOrg(String appId, String entityNumber) {
        return getHRPermOrg(RequestContext.get().getCurrUserId(), appId, entityNumber, "47150e89000000ac");
    }

    /**
     * 获取人员/组织的查看权限信息
     * @param userId 用户id
     * @param appId 应用id
     * @param entityNumber 实体编码
     * @param permId 权限点id
     * @return
     */
    public static HasPermOrgResult getHRPermOrg(long userId, String appId, String entityNumber, String permId) {
        return PermissionServiceHelper.getAllPermOrgs(userId, HR_ORG_VIEW_TYPE, appId, entityNumber, permId, false);
    }

    /**
     * Asks for permitted orgs of the current user in the default app, then either restricts the
     * given property to those orgs or uses the 1 = 1 filter.
     */
    public static QFilter getHrPermFilter(String entityNumber, String property) {
        HasPermOrgResult permOrg  = getHRPermOrg(entityNumber);
        QFilter filter;
        if (!permOrg.hasAllOrgPerm()) {
            // 组织数据权限s
            filter = new QFilter(property, "in", permOrg.getHasPermOrgs());
        } else {
            // 全组织权限
            filter = new QFilter("1", "=", 1);
        }
        return filter;
    }

    /**
     * 获取组织使用数据权限
     * @param entityName
     * @param orgIdList
     * @return
     */
    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIdList) {
        // A null or empty org list returns 1 != 1, which matches no rows.
        if(CollectionUtils.isEmpty(orgIdList)) {
            return new QFilter("1", "!=", 1);
        }
        // Org-history and position entities filter on their org field, while the main-org entity
        // matches the org ids directly against id.
        if(PositionHisEnum.ORG.getEntityName().equals(entityName) || "hbpm_positionhr".equals(entityName)){
            return new QFilter("org", "in",orgIdList);
        }else if(PositionHisEnum.MAIN_ORG.getEntityName().equals(entityName)){
            return new QFilter("id", "in",orgIdList);
        }else {
            // A single org uses the single-id overload; several orgs use the list overload with
            // true.
            if(orgIdList.size() == 1) {
                return BaseDataServiceHelper.getBaseDataFilter(entityName, orgIdList.get(0));
            }
            return BaseDataServiceHelper.getBaseDataFilter(entityName, orgIdList, true);
        }
    }
}
