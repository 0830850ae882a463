/*
 * Derives duty roles, work roles and reporting relations from a project role, and copies later
 * project-role edits onto those records in place: DynamicObjectBuilder makes the new objects and
 * DynamicObjectChanger updates existing ones. Query helpers load project roles through
 * ProjectRoleQueryRepository and index them by team or by superior role. When a main role is
 * replaced, newMainRoleWithSubstituteMainRole reads the stored main role, re-parents the affected
 * roles with getProjectRoleByChangeMainDutyRole, and saves everything through the project role
 * application. It then raises a change event and fills a caller map that proRoleUpSendMsg later
 * reads to send messages. The remaining helpers build permission and enable-state filters.
 */
package kd.hrmp.hbpm.business.utils;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hrmp.hbpm.business.application.impl.projectrole.ProjectRoleApplicationImpl;
import kd.hrmp.hbpm.business.application.projectrole.IProjectRoleApplication;
import kd.hrmp.hbpm.business.domain.repository.position.ProjectRoleQueryRepository;
import kd.hrmp.hbpm.business.domain.service.projectrole.ProRoleMsgService;
import kd.hrmp.hbpm.business.service.projectrole.ProjRoleChangeEvent;
import kd.hrmp.hbpm.common.constants.ProjectRoleConstants;

/**
 * Implementing ProjectRoleConstants lets the constants used below, such as ROLE_SOURCE_PROJECT,
 * INIT_STATUS_FINISH, ENABLED and DISABLED, be written without qualification.
 */
public class PRJRoleUtils implements ProjectRoleConstants {

	private static final Log logger = LogFactory.getLog(PRJRoleUtils.class);

	/**
	 * The new duty role takes the project role's boid as its own id, so one duty role matches each
	 * business object rather than each history version.
	 */
	public static DynamicObject createDutyRole4New(DynamicObject projectRole) {
		return DynamicObjectBuilder.createBuilderWithSource("hbpm_dutyworkroles", projectRole)
			.same("name")
			.same("number")
			.same("enable")
			.same("bsed")
			.same("bsled")
			.set("orgtype", 1020L)
			.set("teamtype", 1010L)
			.setFromSource("id", "boid")
			.build();
	}

	/**
	 * Unlike the duty role, the work role keeps the project role's own id, while position is set
	 * to the boid by id only. The main-person-in-charge flag comes from isdutypers and the role
	 * type from rolestype.
	 */
	public static DynamicObject createWorkRole4New(DynamicObject projectRole) {
		return DynamicObjectBuilder.createBuilderWithSource("hbpm_workroleshr", projectRole)
			.same("id")
			.same("name")
			.same("number")
			.same("enable")
			.same("bsed")
			.same("bsled")
			.set("rolesourcetype", ROLE_SOURCE_PROJECT)
			.set("orgtype", 1020L)
			.set("teamtype", 1010L)
			.setFromSource("mainpeoincharge", "isdutypers")
			.setFromSource("roletype", "rolestype")
			.setOnlyId("adminorg", "projteam")
			.setOnlyId("position", "boid")
			.setOrg("org", "org")
			.set("rolesourcetype", ROLE_SOURCE_PROJECT) // 项目角色
			.set("initstatus", INIT_STATUS_FINISH) // 初始化状态改为2
			.build();
	}

	/**
	 * 创建管理关系
	 * @param projectRole 项目角色动态对象（新历史）
	 * @return
	 */
	public static DynamicObject createAdministrativeRelation4New(DynamicObject projectRole) {

		// 基础的
		return DynamicObjectBuilder.createBuilderWithSource("hbpm_reportingrelation", projectRole)
			.same("enable")
			.same("bsed")
			.same("bsled")
			.set("reportingtype", 1010L)
			.set("role", projectRole.getLong("boid"))
			.set("parent", WorkRoleNewHisUtils.smartGetId(projectRole, "superroles")) // 上级角色
			.set("sourcetype", 1030L)
			.set("initstatus", INIT_STATUS_FINISH) // 初始化状态改为2
			.build();
	}

	/**
	 * 创建非管理关系的动态对象们。
	 * 管理关系只有一个，但是非管理关系目前有多个
	 * @param projectRole 项目角色动态对象（新历史）
	 * @return
	 */
	public static List<DynamicObject> createNonAdministrativeRelation4New(DynamicObject projectRole, WorkRoleConverter workRoleConverter) {
		// Each entryentity row becomes one reporting relation, so an empty entry gives an empty
		// list and no relations.
		DynamicObjectCollection entry = projectRole.getDynamicObjectCollection("entryentity");
		List<DynamicObject> relations = entry.stream()
			.map(PRJRoleUtils::createNonAdministrativeRelationFromEntry4New)
			.collect(Collectors.toList());

		// 基础的
		Object effectDate = projectRole.get("bsed");
		for (DynamicObject relation : relations) {
			// The relation's role is the work-role id that workRoleConverter maps from the boid,
			// not the boid itself as in createAdministrativeRelation4New. The bsed value is read
			// once above and shared by every row.
			relation.set("role", workRoleConverter.getWorkRoleId(projectRole.getLong("boid")));
			relation.set("enable", projectRole.getString("enable"));
			relation.set("bsed", effectDate);
			relation.set("initstatus", INIT_STATUS_FINISH); // 初始化状态改为2
		}

		return relations;
	}

	/**
	 * 创建非管理关系
	 * @param projectRoleEntryRow 项目角色分录行动态对象（新历史）
	 * @return
	 */
	public static DynamicObject createNonAdministrativeRelationFromEntry4New(DynamicObject projectRoleEntryRow) {
		// Only parent, sourcetype and reportingtype are filled here; role, enable, bsed and
		// initstatus are left to createNonAdministrativeRelation4New.
		return DynamicObjectBuilder.createBuilderWithSource("hbpm_reportingrelation", projectRoleEntryRow)
			.same("parent")
			.set("sourcetype", 1030L)
			// 为了无差别推动上级汇报关系类型->汇报关系类型的映射关系
			.setFromSource("reportingtype", "reportcoreltype")
			.build();
	}

	/**
	 * 修改职责角色
	 * @param dutyRole 职责角色动态对象（主数据）
	 * @param projectRole 项目角色动态对象（新历史）
	 */
	public static void changeDutyRoles(DynamicObject dutyRole, DynamicObject projectRole) {
		// Mutates dutyRole in place and saves nothing; the caller must persist the object
		// afterwards.
		DynamicObjectChanger.createChanger(dutyRole, projectRole)
			.same("name")
			.same("number")
			.same("bsed")
			.same("bsled");
	}

	/**
	 * 修改工作角色
	 * @param workRole 工作角色动态对象（主数据）
	 * @param projectRole 项目角色动态对象（新历史）
	 */
	public static void changeWorkRoles(DynamicObject workRole, DynamicObject projectRole) {
		// Copies org and the validity dates but not enable or position, so those keep their
		// current values on the work role.
		DynamicObjectChanger.createChanger(workRole, projectRole)
			.same("name")
			.same("number")
			.same("org")
			.same("bsed")
			.same("bsled")
			.setFromSource("mainpeoincharge", "isdutypers")
			.setFromSource("roletype", "rolestype")
			.setOnlyId("adminorg", "projteam");
	}

	/**
	 * 修改管理关系
	 * @param relation 管理关系动态对象（业务模型）
	 * @param projectRole 项目角色动态对象（新历史）
	 */
	public static void changeAdministrativeRelation(DynamicObject relation, DynamicObject projectRole) {
		// smartGetId is called once for each of the two fields, so both receive the same
		// superior-role id.
		DynamicObjectChanger.createChanger(relation, projectRole)
			.same("bsed")
			.same("bsled")
			.same("enable")
			// 同时设置parent和parent_id
			.set("parent", WorkRoleNewHisUtils.smartGetId(projectRole, "superroles"))
			.set("parent_id", WorkRoleNewHisUtils.smartGetId(projectRole, "superroles"));
	}

	/**
	 * 修改非管理关系
	 * @param relation 非管理关系动态对象（业务模型）
	 * @param projectRoleEntryRow 项目角色分录行动态对象（新历史）
	 */
	public static void changeNonAdministrativeRelation(DynamicObject relation, DynamicObject projectRoleEntryRow) {
		DynamicObjectChanger.createChanger(relation, projectRoleEntryRow)
			.same("parent")
			.setFromSource("bsed", "effectdate")
			// 为了无差别推动上级汇报关系类型->汇报关系类型的映射关系
			.setFromSource("reportingtype", "reportcoreltype");
	}

	/**
	 * 禁用对象修改
	 * @param targetDy
	 * @param sourceDy
	 */
	public static void changeDy4Disable(DynamicObject targetDy, DynamicObject sourceDy) {
		// Disabling stamps disabledate with the source's bsed and createtime with the current
		// time, and sets enable to DISABLED whatever the source's enable value.
		DynamicObjectChanger.createChanger(targetDy, sourceDy)
			.same("changedesc")
			.same("changereason")
			.same("changetype")
			.same("bsed")
			// 禁用的话，失效日期是生效日期
			.set("disabledate", sourceDy.getDate("bsed"))
			.set("enable", DISABLED)
			.set("createtime", new Date());
	}

	// ---------------------------------------- 方案考虑 ----------------------------------------
	public static DynamicObject createProjectRoleFromPlanRole(DynamicObject rolePlanEntryRow) {
		// Plan-entry fields planname and plannumber become the project role's name and number;
		// dates, team and status are not set here.
		return DynamicObjectBuilder.createBuilderWithSource("hbpm_projectroles", rolePlanEntryRow)
			.setFromSource("name", "planname")
			.setFromSource("number", "plannumber")
			.same("rolestype")
			.same("isdutypers")
			.build();
	}

	/**
	 * 用项目角色动态对象修改项目角色页面对象
	 * @param roleProjectPageModel
	 * @param projectRole
	 */
	public static void changeProjectRoleByRolePlanPage(DynamicObject roleProjectPageModel, DynamicObject projectRole) {
		// Both bsed and design are taken from the source bsed, and the page object is forced to
		// status C and enabled.
		DynamicObjectChanger.createChanger(roleProjectPageModel, projectRole)
			// 项目团队同样
			.same("projteam")
			// 对齐生效日期和变动生效日期
			.setFromSource(
				"bsed", "bsed"
			)
			.setFromSource(
				"design", "bsed"
			)
			// 单据状态设为C
			.set("status", "C")
			// 将启用状态改为启用
			.set("enable", ENABLED);
	}

	// ---------------------------------- 公共的基础功能（平台重构） ----------------------------------
	/**
	 * 批量查询项目团队id列表关联的主职角色，并以项目团队id为key，得到map
	 */
	public static Map<Long, DynamicObject> getTeamIdVsMainRoleMap(List<Long> projectTeamIdList) {
		// Teams with no main role are absent from the map. If two main roles share a team, the
		// merge function throws, so each key maps to exactly one role; for example, ids [5, 7]
		// with one main role in team 5 give {5: role}.
		DynamicObject[] projectRoles = ProjectRoleQueryRepository.getInstance().queryMainRoleByProjectTeam(projectTeamIdList);
		return Arrays.stream(projectRoles)
			.collect(Collectors.toMap(
				dy -> dy.getLong("projteam.id"),
				dy -> dy,
				(projectRole1, projectRole2) -> {
					throw new RuntimeException(String.format("multiple main role in the same project team, project team id:%s", projectRole1.getLong("projteam.id")));
				}
			));
	}

	/**
	 * 批量查询上级角色id列表，得到对应的角色
	 * @param roleIdList
	 * @return
	 */
	public static Map<Long, List<DynamicObject>> getSuperRoleIdVsRoleMap(List<Long> roleIdList) {
		// Groups the queried roles by their superior-role id as resolved by smartGetId, so a
		// superior with no children has no key.
		DynamicObject[] projectRoles = ProjectRoleQueryRepository.getInstance().queryBySuperRole(roleIdList);
		return Arrays.stream(projectRoles)
			.collect(Collectors.groupingBy(
				dy -> WorkRoleNewHisUtils.smartGetId(dy, "superroles")
			));
	}

	/**
	 * 批量查询项目团队id列表对应的次级角色，并以上级项目团队id为key，得到map
	 * @return
	 */
	public static Map<Long, List<DynamicObject>> getTeamIdVsSubLevelNonSuperMainRoleMap(List<Long> projectTeamIdList) {
		// The key is the parent team of each role's team (projteam.parentorg.id), so looking up a
		// team id returns roles that belong to its child teams.
		DynamicObject[] projectRoles = ProjectRoleQueryRepository.getInstance().querySubLevelNonSuperMainRoleByProjectTeam(projectTeamIdList);
		return Arrays.stream(projectRoles)
			.collect(Collectors.groupingBy(
				dy -> dy.getLong("projteam.parentorg.id")
			));
	}

	// ---------------------------------- 公共工具 ----------------------------------------------
	/**
	 * 是否主职角色
	 * <i>
	 *     注意,如果涉及到改造,比如先根据条件查询出项目角色,然后改变其项目团队后,再使用本方法判断是否为主职角色是不正确的。
	 * </i>
	 * @param projectRole 项目角色动态对象（主数据）
	 * @return
	 */
	public static boolean isDuty(DynamicObject projectRole) {
        // Reads the field as a string and matches only "true", so a stored "0" or null counts as
        // not main.
        return "true".equals(projectRole.getString("isdutypers"));
	}

	/**
	 * Returns true only when the passed object has isdutypers ticked but the stored row with the
	 * same id is not main; a role that is already main in the database gives false.
	 */
	public static boolean isDutyOnlyWithPage(DynamicObject projectRole) {
		// 角色页面的是否主职角色字段是打勾的，但是却不是主职角色
		HRBaseServiceHelper roleHelper = new HRBaseServiceHelper("hbpm_projectroles");
		QFilter qFilter = new QFilter("id", "=", projectRole.getLong("id"));
		qFilter.and(new QFilter("isdutypers", "=", Boolean.TRUE));
		// 数据库的是否为主职角色值
		boolean exists = roleHelper.isExists(qFilter);
		// 页面的是否为主职角色值
        boolean isDuty = "true".equals(projectRole.getString("isdutypers"));
		return !exists && isDuty;
	}

	// ---------------------------------- 本地工具 ----------------------------------------------
	public static Map<String, List<DynamicObject>> getProjectRoleByChangeMainDutyRole(DynamicObject newMainDutyRole,
																					  DynamicObject dbMainRole) {
		// One timestamp is shared so the demoted role and its re-parented children all get the
		// same bsed.
		Date now = new Date();
		// 如果主职角色更换，则原主职角色变成非主职角色，其下级角色要替换成新的主职角色
		Map<String, List<DynamicObject>> changeMap = new HashMap<>();
		// 原主职角色和它下面的子项目角色
		List<DynamicObject> needChangeProjectRoleList = new ArrayList<>();
		// teamId is used only in the branch with no existing main role.
		long teamId = newMainDutyRole.getLong("projteam.id");
		// With an existing main role, that role is demoted and moved under the new one, together
		// with its direct children; otherwise unattached roles from the child teams are gathered.
		if (dbMainRole != null) {
			// 存在旧的主职角色，原先主职角色架到新的主职角色下面
			dbMainRole.set("isdutypers", "0");
			// The whole new main-role object is assigned as the superior, not just its id.
			dbMainRole.set("superroles", newMainDutyRole);
			dbMainRole.set("bsed", now);
			// Switches the demoted role's rolestype to the non-main type.
			PRJRoleUtils.setRoleTypeDynByMainHead(dbMainRole, Boolean.FALSE);
			needChangeProjectRoleList.add(dbMainRole);
			List<DynamicObject> duty = Lists.newArrayListWithExpectedSize(8);
			duty.add(dbMainRole);
			// The "isdutypers" key holds only the demoted role, while "allRole" below holds it
			// plus every re-parented role.
			changeMap.put("isdutypers", duty);
			// 查询原先的主职节点下的子项目角色
			long dbMainRoleId = dbMainRole.getLong("id");
            Map<Long, List<DynamicObject>> roleIdVsRolesMap = PRJRoleUtils.getSuperRoleIdVsRoleMap(Collections.singletonList(dbMainRoleId));
			// A main role with no children yields an empty list, so only the demoted role is
			// changed.
			List<DynamicObject> projectRoleList = roleIdVsRolesMap.getOrDefault(dbMainRoleId, new ArrayList<>());
			// 将原先主职角色下的子角色架到新的主职角色下面
			projectRoleList.forEach(dy -> {
				dy.set("superroles", newMainDutyRole);
				dy.set("bsed", now);
			});
			needChangeProjectRoleList.addAll(projectRoleList);
		} else {
			// 原先的隶属的非主职的角色变成此主职角色的下级，查询子项目团队所有的隶属的非主职的角色
           Map<Long, List<DynamicObject>> teamIdVsNonSuperNonMainRoleMap = PRJRoleUtils.getTeamIdVsSubLevelNonSuperMainRoleMap(Collections.singletonList(teamId));
			List<DynamicObject> projectRoleList = teamIdVsNonSuperNonMainRoleMap.getOrDefault(teamId, new ArrayList<>());
			// 将查询到的角色架到新的主职角色下面
			projectRoleList.forEach(dy -> dy.set("superroles", newMainDutyRole));
			needChangeProjectRoleList.addAll(projectRoleList);
		}
		// "allRole" is always present, possibly empty, which is the key
		// newMainRoleWithSubstituteMainRole reads.
		changeMap.put("allRole", needChangeProjectRoleList);
		return changeMap;
	}

	/**
	 * 获取当前版本的数据库中的主职角色
	 * @param proTeamId 项目团队id
	 * @return 主职项目角色
	 */
	public static DynamicObject getDbMainDutyRoleDyn(Long proTeamId) {
		// Returns null when the team has no main role, and propagates the exception when it has
		// more than one.
		Map<Long, DynamicObject> teamIdVsMainRoleMap = PRJRoleUtils.getTeamIdVsMainRoleMap(Collections.singletonList(proTeamId));
		return teamIdVsMainRoleMap.get(proTeamId);
	}

	/**
	 * 根据角色层级设置对应的角色类型
	 * @param proRole 项目角色对象
	 * @param isMainHead 是否主职角色
	 */
	public static void setRoleTypeDynByMainHead(DynamicObject proRole, Boolean isMainHead) {
		// Builds an empty hbpm_roletype object that carries only an id and serves as a reference.
		// isMainHead must not be null, because it is unboxed in the condition.
		HRBaseServiceHelper roleTypeHelper = new HRBaseServiceHelper("hbpm_roletype");
		DynamicObject roleTypeDyn = roleTypeHelper.generateEmptyDynamicObject();
		if (isMainHead) {
			roleTypeDyn.set("id", 1010L); // 主职角色
		} else {
			roleTypeDyn.set("id", 1030L); // 非主职角色
		}
		proRole.set("rolestype", roleTypeDyn);
	}

	/**
	 * 填充角色类型 & 调整对应主职角色id
	 * @param mainRole 项目角色对象（动态对象）
	 * @param changeOperate 变动操作id
	 * @param hisRetDataList 版本数据集合
	 * @param mainDutyProRoleMap 主职角色map
	 * @return
	 */
	public static HisResponse<VersionChangeRespData> newMainRoleWithSubstituteMainRole (DynamicObject mainRole, Long changeOperate,
																						List<DynamicObject> hisRetDataList,
																						Map<String, Object> mainDutyProRoleMap) {
		IProjectRoleApplication projectRoleApplication = ProjectRoleApplicationImpl.getInstance();

		// The team id is read before saving so that the lookup below reflects the stored main role
		// before the new one is written.
		long proTeamId = mainRole.getLong("projteam.id"); // 项目团队
		// 获取老主职角色
		DynamicObject dbMainDutyRoleDyn = getDbMainDutyRoleDyn(proTeamId);

		// 替换主职角色后,相关的项目角色
		Map<String, List<DynamicObject>> changeMap = getProjectRoleByChangeMainDutyRole(mainRole, dbMainDutyRoleDyn);
		// Holds the demoted old main role and the re-parented roles, or an empty list when nothing
		// needs to move.
		List<DynamicObject> needChangeProjectRoleList = changeMap.get("allRole");

		// 事件数据及各map,key:对象boid
		List<DynamicObject> eventDataList = new ArrayList<>(16);
		// Remains null when the team had no main role, and is passed that way to the event and the
		// caller map.
		Long oldMainDutyProRoleId = null;

		// Each of these maps is keyed by boid and carries per-role values for ProjRoleChangeEvent.
		Map<Long, Long> changeSceneSubMap = new HashMap<>(16);
		Map<Long, Long> changeSceneMap = new HashMap<>(16);
		Map<Long, Long> changeTypeIdMap = new HashMap<>(16);
		Map<Long, Long> changeOperateIdMap = new HashMap<>(16);

		// 保存新主职角色
		HisResponse<VersionChangeRespData> hisResponse = projectRoleApplication.saveProjectRoles(Collections.singletonList(mainRole));
		List<DynamicObject> hisRetDynList = Arrays.asList(hisResponse.getData().getNewDynamicObjects());
		eventDataList.addAll(hisRetDynList);
		// The new role's id is used as its boid key in the maps.
		Long newMainDutyProRoleBoId = mainRole.getLong("id");
		changeTypeIdMap.put(newMainDutyProRoleBoId, CHANGE_TYPE_NEW);
		changeSceneMap.put(newMainDutyProRoleBoId,PR_CHANGE_SCENE_ADD);
		changeOperateIdMap.put(newMainDutyProRoleBoId,changeOperate);

		// Replacement sub-scenes are recorded only when an old main role existed; otherwise the
		// new role is just an add.
		if (dbMainDutyRoleDyn != null) {
			oldMainDutyProRoleId = dbMainDutyRoleDyn.getLong("boid");
				changeSceneSubMap.put(oldMainDutyProRoleId,PR_CHANGE_SUB_SCENE_DUTY_BE_REPLACE);
				changeSceneSubMap.put(newMainDutyProRoleBoId,PR_CHANGE_SUB_SCENE_DUTY_REPLACE);
		}

		if (!CollectionUtils.isEmpty(needChangeProjectRoleList)) {
			// 设置ID
			WorkRoleNewHisUtils.setNewId(needChangeProjectRoleList);
			HisResponse<VersionChangeRespData> response = projectRoleApplication.changeProjectRolesOnlyADRelation(needChangeProjectRoleList);
			// Each returned version is marked as an info change and added to both the event list
			// and the caller's hisRetDataList. The saved main role goes only to the event list and
			// the return value.
			for (DynamicObject dyn : response.getData().getNewDynamicObjects()) {
				long boId = dyn.getLong("boid");
				changeTypeIdMap.put(boId, PRJRoleUtils.CHANGE_TYPE_INFO);
				changeOperateIdMap.put(boId, PRJRoleUtils.CHANGE_OPERATE_INFO);
				changeSceneMap.put(boId,PRJRoleUtils.PR_CHANGE_SCENE_UPDATE);
				eventDataList.add(dyn);
				hisRetDataList.add(dyn);
			}
		}
		// These three keys are the ones proRoleUpSendMsg reads back when sending messages.
		mainDutyProRoleMap.put("newMainDutyProRoleBoId",newMainDutyProRoleBoId);
		mainDutyProRoleMap.put("oldMainDutyProRoleId",oldMainDutyProRoleId);
		mainDutyProRoleMap.put("effDate",mainRole.getDate("bsed"));

		//项目角色事件
		long changeReasonId = mainRole.getLong("changereason.id");
		// The event receives the new main role's save result plus every changed role, with the
		// per-boid scene, type and operation maps.
		ProjRoleChangeEvent.getInstance().handleProRoleEvent(eventDataList,changeSceneMap,changeSceneSubMap,changeTypeIdMap,changeOperateIdMap,
				oldMainDutyProRoleId,newMainDutyProRoleBoId,changeReasonId);
		// Returns only the main role's save response; results for the affected roles reach the
		// caller through hisRetDataList.
		return hisResponse;
	}
	/**
	 * 获取根据协作组织类型的过滤
	 * @param pjDyn
	 * @param reportCorelTypeEntity
	 * @param reportCorelTypeFilterPro
	 * @param filterVal
	 * @return
	 */
	public static QFilter getOrgTeamTypeFilter(DynamicObject pjDyn,String reportCorelTypeEntity
		,String reportCorelTypeFilterPro,Long filterVal) {
		// 恒成立的初始过滤条件
		QFilter qFilter = new QFilter("org.id", "!=", -1L);

		// Starts from a condition that holds for every row and narrows it to ids found in
		// reportCorelTypeEntity where reportCorelTypeFilterPro equals filterVal.
		HRBaseServiceHelper helper = new HRBaseServiceHelper(reportCorelTypeEntity);

		//基础资料上各自是否存在当前
		DynamicObject[] dynArr = helper.queryOriginalArray("id",new QFilter[]{
			new QFilter(reportCorelTypeFilterPro,"=",filterVal)
		});
		// A null query result leaves the filter unrestricted, whereas an empty array adds an "in"
		// over an empty list.
		if (dynArr != null) {
            List<Long> idList = Arrays.stream(dynArr).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
            qFilter.and(new QFilter("id", "in", idList));
        }

		return qFilter;
	}
	public static boolean checkCanDisable(List<Long> idList) {

		// Counts how many of the given ids are disabled and returns true when that count differs
		// from the list size. For example, with ids [1, 2, 3] and only 1 disabled, 1 differs from
		// 3, so the result is true; a null result gives false.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_projectrolesdetail");
		QFilter idFilter = new QFilter("id", "in", idList);
		QFilter[] filters = new QFilter[]{idFilter,new QFilter("enable","=", DISABLED)};
		DynamicObject[] disableDynArr = helper.queryOriginalArray("id", filters);
		if (disableDynArr != null && disableDynArr.length != idList.size()) {
			return true;
		}
		return false;
	}
	public static boolean checkIsEnable(Long proRoleId) {
		// True only when a row with this id exists and is enabled; a missing id gives false.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_projectrolesdetail");
		QFilter idFilter = new QFilter("id", "=", proRoleId);
		idFilter.and(new QFilter("enable","=", ENABLED));
		if (helper.isExists(idFilter)) {
			return true;
		}
		return false;
	}
	public static QFilter getProRoleCoopOrgPermFilter(String appIdOrNum,String entityNumber,String filed) {

		//超过量权限过滤
		AuthorizedOrgTeamResult authorizedOrgResult = (AuthorizedOrgTeamResult) HRMServiceHelper.invokeHRMPService("hrcs","IHRCSBizDataPermissionService"
			, "getAuthorizedOrgTeamsF7", new Object[]{
				RequestContext.get().getCurrUserId(),PermCommonUtil.getAppIdFromSuspectedAppNum(appIdOrNum)
				,entityNumber
				,"47150e89000000ac",filed
			});
		// Without full-org permission, the team ids from every org entry are merged into one set
		// and matched against boid.
		if (!authorizedOrgResult.isHasAllOrgPerm()) {
			Map<Long, List<Long>> hasPermOrgTeamMap = authorizedOrgResult.getHasPermOrgTeamMap();
			//项目角色主数据表达式使用的是boid字段过滤
			Set<Long> boIdSet = new HashSet<>(16);
			hasPermOrgTeamMap.forEach((key,val) -> {
				boIdSet.addAll(val);
			});
			QFilter qFilter = new QFilter("boid", "in", boIdSet);
			return qFilter;
		}
		// With full-org permission, the boid != -1 filter places no practical limit on the rows.
		return new QFilter("boid","!=",-1);
	}

	/**
	 * 组装项目角色更新状态参数
 	 * @param proRoleDynList
	 * @param msgMapList
	 */
	public static void assemblyProRoleMsgParams(List<DynamicObject> proRoleDynList, List<Map<String, Object>> msgMapList) {

		// Only rows that are not the current version produce a message map, each tagged with the
		// update scene as dataType.
		proRoleDynList.forEach(dyn -> {
			// 排除当前版本数据
			boolean iscurrentversion = dyn.getBoolean("iscurrentversion");
			if (!iscurrentversion) {
				Long boId = dyn.getLong("boid");
				Map<String,Object> msgMap = new HashMap<>(8);
				msgMap.put("id",dyn.getLong("id"));
				msgMap.put("boid",dyn.getLong("boid"));
				msgMap.put("number",dyn.getString("number"));
				msgMap.put("name",dyn.getString("name"));
				msgMap.put("dataType",PR_CHANGE_SCENE_UPDATE);
				msgMapList.add(msgMap);
			}
		});
	}

	/**
	 * 触发发送消息
	 * @param msgMapList  项目角色消息集合
	 * @param mainDutyProRoleMap  主职角色信息
	 */
	public static void proRoleUpSendMsg(List<Map<String, Object>> msgMapList,Map<String, Object> mainDutyProRoleMap) {

		// Sends nothing when there are no message maps; a null mainDutyProRoleMap sends with null
		// boids and a null date.
		if (!ObjectUtils.isEmpty(msgMapList)) {
			Long newMainDutyProRoleBoId = null;
			Long oldMainDutyProRoleBoId = null;
			Date effDate = null;
			if (mainDutyProRoleMap != null) {
				 newMainDutyProRoleBoId = (Long) mainDutyProRoleMap.get("newMainDutyProRoleBoId");
				 // newMainRoleWithSubstituteMainRole stores the old main role boid under "oldMainDutyProRoleId"
				 oldMainDutyProRoleBoId = (Long) mainDutyProRoleMap.get("oldMainDutyProRoleId");
				 // Falls back to the "oldMainDutyProRoleBoId" key when the main key is absent.
				 if (oldMainDutyProRoleBoId == null) {
					 oldMainDutyProRoleBoId = (Long) mainDutyProRoleMap.get("oldMainDutyProRoleBoId");
				 }
				 effDate = (Date) mainDutyProRoleMap.get("effDate");
			}
			logger.info("proRoleUpSendMsg sendMsg start, oldMainDutyProRoleId={}, newMainDutyProRoleBoId={}", oldMainDutyProRoleBoId, newMainDutyProRoleBoId);
			// Send failures are logged and swallowed, so the caller carries on even if no message
			// went out.
			try{
				ProRoleMsgService.getInstance().sendProRoleChgMsg(msgMapList,newMainDutyProRoleBoId,oldMainDutyProRoleBoId,effDate);
			}catch(Exception exception){
				logger.error("proRoleUpSendMsg sendProRoleChgMsg is Exception",exception);
			}
			logger.info("proRoleUpSendMsg sendMsg end.");
		}
	}


}
