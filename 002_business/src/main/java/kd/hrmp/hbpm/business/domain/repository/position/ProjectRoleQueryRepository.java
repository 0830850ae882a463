/*
 * Looks up project work role records in the hbpm_projectroles entity, one fixed set of filters per
 * method. It is reached through a single instance that is built when getInstance is first called.
 * Queries on live data keep only current, enabled versions, filtered by team, parent team,
 * superior role, id or number. The history query instead keeps non-current versions in two change
 * statuses whose validity ends on or after a given date. Four methods share the static HELPER,
 * while the rest build their own helper for the same entity; no call order is required between
 * methods.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EventOperateEnums;

public class ProjectRoleQueryRepository {

    /**
     * 项目工作角色实体服务
     */
    public static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hbpm_projectroles");

    private ProjectRoleQueryRepository() {

    }

    /**
     * 延期加载实例
     */
    private static class ProjectRoleQueryRepositoryInstance {

        /**
         * The holder class is initialized, and this instance created, only when getInstance first
         * reads it; class initialization runs once, so every caller gets the same object.
         */
        private static ProjectRoleQueryRepository INSTANCE = new ProjectRoleQueryRepository();
    }

    /**
     * 获取实例
     */
    public static ProjectRoleQueryRepository getInstance() {
        return ProjectRoleQueryRepositoryInstance.INSTANCE;
    }

    /**
     * 通过项目团队集合查询项目工作角色
     *
     * @param projectGroupIdList 项目团队ids
     * @return {@link DynamicObject[]} 查询结果集
     */
    public DynamicObject[] queryByProjectTeamByRPC(List<Long> projectGroupIdList) {
        // The three filters in the array are ANDed, so a role must be in one of the teams, be the
        // current version and be enabled.
        QFilter curVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter prjTeamFilter = new QFilter("projteam", QCP.in, projectGroupIdList);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_projectroles");
        // queryOriginalArray returns plain rows carrying only the eight listed fields, not fully
        // loaded entity objects.
        return serviceHelper.queryOriginalArray("id, boid, number, name, rolestype, isdutypers, projteam, superroles", new QFilter[]{prjTeamFilter, curVersionFilter, enableFilter});

    }

    /**
     * 通过项目团队集合查询项目主要工作角色
     *
     * @param projectTeamIdList 项目团队ids
     * @return {@link DynamicObject[]} 查询结果集
     */
    public DynamicObject[] queryMainRoleByProjectTeam(List<Long> projectTeamIdList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_projectroles");
        QFilter projectTeamFilter = new QFilter("projteam", QCP.in, projectTeamIdList);
        QFilter mainRoleFilter = new QFilter("isdutypers", QCP.equals, "1");
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        // Unlike queryByProjectTeamByRPC, this loads full objects and also requires isdutypers to
        // be "1".
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{projectTeamFilter, isCurrentVersionFilter, mainRoleFilter, enableFilter
        });
    }

    /**
     * 获取二级（序列）的子节点是非超级项目经理的主要工作角色
     *
     * @param projectTeamIdList 上级项目团队ids
     * @return 工作角色
     */
    public DynamicObject[] querySubLevelNonSuperMainRoleByProjectTeam(List<Long> projectTeamIdList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_projectroles");
        // 获取二级节点（序列）
        QFilter projectTeamFilter = new QFilter("projteam.parentorg", QCP.in, projectTeamIdList);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        // 不是超级
        QFilter superFilter = new QFilter("superroles", QCP.equals, 0);
        QFilter mainRoleFilter = new QFilter("isdutypers", QCP.equals, "1");
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{projectTeamFilter, isCurrentVersionFilter, enableFilter, superFilter, mainRoleFilter
        });
    }

    /**
     * 通过上级角色查询工作角色
     *
     * @param roleIdList 上级角色ids
     * @return 工作角色
     */
    public DynamicObject[] queryBySuperRole(List<Long> roleIdList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_projectroles");
        // Returns the roles whose superroles field points to any of the given role ids, that is,
        // the direct children of those roles, limited to current, enabled versions.
        QFilter superRileFilter = new QFilter("superroles", QCP.in, roleIdList);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{superRileFilter, isCurrentVersionFilter, enableFilter});
    }

    /**
     * 查询需要重新计算职务是否兼职的工作角色(上级角色有变)
     *
     * @param prjTeamBoSet 项目团队
     * @param date         任职申请数据实效
     */
    public DynamicObject[] queryByPrjTeamParentChg(Set<Long> prjTeamBoSet, Date date) {
        QFilter prjTeamFilter = new QFilter("projteam", QCP.in, prjTeamBoSet);
        // Applied together with createHisStatusFilter, so only non-current versions in the two
        // change statuses whose validity ends on or after date are returned.
        QFilter hisDateFilter = createHisDateFilter(date);
        return HELPER.queryOriginalArray(
                "id, boid, bsed, bsled, org.id, projteam.id",
                new QFilter[]{prjTeamFilter, createHisStatusFilter(), hisDateFilter});
    }


    /**
     * 依据id查询
     *
     * @param boSet id
     * @return DynamicObject[]
     */
    public DynamicObject[] loadById(Set<Long> boSet) {
        // No version or enable filter is applied, so any version whose id is in the set is loaded.
        QFilter idFilter = new QFilter("id", QCP.in, boSet);
        return HELPER.loadDynamicObjectArray(new QFilter[]{idFilter});
    }

    /**
     * 按id查询 性能方面优
     *
     * @param selectFields 查询字段
     * @param id           id
     * @return 查询结果
     */
    public DynamicObject queryOriginalOneById(final String selectFields, final long id) {
        // Looks up a single record by primary key and reads only the comma-separated fields passed
        // in.
        return HELPER.queryOriginalOne(selectFields, id);
    }

    /**
     * 根据编号查询
     *
     * @param selectFields 查询字段
     * @param numberSet    编号集合
     * @return 查询结果
     */
    public DynamicObject[] queryOriginalByNumber(String selectFields, Set<String> numberSet) {
        QFilter numberFilter = new QFilter("number", QCP.in, numberSet);
        // There is no version filter, so every stored version carrying a matching number is
        // returned.
        return HELPER.queryOriginalArray(selectFields, new QFilter[]{numberFilter});
    }

    /**
     * 查询要过滤的数据状态<br>
     * 变动生效中, 变动失效
     */
    private QFilter createHisStatusFilter() {
        // Requires iscurrentversion "0" as well as one of the two enum status values; both
        // conditions are ANDed into a single filter.
        return new QFilter("iscurrentversion", QCP.equals, "0")
                .and("datastatus", QCP.in, Arrays.asList(
                        EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue(),
                        EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue()));
    }

    /***
     * 查询有效结束日期不早于指定日期的数据
     *
     * @param date 指定日期
     * @return 日期过滤条件
     */
    private QFilter createHisDateFilter(Date date) {
        // large_equals is inclusive, so a version ending exactly on date is kept and one ending
        // the day before is dropped; date is compared as passed, without truncation.
        return new QFilter("bsled", QCP.large_equals, date);
    }
}
