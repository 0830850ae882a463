package kd.hrmp.hbpm.business.service.workroles;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hrmp.hbpm.business.domain.repository.position.WorkRoleQueryRepository;
import kd.hrmp.hbpm.business.utils.WorkRoleNewHisUtils;

/**
 * @description: 工作角色 apiService 功能单元
 */
public class WorkRolesApiServiceHelper {

    private static final Log LOG = LogFactory.getLog(WorkRolesApiServiceHelper.class);

    /**
     * 新增工作角色
     * The same steps as for duty roles (ids, orgtype and teamtype references, number prefix,
     * save_api), which act on the rows whatever their entity.
     */
    public static ApiResult addWorkRoles(List<DynamicObject> workRoles) {
        return DutyRolesApiServiceHelper.addDutyRoles(workRoles);
    }

    /**
     * 启用 或 禁用 工作角色
     *
     * @param enable        启用标志：“enable”，禁用标志：“disable”
     * @param workRolesList 工作角色数据实体对象
     * @return kd.bos.entity.api.ApiResult
     */
    public static ApiResult changeWorkRolesStatus(String enable, List<DynamicObject> workRolesList) {
        return changeWorkRolesStatus(enable, workRolesList, null);
    }

    /**
     * Same as the two-argument form; effectDate goes to the operation as the custom effect date.
     * The operation acts on the rows whatever their entity, as for duty roles.
     */
    public static ApiResult changeWorkRolesStatus(String enable, List<DynamicObject> workRolesList, Date effectDate) {
        return DutyRolesApiServiceHelper.changeDutyWorkStatus(enable, workRolesList, effectDate);
    }

    /**
     * 删除工作角色
     * The whole batch is rejected if any id is not in the pending-enable state ("10").
     *
     * @param roleIds 工作角色id
     * @return kd.bos.entity.api.ApiResult
     */
    public static ApiResult deleteWorkRoles(List<Long> roleIds) {
        ApiResult result = ApiResult.success(null);
        try {
            result.setMessage(ResManager.loadKDString("操作成功！", "WorkRolesApiServiceHelper_0", "hrmp-hbpm-business", new Object[0]));

            if (CollectionUtils.isEmpty(roleIds)) {
                LOG.info("deleteWorkRoles() param is empty");
                result.setSuccess(false);
                result.setErrorCode("fail");
                result.setMessage("param is empty.");
                return result;
            }
            //仅待启用状态能被删除
            boolean existNotEnable = WorkRoleQueryRepository.getInstance().isExistNotEnable(roleIds);
            if (existNotEnable) {
                result.setSuccess(false);
                result.setErrorCode("fail");
                result.setMessage(ResManager.loadKDString("只有待启用的数据才能删除", "WorkRolesApiServiceHelper_3", "hrmp-hbpm-business", new Object[0]));
                return result;
            }

            // deleteHisData4Api records a failure in result, which is returned as-is.
            WorkRoleNewHisUtils.deleteHisData4Api(roleIds, "hbpm_workroleshr", result);
            LOG.info("deleteWorkRoles() result:{}", result);
        } catch (Exception e) {
            result.setSuccess(false);
            result.setErrorCode("fail");
            result.setMessage(e.getMessage());
            if (e.getMessage() != null && e.getMessage().contains("type casts")) {
                result.setMessage("unsupported type.");
            }
        }
        return result;
    }

    /**
     * opType "1" and "2" both map to change_api with copies from getDy4ChgProp, as for duty roles.
     * Any other value fails.
     */
    public static ApiResult changeWorkRolesProp(String opType, List<DynamicObject> workRoles) {
        return DutyRolesApiServiceHelper.changeDutyRolesProp(opType, workRoles);
    }

}
