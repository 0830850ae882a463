package kd.hrmp.hbpm.business.application.position;

import java.util.List;
import java.util.Map;

/**
 * Every operation takes a list, so one call carries a batch; most return a single result map for
 * the whole batch.
 */
public interface IStandardPositionApplication {
    /**
     * 导入暗岗编制信息
     * @param param        暗岗信息参数
     * @return 导入结果
     */
    Map<String, Object> addDarkPosition(List<Map<String, Object>> param);

    /**
     * 禁用暗岗编制
     * @param param  暗岗信息参数
     * @return 禁用结果
     */
    Map<String, Object> disableDarkPosition(List<Map<String, Object>> param);

    /**
     * 启用暗岗编制
     * @param param 暗岗信息参数
     * @return 启用结果
     */
    Map<String, Object> enableDarkPosition(List<Map<String, Object>> param);

    /**
     * 新增职务暗岗编制
     * @param param 职务暗岗信息
     * @return 暗岗信息
     */
    Map<String, Object> addDarkPositionByJob(List<Map<String, Object>> param);

    /**
     * 查询编制库存
     * @param param 编制ID集合
     * @return 库存信息集合
     */
    List<Map<String, Object>> queryStandardPositionByOrg(List<Long> param);

    /**
     * 校验是否符合编制管理
     * @return 校验结果
     */
    List<Map<String, Object>> valideStandardPositionAndOrg(List<Map<String, Long>> param);

    /**
     * 初始化新增暗岗编制
     * @param dataList 暗岗信息参数
     * @return 是否是初始化新增暗岗编制
     */
    Map<String, Object> initAddDarkPosition(List<Map<String, Object>> dataList);
    /**
     * 初始化新增通过职务新增暗岗编制
     * @param dataList 暗岗信息参数
     * @return 是否是初始化新增暗岗编制
     */
    Map<String, Object> initAddDarkPositionByJob(List<Map<String, Object>> dataList);

    /**
     * Both validate methods take the same input type as addDarkPosition and addDarkPositionByJob.
     */
    Map<String, Object> validateAddDarkPosition(List<Map<String, Object>> data);

    Map<String, Object> validateAddDarkPositionByJob(List<Map<String, Object>> data);
}
