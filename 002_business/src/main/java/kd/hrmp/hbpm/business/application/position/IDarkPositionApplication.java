/*
 * Declares the operations on dark positions (暗岗): enable and disable, each overloaded for an id
 * list or a DynamicObject array, plus delete, update, relation maintenance, clearing and fixing,
 * and leader or main-duty handling. The leader and main-duty methods take a map from each dark
 * position to its own date, and their V2 forms add an admin organization id.
 */
package kd.hrmp.hbpm.business.application.position;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDarkPositionApplication {

    /**
     * 根据暗岗构建数据，远程调用禁用暗岗服务传入的对象只具备id和数据状态属性
     */
    void disableDarkPosition(List<Long> ids);

    /**
     * 根据暗岗构建数据，远程调用启用暗岗服务传入的对象只具备id和数据状态属性
     */
    void enableDarkPosition(List<Long> ids);

    /**
     * 根据暗岗复制的禁用暗岗服务传入的对象信息
     */
    void disableDarkPosition(DynamicObject[] darkPositions);

    /**
     * 根据暗岗复制的启用暗岗服务传入的对象信息
     */
    void enableDarkPosition(DynamicObject[] darkPositions);

    /**
     * 删除暗岗
     *
     * @param darkPositions 暗岗
     */
    void deleteDarkPosition(List<DynamicObject> darkPositions);

    /**
     * 暗岗变更，对非涉及职位属性所做的操作动作
     */
    void updateDarkPosition(List<DynamicObject> darkPositions);

    /**
     * Besides the positions, the caller sets two independent flags, operationChange and
     * handleMemory, and each flag applies to the whole batch rather than to single positions.
     */
    void maintainDarkPositionRelation(List<DynamicObject> positions, boolean operationChange, boolean handleMemory);

    /**
     * 清空暗岗及暗岗直属上级关系信息，暗岗基础关系信息从参数传入
     * 这里使用的暗岗基础关系信息不考虑暗岗的生效日期，以便暗岗变更时清空并恢复暗岗的关系信息
     *
     * @param positionIds  覆盖范围改变时的职位清单集合
     * @param positionMap  此次操作的暗岗清单
     * @param oldBaseLines 职位扩展关系中，所有上下游关系都未标识为主的基础关系信息
     */
    void clearDarkPositionRelation(Set<Long> positionIds, Map<Long, DynamicObject> positionMap, List<DynamicObject> oldBaseLines);

    /**
     * 修复暗岗汇报关系
     * 当组织覆盖范围修改、标准岗位修改时，或者调用修复暗岗的上下级关系服务时，需要重新构建或调整暗岗和其他职位的上下级关系。
     * 暗岗的直属下级关系通过正岗和非正岗的上级所挂载的暗岗构建，暗岗的直属上级关系则通过暗岗的所属部门的负责人或上级部门的负责人构建。
     * 暗岗直属下级范围决定于暗岗所能接收的所有上级版本所挂载的暗岗的集合并取并集。
     * 暗岗直属上级范围决定于暗岗所属部门版本的所有版本所有的负责人的集合并取并集。
     * 当提供暗岗的清单时，只会构建这些暗岗的直属上下级关系信息，否则，将会构造配置范围内的所有暗岗。
     *
     * @param ids 暗岗的清单
     */
    void fixDarkPositionRelation(Set<Long> ids);

    /**
     * Works on one organization id and one date, bsed, rather than on a map that gives each
     * position its own date like the methods after it.
     */
    void handleLeaderDardPositionUpReport(Long orgId, Date bsed);

    void handleDarkPositionToBeLeader(Map<DynamicObject, Date> darkPositionDateMap);

    /**
     * Same map as handleDarkPositionToBeLeader plus an adminOrgId; the cancelMainDutyDarkPosition pair
     * follows the same pattern.
     */
    void handleDarkPositionToBeLeaderV2(Map<DynamicObject, Date> darkPositionDateMap, long adminOrgId);

    void cancelMainDutyDarkPosition(Map<DynamicObject, Date> darkPositionDateMap);

    void cancelMainDutyDarkPositionV2(Map<DynamicObject, Date> darkPositionDateMap, long adminOrgId);

}
