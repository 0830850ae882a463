/*
 * Runs read-only queries on the hbpm_reportingrelation entity, where each relation links a work
 * role (role) to a superior role (parent) under a reporting type. It is reached through a single
 * lazily created instance. Most methods build an array of ORM filters that the helper ANDs
 * together. One group reads current versions (iscurrentversion "1") and another reads history
 * versions ("0") by data status and often by a bsed/bsled date window. Reporting type 1010 is
 * selected or excluded to split the two kinds of relation. The last method runs parameterized SQL
 * and groups history rows by role into ReportHisLoopCheckEntity lists for a loop check.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbpm.business.utils.model.ReportHisLoopCheckEntity;
import kd.hrmp.hbpm.common.constants.PositionConstants;

/*****
 * 汇报关系查询
 */
public class ReportingrelationQueryRepository {

    private ReportingrelationQueryRepository() {
    }

    private static class ReportingrelationQueryInstance {
        /**
         * Created only when getInstance first touches the holder class; class initialization runs
         * once, so all callers share this instance.
         */
        private static ReportingrelationQueryRepository INSTANCE = new ReportingrelationQueryRepository();
    }

    public static ReportingrelationQueryRepository getInstance() {
        return ReportingrelationQueryInstance.INSTANCE;
    }

    /**
     * 查询指定工作角色的所有汇报关系（不要行政）
     *
     * @param workRoleIds 工作角色ids
     * @return 汇报关系
     */
    public List<DynamicObject> queryReportRelationByWorkRoleIds(List<Long> workRoleIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter idFilter = new QFilter("role", QCP.in, workRoleIds);
        QFilter curVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        // Excludes type 1010 by its id; queryRealReportRelationByPositionIds applies the same id
        // with equals.
        QFilter qFilter = new QFilter("reportingtype.id", QCP.not_equals, 1010);
        // not_equals "0" admits every enable value other than "0", which is wider than the equals
        // "1" used in most other methods.
        QFilter enableFilter = new QFilter("enable", QCP.not_equals, "0");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter, curVersionFilter, qFilter, enableFilter});
        // Arrays.asList gives a fixed-size list backed by the array, so callers can replace
        // elements but not add or remove them.
        return Arrays.asList(dynamicObjects);
    }

    /**
     * 查询指定工作角色的所有真实汇报关系
     *
     * @param workRoleIds 工作角色ids
     * @return List<DynamicObject>
     */
    public List<DynamicObject> queryRealReportRelationByPositionIds(List<Long> workRoleIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter idFilter = new QFilter("role", QCP.in, workRoleIds);
        QFilter curVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter qFilter = new QFilter("reportingtype.id", QCP.equals, 1010);
        // No enable condition is applied here, so disabled relations of type 1010 are returned as
        // well.
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter, curVersionFilter, qFilter});
        return Arrays.asList(dynamicObjects);
    }

    /**
     * 根据工作角色查询所对应的行政汇报关系
     *
     * @param workRoleId 工作角色id
     * @return DynamicObject
     */
    public DynamicObject queryRelationBoIdByRole(Long workRoleId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter idFilter = new QFilter("role", QCP.equals, workRoleId);
        QFilter qFilter = new QFilter("reportingtype.id", QCP.equals, 1010);
        QFilter curVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        // Returns a single object for one role, not an array.
        return serviceHelper.loadDynamicObject((new QFilter[]{idFilter, qFilter, curVersionFilter}));
    }

    /**
     * 根据工作角色查询所对应的汇报关系(向上关系)
     * @param workRoleIds 工作角色id
     * @return list
     */
    public List<DynamicObject> queryAllDisableAdministrativeUpRelationByIds(List<Long> workRoleIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        // Matches relations where the given role is the subordinate end and the superior role
        // (parent) is enabled.
        QFilter upFilter = new QFilter("role", QCP.in, workRoleIds).and(new QFilter("parent.enable", QCP.equals, "1"));
        QFilter typeFilter = new QFilter("reportingtype", QCP.equals, 1010L);
        QFilter curVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{upFilter, typeFilter, curVersionFilter});
        return Arrays.asList(dynamicObjects);
    }

    /**
     * 根据工作角色查询所对应的汇报关系(向下关系)
     * @param workRoleIds 工作角色id
     * @return list
     */
    public List<DynamicObject> queryAllDisableAdministrativeDownRelationByIds(List<Long> workRoleIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        // The mirror of the up query: the given roles are the parent, and the subordinate role
        // must be enabled.
        QFilter downFilter = new QFilter("parent", QCP.in, workRoleIds).and(new QFilter("role.enable", QCP.equals, "1"));
        QFilter typeFilter = new QFilter("reportingtype", QCP.equals, 1010L);
        QFilter curVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{downFilter, typeFilter, curVersionFilter});
        // Wrapped in an ArrayList so that callers can add or remove entries, unlike the lists
        // returned by the other methods.
        return new ArrayList<>(Arrays.asList(dynamicObjects));
    }

    /**
     * 获取指定工作角色的汇报关系<br/>
     * 工作角色被上级汇报,或者工作角色汇报上级的所有汇报关系
     *
     * @param workRoleIds 工作角色ids
     * @return 汇报关系
     */
    public List<DynamicObject> queryAllDisableReportRelationAboutDownByIds(List<Long> workRoleIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter idFilter = new QFilter("role", QCP.in, workRoleIds);
        // Widens idFilter so that a relation matches when a listed role is at either end; this OR
        // group is then ANDed with the enable and current-version filters.
        idFilter.or(new QFilter("parent", QCP.in, workRoleIds));
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter curVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter, enableFilter, curVersionFilter});
        return Arrays.asList(dynamicObjects);
    }

    /**
     * 部分查询
     *
     * @param workRoleIds 工作角色ids
     * @return 汇报关系
     */
    public List<DynamicObject> queryReportRelationPartialInfo(Collection<Long> workRoleIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter idFilter = new QFilter("role", QCP.in, workRoleIds);
        QFilter curVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter initStatusFilter = new QFilter("initstatus", QCP.not_in,
                new String[]{
                        // 剔除无需加载的自动初始化数据
                        "0", "1"});
        // Reads only four fields as plain rows.
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(
                "id, role, reportingtype, parent",
                new QFilter[]{idFilter, curVersionFilter, initStatusFilter});
        return Arrays.asList(dynamicObjects);
    }

    /**
     * 查询指定职位关联工作角色的行政汇报关系,不包含无效的
     * @param dutyRoleIds 职位ids
     * @return DynamicObject[] 汇报关系
     */
    public DynamicObject[] queryAdministrativeRelationByDutyRoleIds(List<Long> dutyRoleIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter typeFilter = new QFilter("reportingtype", QCP.equals, 1010L);
        // Follows the role to its position, so the ids passed in are position ids and not work
        // role ids.
        QFilter dutyRoleFilter = new QFilter("role.position", QCP.in, dutyRoleIds);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter curVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");

        return serviceHelper.loadDynamicObjectArray(new QFilter[]{dutyRoleFilter, curVersionFilter, typeFilter, enableFilter});
    }

    /**
     * 查询指定职位关联工作角色的非行政汇报关系,不包含无效的
     * @param dutyRoleIds 职位ids
     * @return DynamicObject[] 汇报关系
     */
    public DynamicObject[] queryNonAdministrativeRelationByDutyRoleIds(List<Long> dutyRoleIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        // Same query as the administrative variant above but with the type condition reversed;
        // only enabled, current relations are returned.
        QFilter typeFilter = new QFilter("reportingtype", QCP.not_equals, 1010L);
        QFilter dutyRoleFilter = new QFilter("role.position", QCP.in, dutyRoleIds);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter curVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");

        return serviceHelper.loadDynamicObjectArray(new QFilter[]{dutyRoleFilter, curVersionFilter, typeFilter, enableFilter});
    }


    /**
     * 查询指定职位关联工作角色的非行政汇报关系列表页面使用
     * @param dutyRoleIds 职位ids
     * @return DynamicObject[] 汇报关系
     */
    public DynamicObject[] queryNonAdministrativeRelationByDutyRoleIds4Page(List<Long> dutyRoleIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter typeFilter = new QFilter("reportingtype", QCP.not_equals, 1010L);
        QFilter dutyRoleFilter = new QFilter("role.position", QCP.in, dutyRoleIds);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter curVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");

        // Returns only the five columns that the list page needs, instead of loading full objects.
        return serviceHelper.query("id,parent,reportingtype,bsed,bsled", new QFilter[]{dutyRoleFilter, curVersionFilter, typeFilter, enableFilter});
    }

    /**
     * 根据职位ID查询作为下级或上级的当前有效汇报关系
     *
     * @param dutyRoleIds 职位ids
     * @return 汇报关系
     */
    public DynamicObject[] queryByDutyRoleIds4Disable(List<Long> dutyRoleIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter dutyRoleFilter = new QFilter("role.position", QCP.in, dutyRoleIds);
        QFilter parentDutyRoleFilter = new QFilter("parent.position", QCP.in, dutyRoleIds);
        QFilter curVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");

        // The OR is built inside a single array element, so it is grouped before being ANDed with
        // version and enable: a relation matches when either its role's or its parent's position
        // is in the list.
        return serviceHelper.query("id,boid,bsed,bsled,eventid",
                new QFilter[]{dutyRoleFilter.or(parentDutyRoleFilter), curVersionFilter, enableFilter});
    }

    /**
     * 判断指定id的汇报关系中是否存在enable不为10的数据
     * @param idList  汇报关系ids
     * @return 存在则返回true
     */
    public boolean isExistNotEnable(List<Long> idList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        // True as soon as any listed id has an enable value other than "10".
        QFilter idFilter = new QFilter("id", QCP.in, idList).and(new QFilter("enable", QCP.not_equals, "10"));
        return serviceHelper.isExists(idFilter);
    }

    /**
     * 查询可能存在变动的汇报关系工作角色
     * @param roles 工作角色ids
     * @param date 查询日期
     * @return 汇报关系
     */
    public DynamicObject[] queryRelationhis(List<Long>  roles, Date date){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter roleFilter = new QFilter("role", QCP.in, roles);
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"1", "2", "0"});

        QFilter iscurrentVersionFilter = new QFilter("iscurrentversion", QCP.equals, "0");
        // truncateDate drops the time of day, so a date with a time part still matches a version
        // whose bsed is midnight of that same day; together with the bsled bound this keeps
        // versions valid on that day.
        QFilter bsedFilter = new QFilter("bsed", QCP.less_equals, HRDateTimeUtils.truncateDate(date));
        QFilter bsledFilter = new QFilter("bsled", QCP.large_equals, HRDateTimeUtils.truncateDate(date));
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        // Excludes initstatus "0" and "1", as in queryReportRelationPartialInfo.
        QFilter initStatusFilter = new QFilter("initstatus", QCP.not_in,
                new String[]{
                        // 剔除无需加载的自动初始化数据
                        "0", "1"});
        String field = "id, role, parent, reportingtype";
        // Returns plain rows with four fields, covering history versions of every reporting type.
        return helper.queryOriginalArray(field, new QFilter[]{roleFilter,datastatusFilter,iscurrentVersionFilter,bsedFilter,bsledFilter, enableFilter,initStatusFilter});
    }

    /**
     * 查询可能存在变动的A汇报关系成为parent角色的
     * @param parent 上级工作角色ids
     * @param date 查询日期
     * @param reportRelationTypeId 汇报关系类型id
     * @return 汇报关系
     */
    public DynamicObject[] queryChildWorkRole(List<Long>  parent, Date date,Long reportRelationTypeId){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_reportingrelation");
        // Filters on the parent end, so the result is the subordinate relations of the given roles
        // that were valid on date.
        QFilter parentFilter = new QFilter("parent", QCP.in, parent);
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"1", "2", "0"});

        QFilter iscurrentVersionFilter = new QFilter("iscurrentversion", QCP.equals, "0");
        QFilter bsedFilter = new QFilter("bsed", QCP.less_equals, HRDateTimeUtils.truncateDate(date));
        QFilter bsledFilter = new QFilter("bsled", QCP.large_equals, HRDateTimeUtils.truncateDate(date));
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter initStatusFilter = new QFilter("initstatus", QCP.not_in,
                new String[]{
                        // 剔除无需加载的自动初始化数据
                        "0", "1"});

        // Further narrows the result to the one reporting type passed in.
        QFilter reportRelationTypeFilter = new QFilter("reportingtype.id", QCP.equals, reportRelationTypeId);
        String field = "id, role, parent, reportingtype";
        return helper.queryOriginalArray(field, new QFilter[]{parentFilter,datastatusFilter,iscurrentVersionFilter,bsedFilter,bsledFilter, enableFilter,initStatusFilter,reportRelationTypeFilter});
    }


    /**
     * 查询可能存在变动的汇报关系工作角色
     * 剔除行政汇报关系
     * @param roles 工作角色ids
     * @param date 查询日期
     * @return 汇报关系
     */
    public List<DynamicObject> queryChangeRelationhis(List<Long>  roles, Date date){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter roleFilter = new QFilter("role", QCP.in, roles);
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"1", "2", "0"});

        QFilter iscurrentVersionFilter = new QFilter("iscurrentversion", QCP.equals, "0");
        QFilter bsedFilter = new QFilter("bsed", QCP.less_equals, HRDateTimeUtils.truncateDate(date));
        QFilter bsledFilter = new QFilter("bsled", QCP.large_equals, HRDateTimeUtils.truncateDate(date));
        // Unlike queryRelationhis, this uses enable not_equals "0", has no initstatus filter,
        // excludes type 1010 and loads full objects.
        QFilter enableFilter = new QFilter("enable", QCP.not_equals, "0");
        QFilter qFilter = new QFilter("reportingtype.id", QCP.not_equals, 1010);
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter[]{datastatusFilter, iscurrentVersionFilter, qFilter, bsedFilter, bsledFilter, roleFilter, enableFilter});
        return  Arrays.asList(dynamicObjects);
    }


    /**
     * 查询可能存在变动的汇报关系岗位
     * @param roles 工作角色ids
     * @return 汇报关系
     */
    public List<DynamicObject> queryPositionRelationhis(List<Long>  roles){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter roleFilter = new QFilter("role", QCP.in, roles);
        QFilter datastatusFilter = new QFilter("datastatus", QCP.in, new String[]{"1", "2", "0"});

        QFilter iscurrentVersionFilter = new QFilter("iscurrentversion", QCP.equals, "0");
        QFilter enableFilter = new QFilter("enable", QCP.not_equals, "0");
        QFilter qFilter = new QFilter("reportingtype.id", QCP.not_equals, 1010);
        // No date window is applied, so every history version in the three statuses is returned
        // regardless of when it was valid.
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter[]{datastatusFilter, iscurrentVersionFilter, qFilter, roleFilter, enableFilter});
        return  Arrays.asList(dynamicObjects);
    }

    /**
     * 批量查询汇报关系历史版本
     * @param roles 工作角色ids
     * @return 汇报关系历史版本
     */
    public DynamicObject[] queryRelationHisVersions(List<Long> roles){
        HRBaseServiceHelper reportRelationServiceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter roleFilter =new QFilter("role", QCP.in, roles);
        QFilter dataStatusFilter=new QFilter("datastatus", QCP.in, new String[]{"1","2","0"});
        QFilter isCurrentVersionFilter=new QFilter("iscurrentversion",QCP.equals,"0");
        // Sorted by bsed ascending, so each role's versions come back oldest first; the role's
        // name, number and adminorg are read through the join.
        return reportRelationServiceHelper.queryOriginalArray("id, role, role.name, role.number, parent, reportingtype, role.adminorg, bsed, bsled",
                new QFilter[]{roleFilter, dataStatusFilter,isCurrentVersionFilter}, "bsed asc");
    }

    /**
     * 查询存在的有效版本的汇报工作关系
     * @param date 作用日期
     * @param workroleId 工作角色ID
     * @param reportingtype 汇报关系类型
     * @return 汇报关系动态对象集合
     */
    public DynamicObject[] queryEnabledReportRelations(Date date, Long workroleId, Long reportingtype) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        // workroleId is compared with boid, not role. No iscurrentversion filter is used, so
        // current and history versions in the window both match. date is used untruncated in both
        // bounds.
        QFilter filter = new QFilter("boid", QCP.equals, workroleId).and(new QFilter("reportingtype", QCP.equals, reportingtype)).and(new QFilter("bsed", QCP.less_equals, date)).
                and(new QFilter("bsled", QCP.large_equals, date).
                        and(new QFilter("datastatus", QCP.in, new String[]{"0", "1", "2"})));
        return serviceHelper.query("id,role,parent,reportingtype,role.adminorg,parent.adminorg", new QFilter[]{filter});
    }

    /**
     * 根据职位ID查询汇报关系历史版本
     * 剔除行政汇报关系，只查询非行政汇报关系
     *
     * @param dutyRoleIds 职位ids
     * @return 汇报关系历史版本
     */
    public DynamicObject[] queryAllNonAdministrativeRelationHisVersionsByDytyRoles(List<Long> dutyRoleIds) {
        HRBaseServiceHelper reportRelationServiceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter dutyRoleFilter = new QFilter("role.position", QCP.in, dutyRoleIds);
        // Unlike the other history queries, this also accepts datastatus "-2".
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.in, new String[]{"1", "2", "-2", "0"});
        QFilter typeFilter = new QFilter("reportingtype", QCP.not_equals, 1010L);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", QCP.equals, "0");
        return reportRelationServiceHelper.queryOriginalArray("id, role, role.name, role.number,role.position,parent, reportingtype, role.adminorg, bsed, bsled,hisversion,sourcevid,datastatus,modifytime,modifier,boid",
                new QFilter[]{dutyRoleFilter, dataStatusFilter, isCurrentVersionFilter, typeFilter});
    }

    /**
     * 查询历史岗位汇报关系条目
     * @param boIds 汇报关系的boid
     * @return dynamicObject
     */
    public DynamicObject[] queryPositionHisVersion(Set<Long> boIds) {
        HRBaseServiceHelper reportRelationServiceHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        QFilter[] qFilters = {
                new QFilter("datastatus", QCP.in, new String[]{"0", "1", "2"}),
                new QFilter("boid", QCP.in, boIds),
                new QFilter("iscurrentversion", QCP.equals, "0")};
                // Sorted by bsed descending, so the latest-starting version of each boid comes
                // first.
                return reportRelationServiceHelper.queryOriginalArray(
                "boid, bsed, id, bsled, datastatus",
                qFilters,"bsed desc");
    }

    /**
     * 查岗位启用的行政汇报关系在一个时间段范围内
     * 有效结束时间<输入开始时间,有效开始时间>输入结束时间的数据不要 用于校验汇报关系是否会产生闭环
     * @param effdt   输入开始时间
     * @param leffdt  输入结束时间
     * @param reportTypeIdList 汇报关系类型id
     * @return Map<工作角色ID,List<ReportHisLoopCheckEntity>>
     */
    public Map<Long, List<ReportHisLoopCheckEntity>> queryPosHisEnableAdminRelByTimeRange(Date effdt, Date leffdt, List<String>  reportTypeIdList) {
        // One "?" is emitted per type id; for example, three ids give "in (?,?,?)", and the loop
        // below binds them in the same order.
        String sql = "select froleid,fparentid,fbsed,fbsled,freportingtypeid from t_hbpm_reportingrelation where fdatastatus in ('0','1','2') and " +
                "fenable = '1' and fparentid <> 0 and freportingtypeid in ("+String.join(",", Collections.nCopies(reportTypeIdList.size(), "?"))+") and fsourceid = '1010' and fiscurrentversion = '0' ";

        StringBuilder sb=new StringBuilder();
        sb.append(sql);
        // The expected size is only a capacity hint; the list grows past eight when there are more
        // type ids.
        List<Object> params = Lists.newArrayListWithExpectedSize(8);
        // 汇报关系类型以参数绑定
        for (String reportTypeId : reportTypeIdList) {
            // Each id string is parsed with Long.valueOf, which throws NumberFormatException for a
            // non-numeric entry.
            params.add(Long.valueOf(reportTypeId));
        }
        // A row overlaps the range when it ends on or after effdt and, if leffdt is given, starts
        // on or before leffdt. With leffdt null the range is open-ended, so every row still valid
        // at effdt matches. Parameters must be added in placeholder order: type ids first, then
        // effdt, then leffdt.
        sb.append(" and fbsled >= ? ");
        params.add(HRDateTimeUtils.truncateDate(effdt));
        if(leffdt!=null) {
            sb.append(" and fbsed <= ? ");
            params.add(HRDateTimeUtils.truncateDate(leffdt));
        }



        return HRDBUtil.query(PositionConstants.DB_ROUTE_HBPM, sb.toString(), params.toArray(new Object[]{}),
                (rs) -> {
                    // Groups result rows by froleid, so each role maps to all of its matching
                    // history rows.
                    Map<Long, List<ReportHisLoopCheckEntity>> resultMap = new HashMap(16);

                    while(rs.next()) {
                        long role = rs.getLong("froleid");
                        ReportHisLoopCheckEntity entity = new ReportHisLoopCheckEntity();
                        entity.setRole(role);
                        entity.setParent(rs.getLong("fparentid"));
                        entity.setBsed(rs.getDate("fbsed"));
                        entity.setBsled(rs.getDate("fbsled"));
                        entity.setReportingtype(rs.getString("freportingtypeid"));
                        // 判断是否已经存在
                        List<ReportHisLoopCheckEntity> list = resultMap.get(role);
                        if(list==null)
                            list = new ArrayList<>();
                        list.add(entity);
                        resultMap.put(role,list);
                    }

                    return resultMap;
                });
    }
}
