/*
 * Picks a work role type for a position: the id of its position type's type, replaced by "1010"
 * when isleader is "1".
 */
package kd.hrmp.hbpm.business.service.position;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 描述：岗位工作角色辅助类
 */

public class PositionWorkRoleServiceHelper {

    public static String getRoleTypeInfo(DynamicObject position){
        DynamicObject positionTypeDyn = position.getDynamicObject("positiontype");
        String isLeader = position.getString("isleader");
        // positiontype and its type are read before the isleader check, so they must be set even
        // for leader positions.
        String roleType = positionTypeDyn.getDynamicObject("type").getString("id");
        // 负责人岗位固定使用角色类型 1010
        if(StringUtils.equals(isLeader, "1")) {
            roleType = "1010";
        }
        return roleType;
    }

}
