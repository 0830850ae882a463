/*
 * Singleton repository over "hbpm_dutyworkroles" position records. It loads them by primary id or
 * by boid, reads their non-current history ordered by start date, checks enable status, and saves,
 * deletes or creates blank records. Each method builds its own helper for the entity, so no state
 * is shared between calls.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description 工作岗位仓库
 */
public class DutyWorkRoleQueryRepository {

    private DutyWorkRoleQueryRepository() {}

    private static class DutyWorkRoleQueryInstance{
        private static DutyWorkRoleQueryRepository INSTANCE = new DutyWorkRoleQueryRepository();
    }
    public static DutyWorkRoleQueryRepository getInstance() {
        return DutyWorkRoleQueryInstance.INSTANCE;
    }
    /**
     * Indexes the records from queryDutyWorkRoleByIds by id. Collectors.toMap throws
     * IllegalStateException on a repeated key; the keys are primary ids, each loaded once.
     */
    public Map<Long,DynamicObject> queryDutyWorkRoleToMap(List<Long> positionIds){
        DynamicObject[] dutyWorkRoles = queryDutyWorkRoleByIds(positionIds);
        return Arrays.stream(dutyWorkRoles).collect(Collectors.toMap(dutyWorkRole -> dutyWorkRole.getLong("id"), dutyWorkRole -> dutyWorkRole));
    }
    /**
     * 根据ID获取岗位信息
     * @param positionIds 岗位ID集合
     */
    public DynamicObject[] queryDutyWorkRoleByIds(List<Long> positionIds){
        // Filters on primary id, so the result holds whichever version each id is, with full
        // objects loaded.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_dutyworkroles");
        QFilter idFilter = new QFilter("id", "in", positionIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }

    /**
     * 根据版本ID获取岗位信息
     * @param positionIds 岗位ID集合
     */
    public DynamicObject[] queryDutyWorkRoleByIds4Disable(List<Long> positionIds){
        // Uses a lightweight query of just id, boid, bsed, bsled and eventid, still matched on
        // primary id.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_dutyworkroles");
        QFilter idFilter = new QFilter("id", "in", positionIds);
        return serviceHelper.query("id,boid,bsed,bsled,eventid",new QFilter[]{idFilter});
    }
    /**
     * Returns true as soon as any listed id has an enable value other than "10". It returns false
     * if every one has "10" or none exists.
     */
    public boolean isExistNotEnable(List<Long> idList){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_dutyworkroles");
        QFilter idFilter = new QFilter("id", "in", idList)
            .and(new QFilter("enable", "!=", "10"));
        return serviceHelper.isExists(idFilter);
    }
    /**
     * 查询岗位的历史版本信息，包含已生效和失效的历史版本信息
     * @param boIds 岗位ID集合
     */
    public DynamicObject[] queryPositionHisVersion(Set<Long> boIds) {
        HRBaseServiceHelper dutyServiceHelper = new HRBaseServiceHelper("hbpm_dutyworkroles");
        // Keeps only non-current versions whose datastatus is "0", "1" or "2", so the current row
        // of each boid is excluded.
        QFilter[] qFilters = {
                new QFilter("datastatus", "in", new String[]{"0", "1", "2"}),
                new QFilter("boid", "in", boIds),
                new QFilter("iscurrentversion", "=", "0"),
        };
        // Rows are ordered by bsed descending across all boids. Callers that group by boid see
        // each boid's latest start date first.
        return dutyServiceHelper.queryOriginalArray("boid, bsed, id, bsled,datastatus", qFilters, "bsed desc");
    }

    /**
     * 查询转批次的岗位信息
     * @param positionIds 岗位Boids
     */
    public DynamicObject[] queryDutyWorkRoleByIdsAndStatus(List<Long> positionIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_dutyworkroles");
        // Despite the parameter name, this matches on boid, so every version of each position,
        // current or not, is returned.
        QFilter idFilter = new QFilter("boid", "in", positionIds);
        return serviceHelper.query("id,boid,initstatus", new QFilter[]{idFilter});
    }

    /**
     * 根据boid查询岗位信息
     * @param positionIds 岗位boid
     * @param selectProperties 查询字段
     */
    public DynamicObject[] queryDutyWorkRoleByIds(List<Long> positionIds,String selectProperties) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_dutyworkroles");
        QFilter idFilter = new QFilter("boid", "in", positionIds);
        // Also matched on boid. selectProperties is a comma-separated field list passed straight
        // to the query.
        return serviceHelper.queryOriginalArray(selectProperties, idFilter.toArray());
    }

    /**
     * 保存岗位数据
     * @param dys 岗位动态对象
     */
    public void saveDutyWorkRole(DynamicObject[] dys) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_dutyworkroles");
        // Saves the array as given. Inserts versus updates follow each object's own state.
        serviceHelper.save(dys);
    }


    /**
     * 根据主键删除岗位数据
     */
    public void deleteDutyWorkRolesByIds(Object[] pkIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_dutyworkroles");
        serviceHelper.delete(pkIds);
    }
    /**
     * 生成岗位动态对象
     */
    public DynamicObject getEmptyDyn() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_dutyworkroles");
        // The blank object is not stored. It only reaches the table if it is later passed to
        // saveDutyWorkRole.
        return serviceHelper.generateEmptyDynamicObject();

    }
}
