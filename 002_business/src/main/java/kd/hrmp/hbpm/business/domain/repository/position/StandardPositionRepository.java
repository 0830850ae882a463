/*
 * Reads and writes standard position rows in hbpm_stposition, which are stored as versions. Each
 * version row has its own id, a boid that the version queries group and match on, an
 * iscurrentversion flag, and bsed and bsled bounds that give the period the version applies to.
 * Most queries pick either the current version (iscurrentversion "1") or historical versions ("0")
 * that are valid on a date, and many further narrow by initstatus, datastatus, enable or
 * createmode. Each call builds its own HRBaseServiceHelper, so the singleton holds no shared
 * state. New records can be made with generateEmptyObject and persisted with saveBatch.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class StandardPositionRepository {

    /**
     * The JVM initializes this holder only when getInstance first references it, which gives lazy
     * creation of the single instance without explicit locking.
     */
    private static class StandardPositionRepositoryInstance {
        private static StandardPositionRepository INSTANCE = new StandardPositionRepository();
    }

    public static StandardPositionRepository getInstance() {
        return StandardPositionRepositoryInstance.INSTANCE;
    }

    /**
     * 查询标准岗位
     * 条件:岗位id、当前版本
     *
     * @param ids 指定岗位ids
     * @return 标准岗位
     */
    public DynamicObject[] queryAllStandardPosition(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        QFilter idFilter = new QFilter("id", "in", ids);
        // Combined with the id filter, this keeps only ids that point at a current-version row, so
        // an id belonging to a historical version returns nothing.
        QFilter isCurrentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter[] qFilters = new QFilter[]{idFilter, isCurrentFilter};
        return serviceHelper.query("id,number,name,positiontype,positionclassify,jobscm,job,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade", qFilters);
    }


    public DynamicObject[] queryAllHasInitStandardPosition(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        QFilter idFilter = new QFilter("id", "in", ids);
        QFilter isCurrentFilter = new QFilter("iscurrentversion", "=", "1");
        // This ANDs initstatus "2" onto the current-version condition, so a row must be current
        // and have that exact initstatus.
        isCurrentFilter.and(new QFilter("initstatus", "=", "2"));
        // Rows whose enable value is "10" are excluded, and every other enable value passes.
        QFilter enableFilter = new QFilter("enable", "!=", "10");
        QFilter[] qFilters = new QFilter[]{idFilter, isCurrentFilter, enableFilter};
        return serviceHelper.query("id,number,boid,bsed,bsled,firstbsed,name,positiontype,positionclassify,jobscm,job,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade", qFilters);
    }

    /**
     * 通过职务获取非暗岗的标准岗位
     *
     * @param jobIds 职务ids
     * @return 非暗岗的岗位数据
     */
    public DynamicObject[] queryAllUnDarkStandardPositionByJobIds(List<Long> jobIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        // The createmode "3" rows are excluded here. No version flag is applied, so historical as
        // well as current versions come back, and no field list is passed to the load.
        QFilter filter = new QFilter("job.id", "in", jobIds);
        filter.and("createmode", "!=", "3");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 通过职务获取当前版本的暗岗
     *
     * @param jobIds 职务ids
     * @return 暗岗的岗位数据
     */
    public DynamicObject[] queryAllDarkStandardPositionByJobIds(List<Long> jobIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        QFilter filter = new QFilter("job.id", "in", jobIds);
        // This is the complement of queryAllUnDarkStandardPositionByJobIds on createmode, but
        // unlike that method it is limited to current versions.
        filter.and("createmode", "=", "3");
        QFilter isCurrentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter[] qFilters = new QFilter[]{filter, isCurrentFilter};
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     * 根据id获取当前版本暗岗的id
     *
     * @param jobIds 标准岗位ids
     * @return 暗岗的岗位id
     */
    public DynamicObject[] queryAllDarkStandardIdsPositionByJobIds(List<Long> jobIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        // The list is matched against the position's own id rather than job.id, and only the id
        // column is read.
        QFilter filter = new QFilter("id", "in", jobIds);
        filter.and("createmode", "=", "3");
        QFilter isCurrentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter[] qFilters = new QFilter[]{filter, isCurrentFilter};
        return serviceHelper.queryOriginalArray("id", qFilters);
    }

    /**
     * 根据id批量查询标准岗位
     * 条件:岗位id
     *
     * @param ids 指定标准岗位ids
     * @return 标准岗位
     */
    public DynamicObject[] querySPHis(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        // There is no version or status filter, so any row with a listed id is returned,
        // historical versions included.
        QFilter idFilter = new QFilter("id", "in", ids);
        QFilter[] qFilters = new QFilter[]{idFilter};
        return serviceHelper.query("id,boid,number,name,positiontype,job,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade,entryentity,entryentity.adminorg,entryentity.iscontainsu,bsed,bsled", qFilters);
    }

    public DynamicObject[] queryHisByBoids(List<Long> boIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        QFilter idFilter = new QFilter("boid", "in", boIds);
        // Only non-current versions are kept, with datastatus 0, 1, 2 or -2. The value -2 is
        // accepted here but not in the date-based querySPHis.
        idFilter.and("iscurrentversion", "!=", "1");
        idFilter.and(new QFilter("datastatus", "in", Arrays.asList(new String[]{"0", "1", "2", "-2"})));
        // 默认查询boid为过滤条件
        QFilter[] qFilters = new QFilter[]{idFilter};
        // Sorting by boid, then bsed, then id, all descending, groups the versions of each boid
        // together with the latest-starting version first. When two versions have the same bsed,
        // the higher id comes first.
        return serviceHelper.query("id,boid,number,name,positiontype,job,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade,entryentity,entryentity.adminorg,entryentity.iscontainsu,bsed,bsled", qFilters, "boid desc,bsed desc,id desc");
    }

    /**
     * Matches on boid and returns the historical versions whose period covers the date. A null
     * date is replaced by the current moment with the time of day included, unlike the truncated
     * date used in queryHisVersionJobLevelAndJobGrade.
     */
    public DynamicObject[] querySPHis(List<Long> ids, Date date) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        QFilter idFilter = new QFilter("boid", "in", ids);
        if (Objects.isNull(date)) {
            date = new Date();
        }
        // Both bounds are inclusive, so a version whose bsed or bsled equals the date still
        // matches.
        idFilter.and(new QFilter("bsed", "<=", date));
        idFilter.and(new QFilter("bsled", ">=", date));
        idFilter.and(new QFilter("iscurrentversion", "=", "0"));
        idFilter.and(new QFilter("datastatus", "in", Arrays.asList(new String[]{"0", "1", "2"})));
        // 默认查询boid为过滤条件
        QFilter[] qFilters = new QFilter[]{idFilter};
        return serviceHelper.query("id,boid,number,name,orgdesignbu,positiontype,positionclassify,description,jobscm,job,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade", qFilters);
    }

    /**
     * 根据岗位编码批量查询指定日期有效的历史版本岗位实体
     *
     * @param numbers 岗位编码
     * @param date 指定日期
     * @return 岗位实体
     */
    public DynamicObject[] queryStdPositionByNumber(List<String> numbers, Date date) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        QFilter numberFilter = new QFilter("number", "in", numbers);
        // Uses the same inclusive validity window as querySPHis, but is keyed by number and also
        // requires initstatus "2". The date is used exactly as given and is not replaced when
        // null.
        numberFilter.and(new QFilter("bsed", "<=", date));
        numberFilter.and(new QFilter("bsled", ">=", date));
        numberFilter.and(new QFilter("iscurrentversion", "=", "0"));
        numberFilter.and(new QFilter("initstatus", "=", "2"));
        numberFilter.and(new QFilter("datastatus", "in", Arrays.asList(new String[]{"0", "1", "2"})));
        QFilter[] qFilters = new QFilter[]{numberFilter};
        return serviceHelper.query("id,boid,number,name,enable,datastatus,firstbsed", qFilters);
    }

    /**
     * 查询标准岗位根据number
     *
     * @param numbers 岗位编码
     * @return 岗位实体
     */
    public DynamicObject[] queryStdPositionFirstBsedByNumbers(List<String> numbers) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        QFilter numberFilter = new QFilter("number", "in", numbers);
        // Only current versions are read, and only the id, boid and firstbsed columns are
        // selected.
        numberFilter.and(new QFilter("iscurrentversion", "=", "1"));
        numberFilter.and(new QFilter("initstatus", "=", "2"));
        numberFilter.and(new QFilter("datastatus", "in", Arrays.asList(new String[]{"0", "1", "2"})));
        QFilter[] qFilters = new QFilter[]{numberFilter};
        return serviceHelper.queryOriginalArray("id,boid,firstbsed", qFilters);
    }

    /**
     * 查询当前版本已初始化标准岗位的职级职等
     *
     * @param stdPositionIdList 标准岗位ids
     * @return 标准岗位职级职等
     */
    public DynamicObject[] queryStdPositionJobLevelAndJobGrade(List<Long> stdPositionIdList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_stposition");
        QFilter idFilter = new QFilter("id", "in", stdPositionIdList);
        QFilter iscurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        String field = "id, lowjoblevel, highjoblevel, lowjobgrade, highjobgrade";
        // The condition "not in 0 and 1" admits every other initstatus value, which is broader
        // than the equality to "2" used in queryAllHasInitStandardPosition.
        QFilter initStatusFilter = new QFilter("initstatus", "not in", new String[]{"0", "1"});
        return helper.query(field, new QFilter[]{idFilter, iscurrentVersionFilter, initStatusFilter});
    }

    /**
     * 保存标准岗位数据
     *
     * @param dynamicObjects 标准岗位数据
     */
    public void saveBatch(List<DynamicObject> dynamicObjects) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        // The list is copied into an array for the helper's batch save, so an empty list becomes
        // an empty array.
        serviceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * 生成空的标准岗位数据
     *
     * @param size 需要的记录数
     * @return 空数据
     */
    public List<DynamicObject> generateEmptyObject(int size) {
        // A zero or negative size returns null rather than an empty list, so callers must check
        // for null before iterating.
        if (size <= 0) {
            return null;
        }
        // The entity type is looked up once and shared by every new object. For example, a size of
        // 3 yields a list of three separate blank objects of that type.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("hbpm_stposition");
        List<DynamicObject> lists = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            DynamicObject dy = new DynamicObject(dataEntityType);
            lists.add(dy);
        }

        return lists;
    }
    
    /**
     * 根据id查询标准岗位
     * @param ids  标准岗位ids
     * @return 标准岗位
     */
    public DynamicObject[] queryStdPositionById(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        QFilter idFilter = new QFilter("id", "in", ids);
        // Loads the objects for every listed id regardless of version or status, with no field
        // list passed.
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }

    public DynamicObject[] queryCurrentBoStdPositionByBoId(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        // Matching on boid with the current-version flag yields the current row of each listed
        // boid.
        QFilter idFilter = new QFilter("boid", "in", ids);
        QFilter isCurrentFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter, isCurrentFilter});
    }
    
    /**
     * 查询指定组织下的标准岗位
     * @param orgs  组织ids
     * @return 标准岗位
     */
    public DynamicObject[] queryStdPositionByOrg(List<Long> orgs) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        QFilter isCurrentFilter = new QFilter("iscurrentversion", "=", "1");
        // 排除未初始化的标准岗位
        QFilter initStatusFilter = new QFilter("initstatus", "not in", new String[]{"0", "1"});
        // Keeps positions that have at least one entry row whose adminorg id is in the list.
        QFilter entryFilter = new QFilter("entryentity.adminorg.id", "in", orgs);
        
        String field = "id, number, name,positiontype,entryentity,entryentity.adminorg,entryentity.iscontainsu";
        return serviceHelper.query(field, new QFilter[]{isCurrentFilter, initStatusFilter, entryFilter});
    }

    /**
     * 查询标准岗位历史版本的职级职等
     *
     * @param positionIdList 标准岗位boid
     * @param date 指定日期,为空时不按日期过滤
     * @return 历史版本职级职等
     */
    public DynamicObject[] queryHisVersionJobLevelAndJobGrade(List<Long> positionIdList, Date date) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_stposition");
        QFilter boidFilter = new QFilter("boid", "in", positionIdList);
        QFilter datastatusFilter = new QFilter("datastatus", "in", new String[]{"1", "2", "0"});
        QFilter iscurrentVersionFilter = new QFilter("iscurrentversion", "=", "0");
        // 排除未初始化的标准岗位
        QFilter initStatusFilter = new QFilter("initstatus", "not in", new String[]{"0", "1"});
        // All four conditions are chained onto boidFilter, and qFilter holds the chained result
        // that is sent as the single filter.
        QFilter qFilter = boidFilter.and(datastatusFilter).and(iscurrentVersionFilter).and(initStatusFilter);
        // With a null date, every historical, initialized version of each boid is returned.
        // Otherwise both bounds compare against the truncated date, and only versions whose
        // inclusive bsed to bsled range covers it remain.
        if (date != null) {
            QFilter bsedFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(date));
            QFilter bsledFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(date));
            qFilter.and(bsedFilter).and(bsledFilter);
        }
        // Only the ids of the level and grade references are read, not the referenced objects.
        String field = "id, datastatus, boid, lowjoblevel.id, highjoblevel.id, lowjobgrade.id, highjobgrade.id";
        return helper.queryOriginalArray(field, new QFilter[]{qFilter});
    }
}
