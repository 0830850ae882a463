/*
 * Answers job, grade and level history queries by calling the hbjm service IHBJMHisVerService
 * through HRMServiceHelper and unwrapping the "data" entry of the returned map. The list queries
 * send the ids plus an effective date and return an empty list when the response is empty or has
 * no data. queryJobHisAndRefHis sends only ids and returns null for an empty response. Callers use
 * the shared instance from getInstance.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hrmp.hbpm.business.domain.service.position.IPositionJobService;

/**
 * @description: 岗位上的管理岗位业务处理
 */
public class PositionJobServiceImpl implements IPositionJobService {

    /**
     * Created eagerly and holds no fields, so every caller shares one instance.
     */
    private static PositionJobServiceImpl instance = new PositionJobServiceImpl();

    public static PositionJobServiceImpl getInstance(){
        return instance;
    }


    @Override
    public List<Map<String, Object>> queryJobHis(List<Long> jobBoIds, Date effectDate) {
        //返回值定义
        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(jobBoIds.size());

        //调用微服务获取管理岗位的历史版本bo_id数据
        Map<String, Object> jobHisInfo = acquireJobInfoMicroService("selectJobHisinfo", jobBoIds, effectDate);
        // An empty response map or a missing "data" entry yields the empty list, pre-sized to the
        // input id count.
        if (CollectionUtils.isEmpty(jobHisInfo)){
            return result;
        }
        if (Objects.isNull(jobHisInfo.get("data"))) {
            return result;
        }
        // The remote data is cast unchecked, so the remote method must return a list of maps.
        result = (List<Map<String, Object>>) jobHisInfo.get("data");
        return result;
    }

    @Override
    public DynamicObject[] queryJobHisAndRefHis(List<Long> jobIds) {
        //调用微服务获取管理岗位的历史版本
        Map<String, Object> result = acquireJobInfoMicroService("queryJobHisAndRefHis", jobIds);
        // Returns null rather than an empty array when the response map is empty.
        if (CollectionUtils.isEmpty(result)){
            return null;
        }
        return (DynamicObject[]) result.get("data");
    }

    @Override
    public List<Map<String, Object>> queryGradeHisInfo(List<Long> gradeBoIds, Date effectDate) {
        // Grade and level queries share one helper and differ only in the remote method name.
        return queryGradeOrLevelHisInfo("selectGradeHisinfo", gradeBoIds, effectDate);
    }

    @Override
    public List<Map<String, Object>> queryLevelHisInfo(List<Long> levelBoIds, Date effectDate) {
        return queryGradeOrLevelHisInfo("selectLevelHisinfo", levelBoIds, effectDate);
    }

    private List<Map<String, Object>> queryGradeOrLevelHisInfo(String method, List<Long> gradeOrLevelBoIds, Date effectDate) {
        //返回值定义
        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(gradeOrLevelBoIds.size());

        //调用微服务获取职等职级的历史版本bo_id数据
        Map<String, Object> gradeOrLevelHisInfo = acquireJobInfoMicroService(method, gradeOrLevelBoIds, effectDate);
        if (CollectionUtils.isEmpty(gradeOrLevelHisInfo)){
            return result;
        }
        if (Objects.isNull(gradeOrLevelHisInfo.get("data"))) {
            return result;
        }
        result = (List<Map<String, Object>>) gradeOrLevelHisInfo.get("data");
        return result;
    }

    private Map<String, Object> acquireJobInfoMicroService(String method, List<Long> boIds, Date effectDate) {
        // The argument array is the id list followed by the effective date, so its order must
        // match the remote method's parameters.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hbjm", "IHBJMHisVerService", method, new Object[]{boIds, effectDate});
    }

    private Map<String, Object> acquireJobInfoMicroService(String method, List<Long> jobIds) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hbjm", "IHBJMHisVerService", method, new Object[]{jobIds});
    }


}
