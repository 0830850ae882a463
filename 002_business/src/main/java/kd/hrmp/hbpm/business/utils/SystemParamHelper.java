/*
 * Reads the position page's bill parameter and returns whether its switch for disabling positions
 * along with their disabled org is on.
 */
package kd.hrmp.hbpm.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.param.ParameterReader;
import kd.hrmp.hbpm.common.constants.PositionConstants;

/**
 * 系统参数读取
 */
public class SystemParamHelper {

    /**
     * 岗位参数中"组织停用时停用岗位"开关的标识
     */
    private static final String ORG_DISABLE_POSITION = "orgdisableposition";

    /**
     * Only static use; the private constructor stops instances.
     */
    private SystemParamHelper() {
    }

    /**
     * 组织停用时是否停用其下岗位
     *
     * @return 开关是否打开
     */
    public static boolean getOrgPositionDisableParameter() {
        DynamicObject parameter = ParameterReader.getBillParameter(PositionConstants.POSITION_PAGE);
        return parameter.getBoolean(ORG_DISABLE_POSITION);
    }
}
