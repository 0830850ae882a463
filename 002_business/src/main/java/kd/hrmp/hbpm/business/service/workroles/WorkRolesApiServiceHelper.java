package kd.hrmp.hbpm.business.service.workroles;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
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
     * An empty list fails without calling any operation. Rows get ids where they have none, their
     * orgtype and teamtype references loaded and their numbers prefixed, then go through save_api.
     */
    public static ApiResult addWorkRoles(List<DynamicObject> workRoles) {
        ApiResult result = ApiResult.success(null);
        result.setMessage(ResManager.loadKDString("操作成功！", "WorkRolesApiServiceHelper_0", "hrmp-hbpm-business", new Object[0]));

        if (CollectionUtils.isEmpty(workRoles)) {
            LOG.info("addWorkRoles() param is empty");
            result.setSuccess(false);
            result.setMessage("param is empty.");
            return result;
        }
        List<DynamicObject> dy4New = WorkRoleNewHisUtils.getDy4New(workRoles);
        //处理引用字段主数据
        WorkRoleNewHisUtils.loadReference(dy4New, Arrays.asList("orgtype", "teamtype"));
        //处理前缀
        WorkRoleNewHisUtils.setPrefixNumber(dy4New);

        OperationResult opResult = WorkRoleNewHisUtils.callOp("save_api", dy4New.toArray(new DynamicObject[0]));
        if (!opResult.isSuccess()) {
            LOG.info("addWorkRoles() opResult:{}", opResult.getAllErrorOrValidateInfo().toString());
            result.setSuccess(false);
            result.setMessage(opResult.getAllErrorOrValidateInfo().toString());
            result.setData(opResult);
        }
        LOG.info("addWorkRoles() result:{}", result.getMessage());
        return result;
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
     */
    public static ApiResult changeWorkRolesStatus(String enable, List<DynamicObject> workRolesList, Date effectDate) {
        ApiResult result = ApiResult.success(null);
        result.setMessage(ResManager.loadKDString("操作成功！", "WorkRolesApiServiceHelper_0", "hrmp-hbpm-business", new Object[0]));

        if (CollectionUtils.isEmpty(workRolesList)) {
            LOG.info("changeWorkRolesStatus() param is empty.");
            result.setSuccess(false);
            result.setMessage("param is empty.");
            return result;
        }

        switch (enable) {
            case "enable":
                enable = "enable_api";
                break;
            case "disable":
                enable = "disable_api";
                break;
            default:
                LOG.info("changeWorkRolesStatus() enable tag is no defined.");
                return ApiResult.fail(enable + "no defined");
        }

        //批量启用 或 禁用
        OperationResult enableResult = WorkRoleNewHisUtils.callOp(enable, workRolesList.toArray(new DynamicObject[0]),
                WorkRoleNewHisUtils.createEffectDateOption(effectDate));
        if (!enableResult.isSuccess()) {
            LOG.info("changeWorkRolesStatus() result:{}", enableResult.getAllErrorOrValidateInfo().toString());
            result.setSuccess(false);
            result.setMessage(enableResult.getMessage());
            result.setData(enableResult);
        }
        LOG.info("changeWorkRolesStatus() result:{}", result.getMessage());
        return result;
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
     * opType "1" and "2" both map to change_api with copies from getDy4ChgProp. Any other value
     * fails.
     */
    public static ApiResult changeWorkRolesProp(String opType, List<DynamicObject> workRoles) {
        ApiResult result = ApiResult.success(null);
        result.setMessage(ResManager.loadKDString("操作成功！", "WorkRolesApiServiceHelper_0", "hrmp-hbpm-business", new Object[0]));

        if (CollectionUtils.isEmpty(workRoles)) {
            LOG.info("changeWorkRolesProp() param is empty");
            result.setSuccess(false);
            result.setMessage("param is empty.");
            return result;
        }

        String opKey = "";
        List<DynamicObject> dy4ChgProp = null;
        switch (opType) {
            case "1":
            case "2":
                opKey = "change_api";
                dy4ChgProp = WorkRoleNewHisUtils.getDy4ChgProp(workRoles);
                break;
            default:
                LOG.info("changeWorkRolesProp() opType is no defined.");
                return ApiResult.fail(opType + "no defined");
        }
        OperationResult opResult = WorkRoleNewHisUtils.callOp(opKey, dy4ChgProp.toArray(new DynamicObject[0]));
        if (!opResult.isSuccess()) {
            LOG.info("changeWorkRolesProp() opResult:{}", opResult.getAllErrorOrValidateInfo().toString());
            result.setSuccess(false);
            result.setMessage(opResult.getAllErrorOrValidateInfo().toString());
            result.setData(opResult);
        }
        LOG.info("changeWorkRolesProp() result:{}", result.getMessage());
        return result;
    }

}
