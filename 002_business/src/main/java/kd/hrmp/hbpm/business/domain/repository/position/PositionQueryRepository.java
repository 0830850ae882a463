/*
 * Runs read-only queries over the position entity hbpm_positionhr. Each method builds its own
 * HRBaseServiceHelper and passes an array of QFilters that the rows must all satisfy. The filters
 * select current versions, historical versions in data status 0/1/2, dark positions, main
 * positions, or any version by id. Three methods return positions grouped by administrative org
 * through groupByAdminOrg. queryMainDutyPositionByAdminOrgBoId reuses queryOrgPosition, and the
 * two sub-dark-position queries share one private query that differs only in the leader
 * comparison. generateEmptyPositions and setInitstatus build or change objects in memory and save
 * nothing. The repository holds no state and is reached through getInstance.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbpm.business.service.WorkRoleServiceHelper;
import kd.hrmp.hbpm.common.constants.PositionConstants;

/**
 * 岗位查询仓库
 * 当前版本: iscurrentversion "1"(id = boid); 历史版本: iscurrentversion "0", datastatus "0"/"1"/"2"
 * 暗岗: createmode "3"; 主岗: isleader "1"
 */
public class PositionQueryRepository {

    /**
     * Private, so outside code reaches the repository only through getInstance.
     */
    private PositionQueryRepository() {
    }

    /**
     * Initialized by the JVM on the first getInstance call, which gives lazy creation without
     * locking.
     */
    private static class PositionQueryInstance {
        private static PositionQueryRepository INSTANCE = new PositionQueryRepository();
    }

    public static PositionQueryRepository getInstance() {
        return PositionQueryInstance.INSTANCE;
    }

    /**
     * 根据id查询已保存的当前版本岗位
     *
     * @param ids 岗位ids
     * @return 岗位(id, boid)
     */
    public DynamicObject[] queryPositionInfo(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        // Because of the current-version filter, a historical version id passed here matches
        // nothing.
        QFilter idFilter = new QFilter("id", "in", ids);
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.query("id,boid", new QFilter[]{idFilter, curVersionFilter});
    }

    /**
     * 根据id查询岗位(任意版本)的指定字段
     *
     * @param props 查询字段
     * @param ids 岗位版本ids
     * @return 岗位
     */
    public DynamicObject[] queryPositionsPropsByIds(String props, Set<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter idFilter = new QFilter("id", "in", ids);
        // No version, status or enable filter. props is passed straight through as the field list,
        // for example "id,name".
        return serviceHelper.query(props, new QFilter[]{idFilter});
    }

    /**
     * 查询岗位在指定日期有效的历史版本
     *
     * @param boids 岗位boid
     * @param date 指定日期,为空时取当前时间
     * @return 历史版本(职位、职级、职等为id)
     */
    public DynamicObject[] queryPositionHisInfo(List<Long> boids, Date date) {
        // A null date means today. Both bounds use the truncated date, so at 15:30 on day D a
        // version with bsed D and bsled D still matches.
        if (Objects.isNull(date)) {
            date = new Date();
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter boidFilter = new QFilter("boid", "in", boids);
        QFilter datastatusFilter = new QFilter("datastatus", "in", new String[]{"0", "1", "2"});
        QFilter hisVersionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter bsedFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(date));
        QFilter bsledFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(date));
        String field = "id, boid, number, name, job, lowjoblevel, highjoblevel, lowjobgrade, highjobgrade";
        return serviceHelper.queryOriginalArray(field,
                new QFilter[]{boidFilter, datastatusFilter, hisVersionFilter, bsedFilter, bsledFilter});
    }

    /**
     * 根据id查询当前版本暗岗
     *
     * @param ids 暗岗ids
     * @return 暗岗
     */
    public DynamicObject[] queryDarkPositionById(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter idFilter = new QFilter("id", "in", ids);
        QFilter darkFilter = new QFilter(PositionConstants.CREATEMODE, "=", "3");
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");
        // Unlike queryPositionInfo, this loads whole objects rather than selected fields.
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter, darkFilter, curVersionFilter});
    }

    /**
     * 根据id查询岗位(任意版本)
     *
     * @param ids 岗位版本ids
     * @return 岗位
     */
    public DynamicObject[] queryPositionsById(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter idFilter = new QFilter("id", "in", ids);
        // Any version, current or historical, whose id is in the list.
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }

    /**
     * 查询行政组织的主岗
     *
     * @param orgIds 行政组织ids
     * @return 当前版本、启用的主岗
     */
    public DynamicObject[] queryOrgPosition(List<Long> orgIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter orgFilter = new QFilter(PositionConstants.ADMINORG_ID, "in", orgIds);
        QFilter leaderFilter = new QFilter(PositionConstants.IS_LEADER, "=", PositionConstants.IS_YES);
        // Only enabled ("1") positions, so positions waiting to be enabled are left out, unlike
        // queryMainDutyDarkPositionByAdminOrgBoId with onlyEnable false.
        QFilter enableFilter = new QFilter(PositionConstants.ENABLE, "=", "1");
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{orgFilter, leaderFilter, enableFilter, curVersionFilter});
    }

    /**
     * 查询行政组织下岗位自指定日期起的历史版本
     *
     * @param adminOrgId 行政组织id
     * @param bsed 指定日期
     * @return 结束日期不早于指定日期的历史版本
     */
    public DynamicObject[] queryOrgPosition(Long adminOrgId, Date bsed) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter orgFilter = new QFilter(PositionConstants.ADMINORG_ID, "=", adminOrgId);
        QFilter datastatusFilter = new QFilter("datastatus", "in", new String[]{"0", "1", "2"});
        QFilter hisVersionFilter = new QFilter("iscurrentversion", "=", "0");
        // Only the end date is bounded. With bsed D, versions ending on D or later are returned,
        // including those that start after D.
        QFilter bsledFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(bsed));
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{orgFilter, datastatusFilter, hisVersionFilter, bsledFilter});
    }

    /**
     * 生成空的岗位数据
     *
     * @param size 需要的记录数
     * @return 空数据
     */
    public List<DynamicObject> generateEmptyPositions(int size) {
        // Objects are created from the entity metadata and are not saved. A size of 0 gives an
        // empty list; a negative size makes the ArrayList constructor throw
        // IllegalArgumentException.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("hbpm_positionhr");
        List<DynamicObject> lists = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            lists.add(new DynamicObject(dataEntityType));
        }
        return lists;
    }

    /**
     * 设置初始化状态
     *
     * @param position 岗位
     * @param initStatus 初始化状态
     */
    public void setInitstatus(DynamicObject position, String initStatus) {
        // Only sets the field on the given object; the caller must save it.
        position.set(PositionConstants.INIT_STATUS, initStatus);
    }

    /**
     * 查询组织、人员、标准岗位下未禁用的当前版本暗岗
     *
     * @param orgIds 行政组织ids
     * @param userIds 人员ids
     * @param standardIds 标准岗位ids
     * @return 暗岗(boid, adminorg.id, stposition.id, person)
     */
    public DynamicObject[] queryPositionByOrgAndUserAndStandardIds(List<Long> orgIds, List<Long> userIds, List<Long> standardIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter orgFilter = new QFilter(PositionConstants.ADMINORG_ID, "in", orgIds);
        QFilter userFilter = new QFilter(PositionConstants.PERSON, "in", userIds);
        QFilter standardFilter = new QFilter("stposition.id", "in", standardIds);
        QFilter darkFilter = new QFilter(PositionConstants.CREATEMODE, "=", "3");
        // Enable "!=0" keeps any status other than disabled. All filters apply together, so a row
        // must match the org, person and standard position lists at once.
        QFilter enableFilter = new QFilter(PositionConstants.ENABLE, "!=", "0");
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.queryOriginalArray("id, boid, adminorg.id, stposition.id, person",
                new QFilter[]{orgFilter, userFilter, standardFilter, darkFilter, enableFilter, curVersionFilter});
    }

    /**
     * 按boid查询日期所在(bsed <= 日期 <= bsled)的历史版本
     *
     * @param boIdAndBSedMap boid与日期
     * @return boid与历史版本
     */
    public Map<Long, DynamicObject> queryPositionHisVersionBSled(Map<Long, Date> boIdAndBSedMap) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter[] qFilters = new QFilter[]{
                new QFilter("datastatus", "in", new String[]{"0", "1", "2"}),
                new QFilter("boid", "in", boIdAndBSedMap.keySet()),
                new QFilter("iscurrentversion", "=", "0")};
        // Loads every historical version of the boids, newest start date first. The map's dates
        // are not used in the filter; choosing the version for each boid's date is left to
        // WorkRoleServiceHelper.queryPreHisVersion.
        DynamicObject[] hisVersions = serviceHelper.query("id, boid, bsed, bsled, datastatus, enable, isleader, parent",
                qFilters, "bsed desc");
        return WorkRoleServiceHelper.queryPreHisVersion(boIdAndBSedMap, hisVersions);
    }

    /**
     * 查询岗位的历史版本
     *
     * @param boIds 岗位boid
     * @return 历史版本
     */
    public DynamicObject[] queryPositionVersionByBoId(List<Long> boIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter boidFilter = new QFilter("boid", "in", boIds);
        QFilter datastatusFilter = new QFilter("datastatus", "in", new String[]{"0", "1", "2"});
        QFilter hisVersionFilter = new QFilter("iscurrentversion", "=", "0");
        // All historical versions, with no date bound.
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{boidFilter, datastatusFilter, hisVersionFilter});
    }

    /**
     * 查询行政组织下的当前版本岗位
     *
     * @param orgIds 行政组织ids
     * @return 岗位
     */
    public DynamicObject[] queryPositionInfoByOrgIds(List<Long> orgIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter orgFilter = new QFilter(PositionConstants.ADMINORG_ID, "in", orgIds);
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{orgFilter, curVersionFilter});
    }

    /**
     * 查询行政组织下可标记待停用的岗位:已初始化、启用的当前版本非暗岗,待停用标记与指定值不同
     *
     * @param orgIds 行政组织ids
     * @param toBeDisable 待停用标记
     * @return 岗位
     */
    public DynamicObject[] queryToBeDisablePosition(List<Long> orgIds, String toBeDisable) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter orgFilter = new QFilter(PositionConstants.ADMINORG_ID, "in", orgIds);
        // Excludes positions that already carry the given mark, so marking them again is avoided.
        QFilter toBeDisableFilter = new QFilter(PositionConstants.TOBEDISABLE, "!=", toBeDisable);
        QFilter enableFilter = new QFilter(PositionConstants.ENABLE, "=", "1");
        QFilter notDarkFilter = new QFilter(PositionConstants.CREATEMODE, "!=", "3");
        QFilter initStatusFilter = new QFilter(PositionConstants.INIT_STATUS, "=", "2");
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.loadDynamicObjectArray(
                new QFilter[]{orgFilter, toBeDisableFilter, enableFilter, notDarkFilter, initStatusFilter, curVersionFilter});
    }

    /**
     * 根据boid查询未完成初始化的岗位(全部版本)
     *
     * @param boIds 岗位boid
     * @return 岗位
     */
    public DynamicObject[] queryInitCompletingPositionByBoId(List<Long> boIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter boidFilter = new QFilter("boid", "in", boIds);
        // No version filter, so every version that is not at init status "2" is returned.
        QFilter initStatusFilter = new QFilter(PositionConstants.INIT_STATUS, "!=", "2");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{boidFilter, initStatusFilter});
    }

    /**
     * 根据前版本id查询岗位前版本
     *
     * @param sourceVids 前版本ids
     * @return 前版本(id, boid, isleader)
     */
    public DynamicObject[] queryPositionInfoBySourceVid(List<Long> sourceVids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter idFilter = new QFilter("id", "in", sourceVids);
        // No version or status filter, so any version id in the list matches.
        return serviceHelper.queryOriginalArray("id, boid, isleader", new QFilter[]{idFilter});
    }

    /**
     * 查询上级为指定岗位的启用暗岗
     *
     * @param positionBoIds 上级岗位boid
     * @return 暗岗
     */
    public List<DynamicObject> queryDarkPositionByPositionBoIds(List<Long> positionBoIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter parentFilter = new QFilter(PositionConstants.PARENT_ID, "in", positionBoIds);
        QFilter darkFilter = new QFilter(PositionConstants.CREATEMODE, "=", "3");
        QFilter enableFilter = new QFilter(PositionConstants.ENABLE, "=", "1");
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");
        // Arrays.asList gives a fixed-size list: set works, but add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(serviceHelper.loadDynamicObjectArray(new QFilter[]{parentFilter, darkFilter, enableFilter, curVersionFilter}));
    }

    /**
     * 查询行政组织下的启用暗岗
     *
     * @param orgIds 行政组织ids
     * @return 行政组织id与暗岗
     */
    public Map<Long, List<DynamicObject>> queryDarkPositionByAdminOrgBoId(List<Long> orgIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter orgFilter = new QFilter(PositionConstants.ADMINORG_ID, "in", orgIds);
        QFilter darkFilter = new QFilter(PositionConstants.CREATEMODE, "=", "3");
        QFilter enableFilter = new QFilter(PositionConstants.ENABLE, "=", "1");
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] darkPositions = serviceHelper.loadDynamicObjectArray(new QFilter[]{orgFilter, darkFilter, enableFilter, curVersionFilter});
        return groupByAdminOrg(darkPositions);
    }

    /**
     * 查询行政组织下的主岗暗岗
     *
     * @param orgIds 行政组织ids
     * @param onlyEnable true:只查启用的; false:未禁用的(启用和待启用)
     * @return 行政组织id与主岗暗岗
     */
    public Map<Long, List<DynamicObject>> queryMainDutyDarkPositionByAdminOrgBoId(Collection<Long> orgIds, boolean onlyEnable) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter orgFilter = new QFilter(PositionConstants.ADMINORG_ID, "in", orgIds);
        QFilter darkFilter = new QFilter(PositionConstants.CREATEMODE, "=", "3");
        QFilter leaderFilter = new QFilter(PositionConstants.IS_LEADER, "=", PositionConstants.IS_YES);
        // With onlyEnable false, every status except "0" passes.
        QFilter enableFilter = onlyEnable ? new QFilter(PositionConstants.ENABLE, "=", "1")
                : new QFilter(PositionConstants.ENABLE, "!=", "0");
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] mainDutyDarkPositions = serviceHelper.loadDynamicObjectArray(
                new QFilter[]{orgFilter, darkFilter, leaderFilter, enableFilter, curVersionFilter});
        return groupByAdminOrg(mainDutyDarkPositions);
    }

    /**
     * 查询行政组织下的主岗(含主岗暗岗)
     *
     * @param orgIds 行政组织ids
     * @return 行政组织id与主岗(可修改的列表)
     */
    public Map<Long, List<DynamicObject>> queryMainDutyPositionByAdminOrgBoId(Set<Long> orgIds) {
        // Copies the set into a list because queryOrgPosition takes a List. Only enabled current
        // main positions are included, and orgs without one are absent from the map.
        return groupByAdminOrg(queryOrgPosition(new ArrayList<>(orgIds)));
    }

    /**
     * 查询上级为指定主岗的非主岗暗岗
     *
     * @param mainDutyPositionIds 主岗ids
     * @return 暗岗
     */
    public DynamicObject[] querySubDarkPositions(List<Long> mainDutyPositionIds) {
        // "!=" against IS_YES keeps dark positions that are not main positions.
        return querySubDarkPositions(mainDutyPositionIds, "!=");
    }

    /**
     * 查询上级为指定主岗的主岗暗岗(下级行政组织的主岗暗岗)
     *
     * @param mainDutyPositionIds 主岗ids
     * @return 主岗暗岗
     */
    public DynamicObject[] querySubMainDutyDarkPositions(List<Long> mainDutyPositionIds) {
        // "=" against IS_YES keeps only main dark positions.
        return querySubDarkPositions(mainDutyPositionIds, "=");
    }

    /**
     * 上级为指定主岗的启用暗岗，leaderCp 为主岗标志的比较符
     */
    private DynamicObject[] querySubDarkPositions(List<Long> mainDutyPositionIds, String leaderCp) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter parentFilter = new QFilter(PositionConstants.PARENT_ID, "in", mainDutyPositionIds);
        QFilter darkFilter = new QFilter(PositionConstants.CREATEMODE, "=", "3");
        // leaderCp is used directly as the QFilter comparison, so callers pass "=" or "!=".
        QFilter leaderFilter = new QFilter(PositionConstants.IS_LEADER, leaderCp, PositionConstants.IS_YES);
        QFilter enableFilter = new QFilter(PositionConstants.ENABLE, "=", "1");
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{parentFilter, darkFilter, leaderFilter, enableFilter, curVersionFilter});
    }

    /**
     * 根据版本id查询岗位的初始化信息
     *
     * @param versionIds 岗位版本ids
     * @return 版本id与岗位(id, boid, initstatus, initdatasource, initbatch)
     */
    public Map<Long, DynamicObject> queryVersionIdAndPositionMap(List<Long> versionIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        QFilter idFilter = new QFilter("id", "in", versionIds);
        DynamicObject[] positions = serviceHelper.queryOriginalArray("id, boid, initstatus, initdatasource, initbatch",
                new QFilter[]{idFilter});
        // Keyed by version id; each row's id comes from the id filter, so a version id missing
        // from the table is simply absent.
        return Arrays.stream(positions).collect(Collectors.toMap(position -> position.getLong("id"), position -> position));
    }

    /**
     * 按行政组织分组,列表可修改
     */
    private Map<Long, List<DynamicObject>> groupByAdminOrg(DynamicObject[] positions) {
        // Orgs without any position do not appear as keys, and an empty array gives an empty map.
        return Arrays.stream(positions).collect(Collectors.groupingBy(position -> position.getLong(PositionConstants.ADMINORG_ID)));
    }
}
