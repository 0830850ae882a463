/*
 * Exposes API-style operations on the hbpm_dutyworkroles entity: add, enable or disable, delete,
 * and property change. Every public method starts from a success ApiResult with a localized
 * message and returns a failed result for an empty input list. The add, status and property
 * methods map their request to an operation key and run it locally. When that operation reports
 * failure, they turn the result to failed and attach the OperationResult as data. Delete instead
 * checks row state through DutyWorkRoleQueryRepository and hands removal to
 * WorkRoleNewHisUtils.deleteHisData4Api.
 */
package kd.hrmp.hbpm.business.service.workroles;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hrmp.hbpm.business.domain.repository.position.DutyWorkRoleQueryRepository;
import kd.hrmp.hbpm.business.utils.WorkRoleNewHisUtils;

/**
 * @description: 岗位职责 apiService 功能单元
 */
public class DutyRolesApiServiceHelper {

    private static final Log LOG = LogFactory.getLog(DutyRolesApiServiceHelper.class);

    public static ApiResult addDutyRoles(List<DynamicObject> dutyRoles) {
        ApiResult result = ApiResult.success(null);
        result.setMessage(ResManager.loadKDString("操作成功！", "DutyRolesApiServiceHelper_0", "hrmp-hbpm-business", new Object[0]));

        if (CollectionUtils.isEmpty(dutyRoles)) {
            LOG.info("addDutyRoles() param is empty");
            result.setSuccess(false);
            result.setMessage("param is empty.");
            return result;
        }
        // Rows are transformed by getDy4New, then orgtype and teamtype references are loaded and
        // number prefixes applied, all before the save, which runs on the transformed list.
        List<DynamicObject> dy4New = WorkRoleNewHisUtils.getDy4New(dutyRoles);
        //处理引用字段主数据
        WorkRoleNewHisUtils.loadReference(dy4New, Arrays.asList("orgtype", "teamtype"));
        //处理前缀
        WorkRoleNewHisUtils.setPrefixNumber(dy4New);

        // Uses the private callOp with key save_api. On failure, the message becomes the joined
        // error and validation info, and the OperationResult is placed in the data.
        OperationResult opResult = callOp("save_api", dy4New.toArray(new DynamicObject[0]));
        if (!opResult.isSuccess()) {
            LOG.info("addDutyRoles() opResult:{}", opResult.getAllErrorOrValidateInfo().toString());
            result.setSuccess(false);
            result.setMessage(opResult.getAllErrorOrValidateInfo().toString());
            result.setData(opResult);
        }
        // Logged on both the success and the failure path.
        LOG.info("addDutyRoles() result:{}", result.getMessage());
        return result;
    }

    /**
     * 启用 或 禁用 岗位职责
     *
     * @param enable        启用标志：“enable”，禁用标志：“disable”
     * @param dutyRolesList 岗位职责数据实体对象
     * @return kd.bos.entity.api.ApiResult
     */
    public static ApiResult changeDutyWorkStatus(String enable, List<DynamicObject> dutyRolesList) {

        // Passes a null effect date to the three-argument overload.
        return changeDutyWorkStatus(enable, dutyRolesList, null);
    }

    public static ApiResult changeDutyWorkStatus(String enable, List<DynamicObject> dutyRolesList, Date effectDate) {

        ApiResult result = ApiResult.success(null);
        result.setMessage(ResManager.loadKDString("操作成功！", "DutyRolesApiServiceHelper_0", "hrmp-hbpm-business", new Object[0]));

        if (CollectionUtils.isEmpty(dutyRolesList)) {
            LOG.info("changeDutyWorkStatus() param is empty.");
            result.setSuccess(false);
            result.setMessage("param is empty.");
            return result;
        }

        // The public tag is rewritten to an operation key: "enable" runs enable_api and "disable"
        // runs disable_api. Any other tag returns ApiResult.fail with the tag joined directly to
        // "no defined", so "start" gives "startno defined". The empty check runs first, so an
        // empty list fails with "param is empty." even for an unknown tag. A null tag makes the
        // string switch throw NullPointerException.
        switch (enable) {
            case "enable":
                enable = "enable_api";
                break;
            case "disable":
                enable = "disable_api";
                break;
            default:
                LOG.info("changeDutyWorkStatus() enable tag is no defined.");
                return ApiResult.fail(enable + "no defined");
        }

        //批量启用 或 禁用
        OperationResult enableResult = WorkRoleNewHisUtils.callOp(enable, dutyRolesList.toArray(new DynamicObject[0]),
                WorkRoleNewHisUtils.createEffectDateOption(effectDate));
        // On failure, the message comes from enableResult.getMessage(), whereas add reports the
        // joined error list; the full OperationResult is still attached as data.
        if (!enableResult.isSuccess()) {
            LOG.info("changeDutyWorkStatus() result:{}", enableResult.getAllErrorOrValidateInfo().toString());
            result.setSuccess(false);
            result.setMessage(enableResult.getMessage());
            result.setData(enableResult);
        }
        LOG.info("changeDutyWorkStatus() result:{}", result.getMessage());
        return result;
    }

    /**
     * Runs the operation in process with fresh default options. Only addDutyRoles calls it; the
     * status and property methods go through WorkRoleNewHisUtils.callOp.
     */
    private static OperationResult callOp(String opKey, DynamicObject[] dutyRoles) {
        OperationServiceImpl opImpl = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        return opImpl.localInvokeOperation(opKey, dutyRoles, operateOption);
    }

    /**
     * 删除岗位职责
     *
     * @param roleIds 岗位职责id
     * @return kd.bos.entity.api.ApiResult
     */
    public static ApiResult deleteDutyRoles(List<Long> roleIds) {
        // The whole batch is rejected if any id is not in the pending-enable state. A caught
        // exception fails the result with its message, or "unsupported type." when it mentions
        // "type casts".
        ApiResult result = ApiResult.success(null);
        try {
            result.setMessage(ResManager.loadKDString("操作成功！", "DutyRolesApiServiceHelper_0", "hrmp-hbpm-business", new Object[0]));

            // Unlike the other methods, every failure path here also sets the error code to
            // "fail", including the empty-list path.
            if (CollectionUtils.isEmpty(roleIds)) {
                LOG.info("deleteDutyRoles() param is empty");
                result.setSuccess(false);
                result.setErrorCode("fail");
                result.setMessage("param is empty.");
                return result;
            }
            //此处删除 需要做处理，仅待启用状态能被删除
            boolean existNotEnable = DutyWorkRoleQueryRepository.getInstance().isExistNotEnable(roleIds);
            if (existNotEnable) {
                result.setSuccess(false);
                result.setErrorCode("fail");
                result.setMessage(ResManager.loadKDString("只有待启用的数据才能删除", "DutyRolesApiServiceHelper_3", "hrmp-hbpm-business", new Object[0]));
                return result;
            }

            // The result is passed to deleteHisData4Api and is not changed here afterwards, so the
            // deletion outcome is whatever that call records in it.
            WorkRoleNewHisUtils.deleteHisData4Api(roleIds, "hbpm_dutyworkroles", result);
            LOG.info("deleteDutyRoles() result:{}", result);
        } catch (Exception e) {
            result.setSuccess(false);
            result.setErrorCode("fail");
            result.setMessage(e.getMessage());
            // The null check is needed because getMessage may return null; in that case the result
            // message is left null.
            if(e.getMessage() != null && e.getMessage().contains("type casts")) {
                result.setMessage("unsupported type.");
            }
        }
        return result;
    }

    public static ApiResult changeDutyRolesProp(String opType, List<DynamicObject> dutyRoles) {
        ApiResult result = ApiResult.success(null);
        result.setMessage(ResManager.loadKDString("操作成功！", "ReportRelationApiServiceHelper_0", "hrmp-hbpm-business", new Object[0]));

        if (CollectionUtils.isEmpty(dutyRoles)) {
            LOG.info("updateDutyRoles() param is empty");
            result.setSuccess(false);
            result.setMessage("param is empty.");
            return result;
        }

        String opKey = "";
        List<DynamicObject> dy4ChgProp = null;
        // opType "1" and "2" are handled identically: both build rows with getDy4ChgProp and run
        // change_api. Any other value returns a fail result such as "3no defined" without running
        // an operation. dy4ChgProp stays null only on that path, which has already returned. A
        // null opType throws from the string switch.
        switch (opType) {
            case "1":
            case "2":
                opKey = "change_api";
                dy4ChgProp = WorkRoleNewHisUtils.getDy4ChgProp(dutyRoles);
                break;
            default:
                LOG.info("changeDutyRolesProp() opType is no defined.");
                return ApiResult.fail(opType + "no defined");
        }
        // Failure reporting matches addDutyRoles: the joined error and validation info becomes the
        // message, and the OperationResult becomes the data.
        OperationResult opResult = WorkRoleNewHisUtils.callOp(opKey, dy4ChgProp.toArray(new DynamicObject[0]));
        if (!opResult.isSuccess()) {
            LOG.info("updateDutyRoles() opResult:{}", opResult.getAllErrorOrValidateInfo().toString());
            result.setSuccess(false);
            result.setMessage(opResult.getAllErrorOrValidateInfo().toString());
            result.setData(opResult);
        }
        LOG.info("addDutyRoles() result:{}", result.getMessage());
        return result;
    }

}
