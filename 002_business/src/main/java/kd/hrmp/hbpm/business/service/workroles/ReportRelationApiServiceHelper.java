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
import kd.hrmp.hbpm.business.domain.repository.position.ReportingrelationQueryRepository;
import kd.hrmp.hbpm.business.utils.WorkRoleNewHisUtils;

/**
 * @description: 汇报关系 apiService 功能单元
 */
public class ReportRelationApiServiceHelper {

    private static final Log LOG = LogFactory.getLog(ReportRelationApiServiceHelper.class);

    /**
     * 新增汇报关系
     * An empty list fails without calling any operation. Rows get ids where they have none and
     * their role and reportingtype references loaded (they may arrive as objects or as ids), then
     * go through save_api. Relations carry no number, so no prefix is set.
     */
    public static ApiResult addReportRelations(List<DynamicObject> reportRelations) {
        ApiResult result = ApiResult.success(null);
        result.setMessage(ResManager.loadKDString("操作成功！", "ReportRelationApiServiceHelper_0", "hrmp-hbpm-business", new Object[0]));

        if (CollectionUtils.isEmpty(reportRelations)) {
            LOG.info("addReportRelations() param is empty");
            result.setSuccess(false);
            result.setMessage("param is empty.");
            return result;
        }
        List<DynamicObject> dy4New = WorkRoleNewHisUtils.getDy4New(reportRelations);
        //处理引用字段主数据
        WorkRoleNewHisUtils.loadReference(dy4New, Arrays.asList("role", "reportingtype"));

        OperationResult opResult = WorkRoleNewHisUtils.callOp("save_api", dy4New.toArray(new DynamicObject[0]));
        if (!opResult.isSuccess()) {
            LOG.info("addReportRelations() opResult:{}", opResult.getAllErrorOrValidateInfo().toString());
            result.setSuccess(false);
            result.setMessage(opResult.getAllErrorOrValidateInfo().toString());
            result.setData(opResult);
        }
        LOG.info("addReportRelations() result:{}", result.getMessage());
        return result;
    }

    /**
     * 启用 或 禁用 汇报关系
     *
     * @param enable          启用标志：“enable”或“1”，禁用标志：“disable”或“0”
     * @param reportRelations 汇报关系数据实体对象
     * @return kd.bos.entity.api.ApiResult
     */
    public static ApiResult changeReportRelationsStatus(String enable, List<DynamicObject> reportRelations) {
        return changeReportRelationsStatus(enable, reportRelations, null);
    }

    /**
     * Same as the two-argument form; effectDate goes to the operation as the custom effect date.
     * The operation acts on the rows whatever their entity, as for duty roles.
     */
    public static ApiResult changeReportRelationsStatus(String enable, List<DynamicObject> reportRelations, Date effectDate) {
        // "1" / "0" are the flags the application service documents.
        String tag = "1".equals(enable) ? "enable" : "0".equals(enable) ? "disable" : enable;
        return DutyRolesApiServiceHelper.changeDutyWorkStatus(tag, reportRelations, effectDate);
    }

    /**
     * 删除工作角色的汇报关系
     * Deletes every relation in which one of the work roles is the role or the parent. No relation
     * found is a success; the whole batch is rejected if any found relation is not pending ("10").
     *
     * @param workRoleIds 工作角色id
     * @return kd.bos.entity.api.ApiResult
     */
    public static ApiResult deleteReportRelationsByWorkRole(List<Long> workRoleIds) {
        ApiResult result = ApiResult.success(null);
        try {
            result.setMessage(ResManager.loadKDString("操作成功！", "ReportRelationApiServiceHelper_0", "hrmp-hbpm-business", new Object[0]));

            if (CollectionUtils.isEmpty(workRoleIds)) {
                LOG.info("deleteReportRelationsByWorkRole() param is empty");
                result.setSuccess(false);
                result.setErrorCode("fail");
                result.setMessage("param is empty.");
                return result;
            }
            List<Long> relationIds = WorkRoleNewHisUtils.queryReportRelationByWorkRole(workRoleIds);
            if (CollectionUtils.isEmpty(relationIds)) {
                LOG.info("deleteReportRelationsByWorkRole() no relation");
                return result;
            }
            //仅待启用状态能被删除
            boolean existNotEnable = ReportingrelationQueryRepository.getInstance().isExistNotEnable(relationIds);
            if (existNotEnable) {
                result.setSuccess(false);
                result.setErrorCode("fail");
                result.setMessage(ResManager.loadKDString("只有待启用的数据才能删除", "ReportRelationApiServiceHelper_3", "hrmp-hbpm-business", new Object[0]));
                return result;
            }

            // deleteHisData4Api records a failure in result, which is returned as-is.
            WorkRoleNewHisUtils.deleteHisData4Api(relationIds, "hbpm_reportingrelation", result);
            LOG.info("deleteReportRelationsByWorkRole() result:{}", result);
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
    public static ApiResult changeReportRelationsProp(String opType, List<DynamicObject> reportRelations) {
        return DutyRolesApiServiceHelper.changeDutyRolesProp(opType, reportRelations);
    }

}
