/*
 * Saves project roles as versioned records through NewHisUtils, then keeps the records derived
 * from each role in step: a duty work role, a work role, and reporting relations, all keyed by the
 * role's boid. The save, disable and change entry points always save the project role versions
 * first and return only that save's response. The dependent records are then built or looked up
 * from the same list and saved through WorkRoleNewHisUtils. getProRoleVersionInfoByVid only reads
 * data. It sorts the role versions produced by one project team version into added, updated and
 * disabled.
 */
package kd.hrmp.hbpm.business.application.impl.projectrole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hrmp.hbpm.business.application.projectrole.IProjectRoleApplication;
import kd.hrmp.hbpm.business.domain.repository.position.DutyWorkRoleQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.ProjectRoleQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.ReportingrelationQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.WorkRoleQueryRepository;
import kd.hrmp.hbpm.business.domain.service.impl.projectrole.ProRoleServiceImpl;
import kd.hrmp.hbpm.business.utils.NewHisUtils;
import kd.hrmp.hbpm.business.utils.PRJRoleUtils;
import kd.hrmp.hbpm.business.utils.WorkRoleConverter;
import kd.hrmp.hbpm.business.utils.WorkRoleNewHisUtils;
import kd.hrmp.hbpm.common.constants.PositionConstants;
import kd.hrmp.hbpm.common.constants.ProjectRoleConstants;

/**
 * 项目角色应用服务：项目角色以版本保存，并维护对应的职务工作角色（id = 项目角色boid）、
 * 工作角色（id = 项目角色boid）以及行政汇报关系和协作汇报关系
 */
public class ProjectRoleApplicationImpl implements IProjectRoleApplication, ProjectRoleConstants {

    /**
     * Entity numbers passed to disableBo, so each disable call reaches the matching entity.
     */
    private static final String DUTY_WORK_ROLE = "hbpm_dutyworkroles";
    private static final String WORK_ROLE = "hbpm_workroleshr";
    private static final String REPORTING_RELATION = "hbpm_reportingrelation";
    /** 项目团队（行政组织）版本实体 */
    private static final String PROJECT_TEAM = "haos_adminorghr";

    /**
     * The nested holder class is initialized on first access, so this shared instance is created
     * lazily and at most once by the JVM.
     */
    public static ProjectRoleApplicationImpl getInstance() {
        return ProjectRoleApplicationInstance.INSTANCE;
    }

    private static class ProjectRoleApplicationInstance {
        private static ProjectRoleApplicationImpl INSTANCE = new ProjectRoleApplicationImpl();
    }

    /**
     * 新增项目角色：未有id的补齐id（boid与id相同，保存后调用方可读取id作为boid），
     * 再新建职务工作角色、工作角色、行政汇报关系（有上级角色时）及协作汇报关系
     */
    @Override
    public HisResponse<VersionChangeRespData> saveProjectRoles(List<DynamicObject> projectRoles) {
        // Ids must be filled before the next step, because a role whose boid is 0 takes its id as
        // boid; doing it the other way round would copy 0. A role that already has a boid keeps
        // it.
        WorkRoleNewHisUtils.fillId(projectRoles);
        projectRoles.stream().filter(projectRole -> projectRole.getLong(BO_ID) == 0L)
                .forEach(projectRole -> projectRole.set(BO_ID, projectRole.getLong(ID)));
        // Only this save's response is returned; the dependent saves below report nothing back to
        // the caller.
        HisResponse<VersionChangeRespData> hisResponse = NewHisUtils.saveHis(projectRoles);

        WorkRoleNewHisUtils.saveHis(projectRoles.stream().map(PRJRoleUtils::createDutyRole4New).collect(Collectors.toList()));
        WorkRoleNewHisUtils.saveHis(projectRoles.stream().map(PRJRoleUtils::createWorkRole4New).collect(Collectors.toList()));
        // Built once from every boid in the batch and shared by each
        // createNonAdministrativeRelation4New call, so a role can be resolved against others saved
        // in the same call.
        WorkRoleConverter workRoleConverter = new WorkRoleConverter(getBoIds(projectRoles));
        List<DynamicObject> relations = new ArrayList<>(INT_CAPACITY);
        for (DynamicObject projectRole : projectRoles) {
            // An administrative relation is created only when a superior role id is set; the other
            // relations are requested for every role.
            if (WorkRoleNewHisUtils.smartGetId(projectRole, SUPERROLES) != 0L) {
                relations.add(PRJRoleUtils.createAdministrativeRelation4New(projectRole));
            }
            relations.addAll(PRJRoleUtils.createNonAdministrativeRelation4New(projectRole, workRoleConverter));
        }
        // Skips the save call when no relation was produced.
        if (!relations.isEmpty()) {
            WorkRoleNewHisUtils.saveHis(relations);
        }
        return hisResponse;
    }

    /**
     * 禁用项目角色：当前数据按传入的生效日期、变更信息生成禁用版本；
     * 其职务工作角色、工作角色及相关汇报关系在同一日期禁用
     */
    @Override
    public HisResponse<VersionChangeRespData> disableProjectRoles(List<DynamicObject> projectRoles) {
        // Duplicate boids keep the later entry: for two inputs with boid 5, the second one
        // supplies the disable date and change info.
        Map<Long, DynamicObject> boIdVsProjectRole = projectRoles.stream()
                .collect(Collectors.toMap(projectRole -> projectRole.getLong(BO_ID), projectRole -> projectRole, (role1, role2) -> role2));
        // The lookup on the next line uses each loaded role's id as the boid key, so this relies
        // on a loaded role's id equalling its boid.
        List<DynamicObject> disableRoles = Arrays.asList(ProjectRoleQueryRepository.getInstance().loadById(boIdVsProjectRole.keySet()));
        disableRoles.forEach(dbRole -> PRJRoleUtils.changeDy4Disable(dbRole, boIdVsProjectRole.get(dbRole.getLong(ID))));
        // New ids are assigned only after the copies are changed, because the step above still
        // needs the old id to find the matching input.
        WorkRoleNewHisUtils.setNewId(disableRoles);
        HisResponse<VersionChangeRespData> hisResponse = NewHisUtils.saveHis(disableRoles);

        // Groups boids by effective date in ascending TreeMap order. With A and B dated D1 and C
        // dated an earlier D2, C is disabled first, then [A, B]. A role without BSED fails here,
        // because groupingBy rejects a null key.
        Map<Date, List<Long>> dateVsBoIds = projectRoles.stream().collect(Collectors.groupingBy(projectRole -> projectRole.getDate(BSED),
                TreeMap::new, Collectors.mapping(projectRole -> projectRole.getLong(BO_ID), Collectors.toList())));
        dateVsBoIds.forEach((effectDate, boIds) -> {
            // All three entities are disabled with the same boid batch and date; disableBo removes
            // repeated boids.
            disableBo(DUTY_WORK_ROLE, DutyWorkRoleQueryRepository.getInstance().queryDutyWorkRoleByIds4Disable(boIds), effectDate);
            disableBo(WORK_ROLE, WorkRoleQueryRepository.getInstance().queryByDutyRoleIds4Disable(boIds), effectDate);
            disableBo(REPORTING_RELATION, ReportingrelationQueryRepository.getInstance().queryByDutyRoleIds4Disable(boIds), effectDate);
        });
        return hisResponse;
    }

    /**
     * 变更项目角色（新版本，调用方已设置新id），只同步行政汇报关系
     */
    @Override
    public HisResponse<VersionChangeRespData> changeProjectRolesOnlyADRelation(List<DynamicObject> projectRoles) {
        // Nothing but the administrative relation is synced here; duty and work roles stay
        // untouched.
        HisResponse<VersionChangeRespData> hisResponse = NewHisUtils.saveHis(projectRoles);
        changeAdministrativeRelations(projectRoles);
        return hisResponse;
    }

    /**
     * 项目团队变化引起的项目角色变更：保存新版本，工作角色随之变更，并同步行政汇报关系
     */
    @Override
    public HisResponse<VersionChangeRespData> changeProjectRoleByProjectTeam(List<DynamicObject> projectRoles) {
        HisResponse<VersionChangeRespData> hisResponse = NewHisUtils.saveHis(projectRoles);
        // Keyed by the work role's position id, which is matched against the project role boid.
        // Two work roles with the same position id make toMap throw IllegalStateException.
        Map<Long, DynamicObject> dutyRoleIdVsWorkRole = Arrays.stream(WorkRoleQueryRepository.getInstance().queryByDutyRoleIds(getBoIds(projectRoles)))
                .collect(Collectors.toMap(workRole -> WorkRoleNewHisUtils.smartGetId(workRole, "position"), workRole -> workRole));
        List<DynamicObject> workRoles = new ArrayList<>(projectRoles.size());
        for (DynamicObject projectRole : projectRoles) {
            DynamicObject workRole = dutyRoleIdVsWorkRole.get(projectRole.getLong(BO_ID));
            // A project role with no work role is skipped, so only existing work roles get a new
            // version.
            if (workRole != null) {
                PRJRoleUtils.changeWorkRoles(workRole, projectRole);
                workRoles.add(workRole);
            }
        }
        if (!workRoles.isEmpty()) {
            WorkRoleNewHisUtils.setNewId(workRoles);
            WorkRoleNewHisUtils.saveHis(workRoles);
        }
        // Runs after the work roles are saved, from the same project role list.
        changeAdministrativeRelations(projectRoles);
        return hisResponse;
    }

    /**
     * 指定表中这些项目团队版本是否有禁用的数据（表名由调用方给出，版本id与状态以参数传入）
     */
    @Override
    public boolean isHadDisableData(List<Long> projectTeamVersionVids, String tableName) {
        // One placeholder per vid. For 3 vids this gives "fid in (?,?,?)", bound as [DISABLED, v1,
        // v2, v3]. tableName is inserted as-is and must name a table with fid and fenable columns.
        // The list must not be empty, because that would leave the in-list empty.
        String sql = "select fid from " + tableName + " where fenable = ? and fid in ("
                + String.join(",", Collections.nCopies(projectTeamVersionVids.size(), "?")) + ")";
        List<Object> params = new ArrayList<>(projectTeamVersionVids.size() + 1);
        params.add(DISABLED);
        params.addAll(projectTeamVersionVids);
        // True as soon as the result set has one row.
        return HRDBUtil.query(PositionConstants.DB_ROUTE_HBPM, sql, params.toArray(new Object[0]), (rs) -> rs.next());
    }

    /**
     * 项目团队版本生效时产生的项目角色版本：以项目角色boid为key，
     * curProRole为该版本，oldProRole为其来源版本（没有时为空map），各含vid、boId、dataType
     */
    @Override
    public Map<Long, Map<String, Map<String, Object>>> getProRoleVersionInfoByVid(Long projTeamVersionVid, Long projteamboId) {
        // The team version must exist, because its effective date is read without a null check
        // below.
        DynamicObject projTeamVersion = new HRBaseServiceHelper(PROJECT_TEAM).queryOne(BSED, new QFilter(ID, "=", projTeamVersionVid));
        // Historical versions (iscurrentversion "0") of the team's roles in data status 0/1/2,
        // effective on the team version's date. Ordered by id so that a later version of the same
        // boid overwrites an earlier one in the result.
        DynamicObject[] curVersions = new HRBaseServiceHelper(ENTITY_HBPM_PROJECTROLESDETAIL).queryOriginalArray("id,boid,sourcevid,enable",
                new QFilter[]{new QFilter(PROJTEAM, "=", projteamboId), new QFilter(FIELD_ISCURRENTVERSION, "=", STR_ZERO),
                        new QFilter("datastatus", "in", Arrays.asList("0", "1", "2")),
                        new QFilter(BSED, "=", projTeamVersion.getDate(BSED))}, "id asc");
        // A sourcevid of 0 means there is no source version, so it is not looked up.
        Set<Long> sourceVids = Arrays.stream(curVersions).map(version -> version.getLong(SOURCE_V_ID))
                .filter(vid -> vid != 0L).collect(Collectors.toSet());
        Map<Long, DynamicObject> oldVersionMap = Arrays.stream(ProRoleServiceImpl.getInstance().getProRoleVersionInfoByVidSet(sourceVids))
                .collect(Collectors.toMap(version -> version.getLong(ID), version -> version));
        Map<Long, Map<String, Map<String, Object>>> result = new HashMap<>(INT_CAPACITY);
        for (DynamicObject curVersion : curVersions) {
            DynamicObject oldVersion = oldVersionMap.get(curVersion.getLong(SOURCE_V_ID));
            // A disabled version is always tagged as disable, even when it has a source. Otherwise
            // a missing source version, including one whose sourcevid was not returned, gives add,
            // and a found one gives update.
            Long dataType = DISABLED.equals(curVersion.getString(ENABLE)) ? PR_CHANGE_SCENE_DISABLE
                    : oldVersion == null ? PR_CHANGE_SCENE_ADD : PR_CHANGE_SCENE_UPDATE;
            Map<String, Map<String, Object>> versionInfo = new HashMap<>(2);
            versionInfo.put("curProRole", getVersionInfo(curVersion, dataType));
            // A source version is always tagged as update. Without one, the caller gets an empty
            // map instead of null.
            versionInfo.put("oldProRole", oldVersion == null ? new HashMap<>(8) : getVersionInfo(oldVersion, PR_CHANGE_SCENE_UPDATE));
            result.put(curVersion.getLong(BO_ID), versionInfo);
        }
        return result;
    }

    /**
     * Packs a version into the three-key map (vid, boId, data type) read by callers of
     * getProRoleVersionInfoByVid.
     */
    private static Map<String, Object> getVersionInfo(DynamicObject version, Long dataType) {
        Map<String, Object> versionInfo = new HashMap<>(8);
        versionInfo.put(VID_KEY, version.getLong(ID));
        versionInfo.put(BO_ID_HUMP_KEY, version.getLong(BO_ID));
        versionInfo.put(PRO_ROLE_DATA_TYPE_KEY, dataType);
        return versionInfo;
    }

    /**
     * 行政汇报关系随项目角色的上级角色变更（工作角色id即项目角色boid）；原来没有行政汇报关系且有上级角色时新建
     */
    private static void changeAdministrativeRelations(List<DynamicObject> projectRoles) {
        // Relations are keyed by their role id, which equals the project role boid. A second
        // relation for the same role makes toMap throw IllegalStateException.
        Map<Long, DynamicObject> roleVsRelation = ReportingrelationQueryRepository.getInstance()
                .queryRealReportRelationByPositionIds(getBoIds(projectRoles)).stream()
                .collect(Collectors.toMap(relation -> WorkRoleNewHisUtils.smartGetId(relation, "role"), relation -> relation));
        List<DynamicObject> newRelations = new ArrayList<>(INT_CAPACITY);
        List<DynamicObject> changedRelations = new ArrayList<>(INT_CAPACITY);
        for (DynamicObject projectRole : projectRoles) {
            DynamicObject relation = roleVsRelation.get(projectRole.getLong(BO_ID));
            if (relation != null) {
                PRJRoleUtils.changeAdministrativeRelation(relation, projectRole);
                changedRelations.add(relation);
            } else if (WorkRoleNewHisUtils.smartGetId(projectRole, SUPERROLES) != 0L) {
                newRelations.add(PRJRoleUtils.createAdministrativeRelation4New(projectRole));
            }
        }
        // Only relations that already existed get new ids. Those from
        // createAdministrativeRelation4New are joined afterwards, so they are not reassigned.
        WorkRoleNewHisUtils.setNewId(changedRelations);
        newRelations.addAll(changedRelations);
        if (!newRelations.isEmpty()) {
            WorkRoleNewHisUtils.saveHis(newRelations);
        }
    }

    /**
     * Repeated boids are removed before the status change, so a bo linked through several rows is
     * changed once.
     */
    private static void disableBo(String entityNumber, DynamicObject[] dynamicObjects, Date effectDate) {
        List<Long> boIds = Arrays.stream(dynamicObjects).map(dy -> dy.getLong(BO_ID)).distinct().collect(Collectors.toList());
        WorkRoleNewHisUtils.changeEnableAndDisableStatus(entityNumber, boIds, true, effectDate);
    }

    /**
     * Keeps input order and duplicates.
     */
    private static List<Long> getBoIds(List<DynamicObject> projectRoles) {
        return projectRoles.stream().map(projectRole -> projectRole.getLong(BO_ID)).collect(Collectors.toList());
    }
}
