/*
 * Queries and maintains work role rows in hbpm_workroleshr, and also queries reporting relations
 * in hbpm_reportingrelation. Work roles are versioned by boid, with an iscurrentversion flag and
 * bsed and bsled validity bounds. Lookups go by row id, by boid, or by the position field of a
 * role, and they select current versions, historical versions, or versions valid on a date.
 * Saving, deleting and creating a blank record are passed straight to the helper. The private
 * constructor and holder class keep a single instance, and each method makes its own helper, so
 * calls share no state.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class WorkRoleQueryRepository {
    private WorkRoleQueryRepository() {

    }

    private static class WorkRoleQueryInstance {
        private static WorkRoleQueryRepository INSTANCE = new WorkRoleQueryRepository();
    }

    public static WorkRoleQueryRepository getInstance() {
        return WorkRoleQueryInstance.INSTANCE;
    }

    /**
     * 批量查询
     * @param workRoleIds  工作角色ids
     * @return 工作角色
     */
    public Map<Long,DynamicObject> queryWorkRoleToMap(List<Long> workRoleIds){
        DynamicObject[] workRoles = queryWorkRoleByIds(workRoleIds);
        // The map is keyed by the id read back from each loaded row, so ids that are not found are
        // absent from it. Collectors.toMap throws IllegalStateException if two rows carry the same
        // id.
        return Arrays.stream(workRoles).collect(Collectors.toMap(workRole -> workRole.getLong("id"),workRole -> workRole));
    }

    /**
     * 批量查询
     * @param workRoleIds  工作角色ids
     * @return 工作角色
     */
    public DynamicObject[] queryWorkRoleByIds(List<Long> workRoleIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        // 构建条件
        QFilter idFilter = new QFilter("id", "in", workRoleIds);

        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }

    /**
     * 工作角色查询,根据单据提供的所有岗位id
     * @param dutyRoleIds 岗位的id
     */
    public DynamicObject[] queryByDutyRoleIds(List<Long> dutyRoleIds){

        // The ids are matched against the position field of each role, and only current versions
        // are loaded.
        QFilter dutyRoleFilter = new QFilter("position", "in", dutyRoleIds);
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{dutyRoleFilter, curVersionFilter});
    }

    /**
     * 查询指定岗位的历史版本工作角色,找bsled不早于调动岗位bsed的版本
     * @param dutyRoleIds 岗位
     * @param bsed 调动岗位的bsed
     * @return 历史版本工作角色
     */
    public DynamicObject[] queryByDutyRoleHisByDutyRoleIds(Set<Long> dutyRoleIds, Date bsed){

        QFilter dutyRoleFilter = new QFilter("position", "in", dutyRoleIds);
        // Only historical versions are kept, and only those with the EFFECTING or INVALIDED status
        // of EnumHisDataVersionStatus.
        QFilter hisVersionFilter = new QFilter("iscurrentversion", "=", '0').and(new QFilter("datastatus", "in",
                new String[]{EnumHisDataVersionStatus.EFFECTING.getStatus(),EnumHisDataVersionStatus.INVALIDED.getStatus()}));
        // The condition bsled >= bsed keeps versions that end on or after the given date,
        // including versions that start after it, because there is no upper bound.
        QFilter dateFilter = new QFilter("bsled", ">=", bsed);

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{dutyRoleFilter, hisVersionFilter, dateFilter});
    }

    /**
     * 工作角色查询,根据单据提供的所有岗位id
     * @param dutyRoleIds 岗位的id
     */
    public DynamicObject[] queryByDutyRoleIds4Disable(List<Long> dutyRoleIds){

        QFilter dutyRoleFilter = new QFilter("position", "in", dutyRoleIds);
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        // Uses the same selection as queryByDutyRoleIds, but reads only the id, boid, bsed, bsled
        // and eventid columns.
        return serviceHelper.query("id,boid,bsed,bsled,eventid",
                new QFilter[]{dutyRoleFilter, curVersionFilter});
    }

    /**
     * 查询是否有未即成生效的工作角色
     *
     * @param idList 工作角色ids
     * @return 是否存在
     */
    public boolean isExistNotEnable(List<Long> idList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        // 构建条件
        QFilter idFilter = new QFilter("id", "in", idList).and(new QFilter("enable", "!=", "10"));
        return serviceHelper.isExists(idFilter);
    }

    public DynamicObject queryWorkRole(Date date, Long workroleId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        // Matches any version of the boid whose inclusive range covers the date, and adds no
        // iscurrentversion condition. The date is compared as given and is not truncated.
        QFilter idFilter = new QFilter("boid", "=", workroleId).and(new QFilter("bsed", "<=", date)).and(new QFilter("bsled", ">=", date).and(new QFilter("datastatus", "in", new String[]{"0", "1", "2"})));
        return serviceHelper.queryOne("number,name,roletype,adminorg,mainpeoincharge,parentrole,rolesourcetype,enable", idFilter);
    }

    public DynamicObject[] queryWorkroleHis(List<Long> boids,Date date) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_workroleshr");
        QFilter boidFilter = new QFilter("boid", "in", boids);
        QFilter datastatusFilter = new QFilter("datastatus", "in", new String[]{"1", "2", "0"});
        QFilter iscurrentVersionFilter = new QFilter("iscurrentversion", "=", "0");
        // Both bounds compare against the same truncated date, so a historical version counts as
        // valid if its range covers that value.
        QFilter bsedFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(date));
        QFilter bsledFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(date));
        QFilter initStatusFilter = new QFilter("initstatus", "not in", new String[]{"0", "1"});
        String field = "id, boid";
        return helper.queryOriginalArray(field,
                new QFilter[]{boidFilter, datastatusFilter, iscurrentVersionFilter, bsedFilter, bsledFilter, initStatusFilter});
    }

    /**
     * 查询指定日期有效的汇报关系
     * @param date 指定日期
     * @param workroleIds 工作角色ids,为空时返回null
     * @param roletypeId 汇报类型
     * @param addFilterConsumer 追加过滤条件
     * @return 汇报关系
     */
    public DynamicObject[] queryRelations(Date date, List<Long> workroleIds,Long roletypeId,Consumer<QFilter> addFilterConsumer) {
        // An empty list returns null instead of an empty array, and a null list throws
        // NullPointerException, so callers must handle the null result.
        if(workroleIds.isEmpty()){
            return null;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter datastatusFilter = new QFilter("datastatus", "in", new String[]{"1", "2", "0"});
        QFilter iscurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter roletypeFilter = new QFilter("reportingtype", "=", roletypeId);
        QFilter bsedFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(date));
        QFilter bsledFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(date));
        QFilter initStatusFilter = new QFilter("initstatus", "not in", new String[]{"0", "1"});
        // Relations whose parent is 0 are excluded.
        QFilter parnetFilter = new QFilter("parent", "!=", 0);
        // Every fixed condition is chained onto datastatusFilter, which then stands for the whole
        // query and is the only filter passed to the query.
        datastatusFilter.and(iscurrentVersionFilter).and(roletypeFilter).and(bsedFilter).and(bsledFilter).and(initStatusFilter).and(parnetFilter);

        // The consumer runs after all fixed conditions are attached and receives that same filter,
        // so any condition it ANDs on narrows the query. A null consumer throws
        // NullPointerException.
        addFilterConsumer.accept(datastatusFilter);
        return helper.query("role,parent,reportingtype", new QFilter[]{datastatusFilter});
    }

    /**
     * 查询工作角色的历史版本
     * @param boIds boId
     * @return DynamicObject[]工作角色的历史版本数据
     * */
    public DynamicObject[] queryPositionHisVersion(Set<Long> boIds){
        HRBaseServiceHelper workHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        QFilter[] qFilters = new QFilter[]{
                new QFilter("datastatus", "in", new String[]{"0", "1", "2"}),
                new QFilter("boid", "in",boIds),
                new QFilter("iscurrentversion", "=", "0")
        };
        // Rows are sorted by bsed descending across all boids, so the versions of different boids
        // are interleaved by start date.
        return workHelper.queryOriginalArray("boid, bsed, id, bsled,datastatus", qFilters, "bsed desc");
    }

    /**
     * 根据工作角色boid查询工作角色
     *
     * @param workRoleIds boid,boid
     * @return 工作角色
     */
    public DynamicObject[] queryWorkRoleById(Set<Long> workRoleIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        // 构建条件
        QFilter idFilter = new QFilter("boid", "in", workRoleIds);
        // Returns every version of each listed boid, with no version or status filter.
        return serviceHelper.query("id,boid,initstatus", new QFilter[]{idFilter});
    }

    /**
     * 根据工作角色boid查询工作角色
     *
     * @param workRoleIds boid,boid
     * @param selectProperties 查询字段
     * @return 工作角色
     */
    public DynamicObject[] queryWorkRoleByBoidId(Set<Long> workRoleIds, String selectProperties) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        // 构建条件
        QFilter idFilter = new QFilter("boid", "in", workRoleIds);
        // The caller supplies the column list, and toArray wraps the single filter into the array
        // form the helper takes.
        return serviceHelper.queryOriginalArray(selectProperties, idFilter.toArray());
    }

    public void saveWorkRoles(DynamicObject[] dynamicObjects) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        serviceHelper.save(dynamicObjects);
    }
    public void deleteWorkRolesByIds(Object[] pkId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        serviceHelper.delete(pkId);
    }

    public DynamicObject getEmptyDyn() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_workroleshr");
        // Returns a blank work role object that callers can fill and then pass to saveWorkRoles.
        return serviceHelper.generateEmptyDynamicObject();
    }

}
