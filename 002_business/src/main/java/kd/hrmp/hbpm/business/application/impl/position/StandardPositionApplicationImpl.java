/*
 * Creates "dark" positions for people from a standard position or a job, turns such positions on
 * or off in batches, and finds the standard positions that apply to an organization. The add and
 * validate entry points run the same chain: getInfoFromSourceMap parses each input map into a
 * PersonSourceEntity, validate marks failing entries and fills the instance fields orgMap,
 * standardPositionMap and toCreateDarkStdPosJobInfos, and saveDarkPos builds and saves positions
 * in one transaction. saveDarkPos depends on those fields, so validate must run first on the same
 * instance. Failed entries are never dropped; each keeps its own flag and message in the returned
 * data. Standard positions built from jobs can be persisted later on the shared thread pool.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.application.impl.workrole.DutyWorkRoleServiceApplicationImpl;
import kd.hrmp.hbpm.business.application.impl.workrole.ReportingRelationServiceApplicationImpl;
import kd.hrmp.hbpm.business.application.impl.workrole.WorkRoleServiceApplicationImpl;
import kd.hrmp.hbpm.business.application.position.IDarkPositionApplication;
import kd.hrmp.hbpm.business.application.position.IStandardPositionApplication;
import kd.hrmp.hbpm.business.application.workrole.IDutyWorkRoleServiceApplication;
import kd.hrmp.hbpm.business.application.workrole.IReportingRelationServiceApplication;
import kd.hrmp.hbpm.business.application.workrole.IWorkRoleServiceApplication;
import kd.hrmp.hbpm.business.domain.bo.common.MServiceBo;
import kd.hrmp.hbpm.business.domain.bo.standardposition.StandardPositionOrgBo;
import kd.hrmp.hbpm.business.domain.bo.standardposition.ValideStandardPositionAndOrgBo;
import kd.hrmp.hbpm.business.domain.mservice.HaosMServiceHelper;
import kd.hrmp.hbpm.business.domain.repository.position.MserviceQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.StandardPositionRepository;
import kd.hrmp.hbpm.business.domain.service.impl.position.PositionServiceImpl;
import kd.hrmp.hbpm.business.service.position.StandardPositionCommonService;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.business.utils.model.PersonSourceEntity;

/**
 * 标准岗位应用服务接口实现类
 * 
 */
public class StandardPositionApplicationImpl implements IStandardPositionApplication {
	/**
	 * Static, so every instance shares it. It runs the background standard-position builds started
	 * by darkstandarpositioncreate and by job-based saveDarkPos.
	 */
	private static ThreadPool threadPool = ThreadPools.newCachedThreadPool("DarkStandardPositionCreateThreadpool", 1,4);
	private static final Log logger = LogFactory.getLog(StandardPositionApplicationImpl.class);
	/**
	 * Key in the organization lookup result. queryOrg treats a non-empty value under it as a
	 * failed lookup.
	 */
	private static final String ORG_ERROR_MSG = "error";
	/**
	 * Entry collection of organization rows on a standard position. buildStandardPositionInfo
	 * matches organizations against it and leaves it out of the copies it returns.
	 */
	private static final String STANDARDPOSITION_ENTRY = "entryentity";
	private IReportingRelationServiceApplication reportingRelationServiceApplication = new ReportingRelationServiceApplicationImpl();
	/**
	 * Set by validate and keyed by the organization id as a String. buildDarkPositionInfo reads
	 * the "org" value from it for each new position.
	 */
	private Map<String,Map<String,Object>> orgMap; 
	/**
	 * Set by validate and keyed by standard position "id"; the first object wins when an id
	 * repeats. buildDarkPositionInfo copies name, type and job fields from it.
	 */
	private Map<Long,DynamicObject> standardPositionMap;
	/**
	 * Filled by dealHasDealPosition in non-init mode with the boids of existing positions that
	 * clash with a new entry. saveDarkPos passes them to disableRepeatDarkPos before it saves the
	 * new positions.
	 */
	private List<Long> toDisableDarkPos = Lists.newArrayListWithExpectedSize(8);
	/**
	 * Job-service result holding "data", "hisEvent", "bizEvent" and "event" arrays for jobs that
	 * have no standard position yet. getStandPosByType sets it, and job-based saveDarkPos later
	 * persists it off the request thread.
	 */
	private Map<String, DynamicObject[]> toCreateDarkStdPosJobInfos;

	@Override
	public Map<String, Object> addDarkPosition(List<Map<String, Object>> info) {
		logger.info(String.format("StandardPositionApplication2Impl addDarkPosition %s", info));
		List<PersonSourceEntity> sourceDatas = getInfoFromSourceMap(info,"standardposition",false);
		if (Objects.isNull(sourceDatas)) {
			String msg = ResManager.loadKDString("所有数据参数校验失败；","StandardPositionApplicationImpl_5","hrmp-hbpm-business");
			return buildSuccessResult(201, msg,PersonSourceEntity.toMap(sourceDatas));
		}

		List<PersonSourceEntity> successData = getSuccessData(sourceDatas);
		validate(successData,"standardposition");
		return saveDarkPos(sourceDatas,"standardposition",false);
	}


	@Override
	public Map<String, Object> disableDarkPosition(List<Map<String, Object>> info) {
		return batchEnAbleOrDisAblePosition("disable", info);
	}

	
	@Override
	public Map<String, Object> enableDarkPosition(List<Map<String, Object>> info) {
		return batchEnAbleOrDisAblePosition("enable", info);
	}
	
	@Override
	public Map<String, Object> addDarkPositionByJob(List<Map<String, Object>> info) {
		logger.info(String.format("StandardPositionApplication2Impl addDarkPositionByJob %s", info));
		List<PersonSourceEntity> sourceDatas = getInfoFromSourceMap(info,"job",false);
		if (Objects.isNull(sourceDatas)) {
			String msg = ResManager.loadKDString("所有数据参数校验失败；","StandardPositionApplicationImpl_5","hrmp-hbpm-business");
			return buildSuccessResult(201, msg,PersonSourceEntity.toMap(sourceDatas));
		}

		List<PersonSourceEntity> successData = getSuccessData(sourceDatas);
		validate(successData,"job");
		return saveDarkPos(sourceDatas,"job",false);
	}

	@Override
	public List<Map<String, Object>> queryStandardPositionByOrg(List<Long> orgIdList) {
		//查询组织相关岗位数据
		List<StandardPositionOrgBo> bos = queryStandardPositionBoByOrg(orgIdList);
		return StandardPositionOrgBo.toMap(bos);
	}

	@Override
	public List<Map<String, Object>> valideStandardPositionAndOrg(List<Map<String, Long>> list) {
		if (list != null && list.size() > 0) {
			//构造bo
			List<ValideStandardPositionAndOrgBo> bos = ValideStandardPositionAndOrgBo.buildBos(list);
			//校验数据，过滤能查询组织/岗位的数据
			ValideStandardPositionAndOrgBo.valideData(bos);
			//过滤能查询到的数据
			List<ValideStandardPositionAndOrgBo> valideBos = bos.stream().filter(MServiceBo::isSuccess).collect(Collectors.toList());
			if (valideBos.size() > 0) {
				//查询组织相关岗位数据
				List<Long> orgIds = valideBos.stream().map(ValideStandardPositionAndOrgBo::getOrgId).collect(Collectors.toList());
				List<StandardPositionOrgBo> orgBos = queryStandardPositionBoByOrg(orgIds);
				if (orgBos != null && orgBos.size() > 0) {
					// If an organization id repeats, the later bo is kept so each lookup returns a
					// single bo.
					Map<Long, StandardPositionOrgBo> infos = orgBos.stream().collect(Collectors.toMap(StandardPositionOrgBo::getOrgId, data -> data, (v1, v2) -> v2));
					for (ValideStandardPositionAndOrgBo valideBo : valideBos) {
						StandardPositionOrgBo standardPositionOrgBo = infos.get(valideBo.getOrgId());
						if (standardPositionOrgBo != null) {
							List<DynamicObject> standardPositions = standardPositionOrgBo.getStandardPositions();
							if (standardPositions != null && standardPositions.size() > 0) {
								// For example, if organization 5 resolves to standard positions
								// {11, 12}, the pair (5, 12) becomes valid. The pair (5, 13) is
								// not changed here.
								Set<Long> stadIds = standardPositions.stream().map(data -> data.getLong("id")).collect(Collectors.toSet());
								//设置校验结果
								if (stadIds.contains(valideBo.getStandardPositionId())) {
									valideBo.setValide(true);
								}
							}
						}
					}
				}
			}
			return ValideStandardPositionAndOrgBo.toMap(bos);
		}
		return null;

	}

	/**
	 * Removes positions and their duty roles by position id, then work roles and their reporting
	 * relations by work-role id. It runs inside the caller's transaction, so a later failure
	 * undoes all of it.
	 */
	private void deleteDarkPosition(List<Long> ids, List<Long> removeWorkRoleIds) {
		PositionServiceImpl positionService = new PositionServiceImpl();
		IWorkRoleServiceApplication workRoleApplication = new WorkRoleServiceApplicationImpl();
		IDutyWorkRoleServiceApplication dutyWorkRoleApplication = new DutyWorkRoleServiceApplicationImpl();
		IReportingRelationServiceApplication reportingRelationApplication = new ReportingRelationServiceApplicationImpl();
		
		positionService.batchDeleted(ids);
		dutyWorkRoleApplication.deleteDutyRoles(ids);
		workRoleApplication.deleteWorkRoles(removeWorkRoleIds);
		reportingRelationApplication.deleteAllReportingRelationByWorkRoles(removeWorkRoleIds);
	}
	
	/**
	 * Returns 201 at once when a parameter is bad. When nothing is left to change after sorting,
	 * returns 200 if at least one pending position was deleted and 201 otherwise. Returns 201 when
	 * the enable or disable call throws, and 200 after a successful commit.
	 */
	private Map<String, Object> batchEnAbleOrDisAblePosition(String enable, List<Map<String, Object>> info) {
		Map<String, Object> checkResult = checkAbleInfoParam(info);
		if (Objects.nonNull(checkResult)) {
			return checkResult;
		}
		
		List<Map<String, Object>> result = new ArrayList<>(info.size());
		// Starts as an empty array so the catch block can iterate it even when
		// dealDarkPositionData throws before assigning it.
		DynamicObject[] positions = new DynamicObject[0];
		// Pending positions are deleted inside dealDarkPositionData, which runs within this
		// transaction. If enabling or disabling then throws, those deletes are rolled back as
		// well: their entries and each remaining position are reported as failed.
		try (TXHandle required = TX.required()) {
			try {
				// Used only as a flag: the disable sort pushes a single TRUE when it deletes a
				// pending position. For example, if every entry is pending, all of them are
				// deleted, positions is empty, the stack is non-empty, and the code is 200.
				Stack<Boolean> stack = new Stack<Boolean>();
				positions = dealDarkPositionData(enable, info, result, stack);
				if (PositionUtils.isArrayEmpty(positions)) {
					int code = 200;
					if (stack.empty()) {
						code = 201;
					}
					return buildSuccessResult(code, "", result);
				}
				
				IDarkPositionApplication darkPositionApplication = new DarkPositionApplicationImpl();
				if ("enable".equals(enable)) {
					darkPositionApplication.enableDarkPosition(positions);
				} else if ("disable".equals(enable)) {
					darkPositionApplication.disableDarkPosition(positions);
				}
			} catch (Exception e) {
				required.markRollback();
				logger.info(e.getMessage());
				// Only entries currently marked true are flipped. Entries that had already failed
				// keep their own message.
				result.stream().filter(map -> Boolean.TRUE.equals(map.get("state"))).forEach(map -> {
					map.put("state", Boolean.FALSE);
					map.put("ErrMsg", e.getMessage());
				});
				Arrays.stream(positions).forEach(dy -> {
					result.add(buildResultMap(dy.getLong("id"), Boolean.FALSE, e.getMessage()));
				});
				return buildSuccessResult(201, "",result);
			}
		}
		// Reached only after the transaction block has closed without rollback. Each position that
		// was passed on is reported as successful, after the per-entry rows added during sorting.
		Arrays.stream(positions).forEach(dy -> {
			result.add(buildResultMap(dy.getLong("id"), Boolean.TRUE, ""));
		});
		return buildSuccessResult(200, "",result);
	}
	
	/**
	 * Ids are cast straight to Long, which checkAbleInfoParam has already checked. If none of the
	 * ids is found, each requested id is reported as nonexistent and the empty array is returned.
	 */
	private DynamicObject[] dealDarkPositionData(String enable, List<Map<String, Object>> info,
			List<Map<String, Object>> result, Stack<Boolean> stack) {
		List<Long> list = info.stream().map(
				map -> (Long) map.get("position")).collect(Collectors.toList());
		DynamicObject[] positions = PositionQueryRepository.getInstance().queryDarkPositionById(list);
		if (PositionUtils.isArrayEmpty(positions)) {
			list.forEach(id -> {
				result.add(buildResultMap(id, Boolean.FALSE, ResManager.loadKDString("该岗位ID不存在","StandardPositionApplicationImpl_0","hrmp-hbpm-business")));
			});
			return positions;
		}
		
		// Duplicate rows for one id keep the first, so each id maps to a single position.
		Map<Long, DynamicObject> positionMap = Arrays.stream(positions).collect(Collectors.toMap(
				dy -> dy.getLong("id"), dy -> dy , (v1, v2) -> v1));
		if (HRStringUtils.equals(enable, "enable")) {
			positions = sortPositionForEnAbleStatus(info, result, positionMap,stack);
		} else if (HRStringUtils.equals(enable, "disable")) {
			positions = sortPositionForDisAbleStatus(info, result, positionMap,stack);
		}
		return positions;
	}

	/**
	 * Walks the input in order. Missing ids fail. Status "10" rows are queued for deletion and
	 * reported as successful. Status "0" rows fail as already disabled. All other rows are
	 * returned for disabling. Queued deletions run in one batch after the loop.
	 */
	private DynamicObject[] sortPositionForDisAbleStatus(List<Map<String, Object>> info,
			List<Map<String, Object>> result, Map<Long, DynamicObject> positionMap, Stack<Boolean> stack) {
		List<DynamicObject> lists = new ArrayList<DynamicObject>(positionMap.size());
		
		List<Long> removeIds = new ArrayList<Long>(positionMap.size());
		List<Long> removeWorkRoleIds = new ArrayList<Long>(positionMap.size());
		
		info.forEach(map -> {
			Long id = (Long) map.get("position");
			DynamicObject dy = positionMap.get(id);
			if (HRObjectUtils.isEmpty(dy)) {
				result.add(buildResultMap(id, Boolean.FALSE,  ResManager.loadKDString("该岗位ID不存在","StandardPositionApplicationImpl_0","hrmp-hbpm-business")));
			} else {
				String enable = dy.getString("enable");
				if (HRStringUtils.equals(enable, "10")) {
					removeIds.add(id);
					removeWorkRoleIds.add(dy.getLong("workrole.id"));
					result.add(buildResultMap(id, Boolean.TRUE, ResManager.loadKDString("该岗位是待启用状态，已删除","StandardPositionApplicationImpl_4","hrmp-hbpm-business")));
					// Pushes only once, so the stack holds at most one element.
					if (stack.empty()) {
						stack.push(Boolean.TRUE);
					}
				} else if (HRStringUtils.equals(enable, "0")) {
					result.add(buildResultMap(id, Boolean.FALSE, ResManager.loadKDString("该岗位是已禁用状态","StandardPositionApplicationImpl_1","hrmp-hbpm-business")));
				} else {
					lists.add(dy);
				}
			}
		});
		
		if (removeIds.size() > 0) {
			deleteDarkPosition(removeIds, removeWorkRoleIds);
		}
		return lists.toArray(new DynamicObject[0]);
	}

	/**
	 * Only status "1" is rejected as already enabled. Rows with any other status, including "0"
	 * and "10", are returned for enabling.
	 */
	private DynamicObject[] sortPositionForEnAbleStatus(List<Map<String, Object>> info,
			List<Map<String, Object>> result, Map<Long, DynamicObject> positionMap,Stack<Boolean> stack) {
		List<DynamicObject> lists = new ArrayList<DynamicObject>(positionMap.size());
		info.forEach(map -> {
			Long id = (Long) map.get("position");
			DynamicObject dy = positionMap.get(id);
			if (HRObjectUtils.isEmpty(dy)) {
				result.add(buildResultMap(id, Boolean.FALSE,  ResManager.loadKDString("该岗位ID不存在","StandardPositionApplicationImpl_0","hrmp-hbpm-business")));
			} else {
				String enable = dy.getString("enable");
				if (HRStringUtils.equals(enable, "1")) {
					result.add(buildResultMap(id, Boolean.FALSE, ResManager.loadKDString("该岗位是已启用状态","StandardPositionApplicationImpl_3","hrmp-hbpm-business")));
				} else {
					lists.add(dy);
				}
			}
		});
		return lists.toArray(new DynamicObject[0]);
	}
	
	/**
	 * Returns null when every entry is valid. The first entry whose position is not a valid long
	 * rejects the whole batch with 201 and no data.
	 */
	private Map<String, Object> checkAbleInfoParam(List<Map<String, Object>> info) {
		int size;
		if (Objects.isNull(info) || (size = info.size()) == 0) {
			String msg = ResManager.loadKDString("参数不能为空；", "InitPositionApplicationImpl_3","hrmp-hbpm-business");
			return buildSuccessResult(201, msg, null);
		}
		for (int i = 0; i < size; i++) {
			Map<String, Object> map = info.get(i);
			Object positionId = map.get("position");
			if (!PositionUtils.checkLongValue(positionId)) {
				String msg = ResManager.loadKDString("岗位 参数错误；","StandardPositionApplicationImpl_14","hrmp-hbpm-business");
				return buildSuccessResult(201, msg, null);
			}
		}
		return null;
	}

	/**
	 * Order matters: duty roles are created from the positions, work roles from positions plus
	 * duty roles, then system reporting relations from the work roles. Each position gets its work
	 * role id, matched by "position.id", before the batch save. updateDarkPosition must run after
	 * the save because it re-reads the positions from the database.
	 */
	private void saveDarkPositionInfo(List<DynamicObject> positions) {
		DutyWorkRoleServiceApplicationImpl dutyWorkRoleServiceApplication = new DutyWorkRoleServiceApplicationImpl();
		List<DynamicObject> dutyWorkRoleList = dutyWorkRoleServiceApplication.createNewDutyRole(positions);
		
		WorkRoleServiceApplicationImpl workRoleServiceApplication = new WorkRoleServiceApplicationImpl();
		List<DynamicObject> newWorkRole = workRoleServiceApplication.createNewWorkRole(positions, dutyWorkRoleList);
		
		reportingRelationServiceApplication.createSysReportRel(newWorkRole);
		Map<Long, DynamicObject> workRoleMap = PositionUtils.listToMap(newWorkRole, "position.id");
		positions.forEach(dy -> {
			// A position with no matching work role would make this throw, and saveDarkPos would
			// then roll the whole transaction back.
			DynamicObject workRole = workRoleMap.get(dy.getLong("id"));
			dy.set("workrole", workRole.getLong("id"));
		});
		
		PositionServiceImpl positionService = new PositionServiceImpl();
		positionService.batchSave(positions.toArray(new DynamicObject[0]));
		updateDarkPosition(positions);
	}

	/**
	 * Re-reads the saved positions and looks up positions per admin organization. A dark position
	 * is changed only when its organization has exactly one such position: that position becomes
	 * its parent, and bsed becomes the later of the two. Organizations with no such position, or
	 * several, are skipped.
	 */
	private void updateDarkPosition(List<DynamicObject> positions) {
		List<Long> positionIds = positions.stream().map(pos -> pos.getLong("id"))
				.collect(Collectors.toList());
		DynamicObject[] positionFromDBs = PositionQueryRepository.getInstance().queryPositionsById(positionIds);
		List<Long> orgIds = Arrays.asList(positionFromDBs).stream()
				.map(pos -> pos.getLong("adminorg.id")).collect(Collectors.toList());

		Map<Long, List<DynamicObject>> orgUnderMainDutyPositionMap = new HashMap<>();
		DynamicObject[] orgUnderMainDutyPositions = PositionQueryRepository.getInstance().queryOrgPosition(orgIds);
		if (!PositionUtils.isArrayEmpty(orgUnderMainDutyPositions)) {
			orgUnderMainDutyPositionMap = Arrays.stream(orgUnderMainDutyPositions)
					.collect(Collectors.groupingBy(position -> position.getLong("adminorg.id")));
		}

		List<DynamicObject> result = new ArrayList<>(positionFromDBs.length);
		for (DynamicObject darkPosition : positionFromDBs) {
			List<DynamicObject> orgUnderMainDutyPositionList = orgUnderMainDutyPositionMap
					.get(darkPosition.getLong("adminorg.id"));
			if (CollectionUtils.isEmpty(orgUnderMainDutyPositionList) || orgUnderMainDutyPositionList.size() != 1) {
				continue;
			}
			Date originPositionBsed = orgUnderMainDutyPositionList.get(0).getDate("bsed");
			Date targetPositionBsed = darkPosition.getDate("bsed");
			// If the organization's position starts later than the dark position, the dark
			// position's bsed moves forward to that date; otherwise it keeps its own.
			Date besd = originPositionBsed.after(targetPositionBsed) ? originPositionBsed : targetPositionBsed;
			darkPosition.set("bsed", besd);
			darkPosition.set("parent", orgUnderMainDutyPositionList.get(0));
			result.add(darkPosition);
		}
		IDarkPositionApplication darkPositionApplication = new DarkPositionApplicationImpl();
		darkPositionApplication.updateDarkPosition(result);
	}
	
	/**
	 * Looks up organizations as of today. Any empty or error result becomes an empty map, so
	 * validate then fails every remaining entry with "organization not found".
	 */
	private Map<String, Map<String, Object>> queryOrg(List<Long> orgList) {
		Map<String, Map<String, Object>> orgMap = MserviceQueryRepository.getInstance().queryOrg(orgList, PositionUtils.formatDate(new Date()));

		if (CollectionUtils.isEmpty(orgMap)) {
			return Maps.newHashMapWithExpectedSize(8);
		}
		if (!CollectionUtils.isEmpty(orgMap.get(ORG_ERROR_MSG))) {
			return Maps.newHashMapWithExpectedSize(8);
		}
		return orgMap;
	}
	
	/**
	 * Runs dealHasDealPosition first, which may fail entries (init) or queue old positions to
	 * disable (otherwise). New position objects are built only for entries still successful
	 * afterwards. It depends on orgMap and standardPositionMap from validate.
	 */
	private List<DynamicObject> buildDarkPositionInfo(List<PersonSourceEntity> canDealSourceData,boolean isInit) {
		dealHasDealPosition(canDealSourceData, isInit);
		List<PersonSourceEntity> successData = getSuccessData(canDealSourceData);
	    if(ObjectUtils.isEmpty(successData)) {
	    	return Lists.newArrayListWithExpectedSize(8);
	    }

		int size = successData.size();
		PositionQueryRepository instance = PositionQueryRepository.getInstance();
		List<DynamicObject> emptyDys = instance.generateEmptyPositions(size);
		// Ids are generated up front so that number ("STP_" + id) and the record's position id
		// can refer to the new row before it is saved.
		long[] ids = ORM.create().genLongIds("hbpm_positionhr", size);
		for (int i = 0; i < size; i++) {
			PersonSourceEntity personSourceEntity = successData.get(i);
			Object effect = personSourceEntity.getEffect();
			Object bsled = personSourceEntity.getBsled();
			Object stId = personSourceEntity.getStandardposition();
			Object initbatch = personSourceEntity.getInitBatch();
			DynamicObject dy = emptyDys.get(i);

			// stId is the value dealStandardPositionSourceDatas wrote into the entry during
			// validate.
			DynamicObject stdPositionDy = standardPositionMap.get(stId);
			Object org = personSourceEntity.getOrg();
			Map<String, Object> orgEntiy = orgMap.get(String.valueOf(org));
			Long id = ids[i];
			dy.set("id", id);
			dy.set("name", stdPositionDy.getString("name"));
			dy.set("stposition", stId);
			dy.set("number", "STP_" + id);
			dy.set("parent", null);
			dy.set("adminorg", org);
			dy.set("org", orgEntiy.get("org"));
			dy.set("establishmentdate", effect);
			dy.set("positiontype", stdPositionDy.get("positiontype"));
			dy.set("positionclassify", stdPositionDy.get("positionclassify"));
			dy.set("createmode", "3");
			dy.set("issensitive", "0");
			dy.set("issyspreset", "0");
			dy.set("isleader", "2");
			dy.set("jobscm", stdPositionDy.get("jobscm"));
			dy.set("job", stdPositionDy.get("job"));
			dy.set("lowjoblevel", stdPositionDy.get("lowjoblevel"));
			dy.set("highjoblevel", stdPositionDy.get("highjoblevel"));
			dy.set("lowjobgrade", stdPositionDy.get("lowjobgrade"));
			dy.set("highjobgrade", stdPositionDy.get("highjobgrade"));
			dy.set("status", "C");
			dy.set("bsed", effect);
			Date formatDate = PositionUtils.formatDate((Date)effect);
			Date blsedFormateDate = PositionUtils.formatDate((Date)bsled);
			Date currentDate = PositionUtils.getCurrentDate();
			// If the effective date is after today, bsed is clamped to today and the position is
			// enabled. Otherwise it is disabled ("0") when bsled is already before today, and
			// enabled ("1") in all other cases.
			if(formatDate.after(currentDate)) {
				dy.set("bsed", currentDate);
				dy.set("enable", "1");
			} else {
				if(blsedFormateDate.before(currentDate)) {
					dy.set("enable", "0");
				} else {
					dy.set("enable", "1");
				}
			}
			
			dy.set("person", personSourceEntity.getUser());
			// Init mode writes "0", the other entry points "2".
			instance.setInitstatus(dy,isInit?"0":"2");
			dy.set("initbatch", initbatch);
			// Writes the new id back so saveDarkPos can match the entry to its saved position and
			// copy the work role.
			personSourceEntity.setPosition(id);
		}
		
		return emptyDys;
	}
	
	/**
	 * Returns null for a null or empty map. With notWriteData the built standard positions are
	 * returned unsaved. Otherwise versions are saved first, then the hisEvent, bizEvent and event
	 * arrays, each only when non-empty.
	 */
	private List<DynamicObject> buildAndSaveDarkStandardPositionInfo(long initBatch,Map<String, DynamicObject[]> jobInfos, boolean notWriteData) {
		if (ObjectUtils.isEmpty(jobInfos)) {
			return null;
		}
		DynamicObject[] datas = jobInfos.get("data");
		
		List<DynamicObject> standardPositionInfo = buildDarkStandardPositionInfo(initBatch,Arrays.asList(datas));
		
		if (notWriteData) {
			return standardPositionInfo;
		}
		if(standardPositionInfo != null && standardPositionInfo.size() > 0){
			StandardPositionCommonService.batchHisVersionFirstChange(standardPositionInfo.toArray(new DynamicObject[0]));
		}
		DynamicObject[] hisEvent_datas = jobInfos.get("hisEvent");
		if(!ObjectUtils.isEmpty(hisEvent_datas)){
			StandardPositionCommonService.buildAndSaveStandardPositionHisEventInfo(hisEvent_datas);
		}
		DynamicObject[] bizEvent_datas = jobInfos.get("bizEvent");
		if(!ObjectUtils.isEmpty(bizEvent_datas)){
			StandardPositionCommonService.buildAndSaveStandardPositionBizEventInfo(bizEvent_datas);
		}
		DynamicObject[] event_datas = jobInfos.get("event");
		if(!ObjectUtils.isEmpty(event_datas)){
			StandardPositionCommonService.buildAndSaveStandardPositionEventInfo(event_datas);
		}
		return standardPositionInfo;
	}


	/**
	 * Builds one new standard position per job, in the same order, copying job values and stamping
	 * the given initbatch; 0 is passed on the request paths.
	 */
	private List<DynamicObject> buildDarkStandardPositionInfo(long initBatch,List<DynamicObject> jobInfos) {
		int size = jobInfos.size();
		List<DynamicObject> emptyDys = StandardPositionRepository.getInstance().generateEmptyObject(size);
		for (int i = 0; i < size; i++) {
			DynamicObject job = jobInfos.get(i);
			DynamicObject std = emptyDys.get(i);
			StandardPositionCommonService.copyValueFromJobToStandardPosition(job, std);
			std.set("initbatch", initBatch);
		}
		return emptyDys;
	}
	
	/**
	 * Groups entries by standard position id or job id, depending on type, and matches each group
	 * against "id" or "job_id". Every entry in an unmatched group fails. Entries in a matched
	 * group have their standardposition replaced by that standard position's "boid".
	 */
	private void dealStandardPositionSourceDatas(List<PersonSourceEntity> sourceDatas,List<DynamicObject> standardPositions,String type) {
		if(ObjectUtils.isEmpty(sourceDatas)) {
			return;
		}

		String pkKey;
		Map<Long, List<PersonSourceEntity>> map;
		if(HRStringUtils.equals(type,"standardposition")) {
			pkKey="id";
			map = sourceDatas.stream().collect(Collectors.groupingBy(PersonSourceEntity::getStandardposition));
		} else {
			pkKey = "job_id";
			map = sourceDatas.stream().collect(Collectors.groupingBy(PersonSourceEntity::getJob));
		}
		
		// Duplicate keys keep the later standard position.
		Map<Long, DynamicObject> standardpositionmap = standardPositions.stream()
				.collect(Collectors.toMap(standardPosition -> standardPosition.getLong(pkKey), standardPosition -> standardPosition, (v1, v2) -> v2));
	
		for(Map.Entry<Long, List<PersonSourceEntity>> entry:map.entrySet()) {
			List<PersonSourceEntity> datas = entry.getValue();
			if(ObjectUtils.isEmpty(datas)) {
				continue;
			}
			
			DynamicObject standardPosition = standardpositionmap.get(entry.getKey());
			if(ObjectUtils.isEmpty(standardPosition)) {
				for(PersonSourceEntity data:datas) {
					data.setSuccess(false);
					String msg = ResManager.loadKDString("未获取到 职位/标准岗位 数据；","StandardPositionApplicationImpl_16","hrmp-hbpm-business");
					data.setErrorMsg(msg);
				}
			}
			else {
				for(PersonSourceEntity data:datas) {
					data.setStandardposition(standardPosition.getLong("boid"));
				}
			}
		}
	}
	
	/**
	 * Fails an entry whose effective date is earlier than its standard position's firstbsed.
	 * Entries with no matching standard position are left as they are.
	 */
	private void valideDateByStandardPosition(List<PersonSourceEntity> sourceDatas,List<DynamicObject> standardPositions) {
		if(ObjectUtils.isEmpty(sourceDatas) || ObjectUtils.isEmpty(standardPositions)) {
			return;
		}
		
		Map<Long, DynamicObject> map = standardPositions.stream()
				.collect(Collectors.toMap(standardPosition -> standardPosition.getLong("id"), standardPosition -> standardPosition, (v1, v2) -> v2));
		for(PersonSourceEntity source:sourceDatas) {
			Long stdId = source.getStandardposition();
			DynamicObject standardDyn = map.get(stdId);
			if(!ObjectUtils.isEmpty(standardDyn)) {
				Date firstbsed = standardDyn.getDate("firstbsed");
				Date bsed_source = source.getEffect();

				if(bsed_source.before(firstbsed)) {
					source.setSuccess(false);
					String msg = ResManager.loadKDString("生效日期不能早于 职位/标准岗位 最早生效日期；","StandardPositionApplicationImpl_18","hrmp-hbpm-business");
					source.setErrorMsg(msg);
				}
			}
		}
	}
	
	/**
	 * Returns null only for null or empty input. Otherwise there is one entity per input map, in
	 * order. All problems in a row are joined into one message. Only rows that pass every check
	 * get their fields copied; failed rows carry just the flag and the message.
	 */
	private List<PersonSourceEntity> getInfoFromSourceMap(List<Map<String, Object>> info,String type,boolean isInit) {
		int size;
		if (Objects.isNull(info) || (size = info.size()) == 0) {
			return null;
		}
		
		List<PersonSourceEntity> sourceDatas = new ArrayList<PersonSourceEntity>(size);
		for (int i = 0; i < size; i++) {
			PersonSourceEntity personSourceEntity = new PersonSourceEntity();
			Map<String, Object> map = info.get(i);
			
			Object orgId = map.get("org");
			Object jobId = map.get("job");
			Object standardposition = map.get("standardposition");
			Object userId = map.get("user");
			Object effect = map.get("effect");
			Object bsled = map.get("bsled");
			// Any numeric initbatch is taken. When absent or not numeric it is 0, which init mode
			// rejects.
			Object batch = map.get("initbatch");
			// Returns an entity per input map, so the caller can count results one-for-one against
			// the input.
			long initBatch = batch instanceof Number ? ((Number) batch).longValue() : 0L;

			StringBuilder errorMsg = new StringBuilder();
			boolean isSuccess = true;
			if (effect == null) {
				// A missing effective date defaults to today, and a missing end date to the fixed
				// far-future value in the next step.
				effect = PositionUtils.formatDate(new Date());
			}

			if(bsled == null) {
				bsled = PositionUtils.formatDate("2999-12-31");
			}
			if (!(PositionUtils.checkLongValue(orgId) && PositionUtils.checkLongValue(userId))) {
				errorMsg.append(ResManager.loadKDString("组织 或 人员 参数错误；","StandardPositionApplicationImpl_6","hrmp-hbpm-business"));
				isSuccess = false;
			}
			// Job mode requires a job id; any other type requires a standard position id. The
			// other id is not checked.
			if (HRStringUtils.isNotEmpty(type) && HRStringUtils.equals(type, "job")) {
				if(!PositionUtils.checkLongValue(jobId)) {
					errorMsg.append(ResManager.loadKDString("职位 参数错误；","StandardPositionApplicationImpl_7","hrmp-hbpm-business"));
					isSuccess = false;
				}
			}
			else {
				if(!PositionUtils.checkLongValue(standardposition)) {
					errorMsg.append(ResManager.loadKDString("标准岗位 参数错误；","StandardPositionApplicationImpl_8","hrmp-hbpm-business"));
					isSuccess = false;
				}
			}

			if(isInit) {
				if (initBatch == 0) {
					errorMsg.append(ResManager.loadKDString("初始化批次号 参数错误；","StandardPositionApplicationImpl_9","hrmp-hbpm-business"));
					isSuccess = false;
				}
			}
			if (!(PositionUtils.checkDateValue(effect) && PositionUtils.checkDateValue(bsled))) {
				errorMsg.append(ResManager.loadKDString("生效日期 或 失效日期 参数错误；","StandardPositionApplicationImpl_10","hrmp-hbpm-business"));
				isSuccess = false;
			} else {
				Date effectFormatDate = PositionUtils.formatDate((Date) effect);
				Date bsledFormatDate = PositionUtils.formatDate((Date) bsled);
				// Dates are compared after formatDate, so an effective date on the same day as the
				// end date still passes.
				if (effectFormatDate.after(bsledFormatDate)) {
					errorMsg.append(ResManager.loadKDString("生效日期不能晚于失效日期；","StandardPositionApplicationImpl_11","hrmp-hbpm-business"));
					isSuccess = false;
				}
			}

			if (!isSuccess) {
				personSourceEntity.setErrorMsg(errorMsg.toString());
			} else {
				personSourceEntity.setOrg((Long) orgId);
				personSourceEntity.setJob((Long) jobId);
				personSourceEntity.setUser((Long) userId);
				personSourceEntity.setEffect((Date) effect);
				personSourceEntity.setStandardposition((Long) standardposition);
				personSourceEntity.setBsled((Date) bsled);
				personSourceEntity.setInitBatch(initBatch);
			}
			personSourceEntity.setSuccess(isSuccess);
			sourceDatas.add(personSourceEntity);
	
		}
		return sourceDatas;
	}
	
	
	/**
	 * Groups entries by the key from getKey. Within a group of two or more, if more than one entry
	 * ends today or later, all of those entries fail. For example, three rows for one person where
	 * two end in the future and one has ended: the two fail and the ended one stays.
	 */
	private void validePositionBsledDate(List<PersonSourceEntity> sourceDatas,Function<PersonSourceEntity,String> getKey) {
		if(ObjectUtils.isEmpty(sourceDatas)) {
			return;
		}
		Map<String, List<PersonSourceEntity>> sourceMap = sourceDatas.stream()
				.collect(Collectors.groupingBy(data1 -> getKey.apply(data1)));
		Date currentDate = PositionUtils.formatDate(new Date());
		for(Map.Entry<String, List<PersonSourceEntity>> entry:sourceMap.entrySet()) {
			List<PersonSourceEntity> datas = entry.getValue();
			if(ObjectUtils.isEmpty(sourceDatas) || datas.size() <= 1) {
				continue;
			}
			
			int index = 0;
			for(PersonSourceEntity data:datas) {
				Date blsed_source = data.getBsled();
				if(!blsed_source.before(currentDate)) {
					index ++;
				}
				// Stops counting once a second active entry is found, since that is enough to fail
				// the group.
				if(index > 1) {
					break;
				}
			}
			if(index > 1) {
				for(PersonSourceEntity data:datas) {
					Date blsed_source = data.getBsled();
					if(!blsed_source.before(currentDate)) {
						data.setSuccess(false);
						data.setErrorMsg(ResManager.loadKDString("一个人员在同一个部门同一个职位下只能有一条生效的数据；","StandardPositionApplicationImpl_12","hrmp-hbpm-business"));
					}
				}
			}
		}
	}
	
	/**
	 * Looks up existing positions by the org, user and standard-position lists, then matches them
	 * per entry on a key joining organization, standard position and person. Entries whose end
	 * date is already past are skipped. Otherwise init mode fails the entry, and the other modes
	 * queue the matched boids for disabling.
	 */
	private void dealHasDealPosition(List<PersonSourceEntity> info,boolean isInit) {
		int size = info.size();
		List<Long> orgIds = new ArrayList<Long>(size);
		List<Long> userIds = new ArrayList<Long>(size);
		List<Long> standardIds = new ArrayList<Long>(size);
		info.forEach(value -> {
			orgIds.add(value.getOrg());
			userIds.add(value.getUser());
			standardIds.add(value.getStandardposition());
		});	
		
		DynamicObject[] hasDealDarkPositions = PositionQueryRepository.getInstance()
				.queryPositionByOrgAndUserAndStandardIds(orgIds,userIds,standardIds);
		if(ObjectUtils.isEmpty(hasDealDarkPositions)) {
			return ;
		}
		
		Map<String, List<DynamicObject>> hasDealDarkPositionMap = Arrays.stream(hasDealDarkPositions)
				.collect(Collectors.groupingBy(pos ->  pos.getString("adminorg.id") + pos.getString("stposition.id") + pos.getString("person")));
			
		for(PersonSourceEntity personInfo:info) {
			// Must be built in the same order as the grouping key above (organization, standard
			// position, person), or no entry will match.
			String positionKey = String.valueOf(personInfo.getOrg()) + String.valueOf(personInfo.getStandardposition()) + String.valueOf(personInfo.getUser());
			List<DynamicObject> posList = hasDealDarkPositionMap.get(positionKey);
			if(CollectionUtils.isEmpty(posList)) {
				continue;
			}
			
			Date personBsled = personInfo.getBsled();
			if(personBsled.before(PositionUtils.formatDate(new Date()))){
				continue;
			}
	
			if(isInit){
				String msg = ResManager.loadKDString("该人员在该部门、职位/标岗 下已有生效中的数据；","StandardPositionApplicationImpl_13","hrmp-hbpm-business");
				personInfo.setErrorMsg(msg);
				personInfo.setSuccess(false);
			}
			else {
				toDisableDarkPos.addAll(posList.stream().map(pos -> pos.getLong("boid")).collect(Collectors.toList()));
			}
		}
	}


	/**
	 * Returns null for null or empty input. Parent chains are resolved first so one query can
	 * fetch standard positions for every organization and all its ancestors together.
	 */
	private List<StandardPositionOrgBo> queryStandardPositionBoByOrg(List<Long> orgIdList) {
		if (orgIdList != null && orgIdList.size() > 0) {
			List<StandardPositionOrgBo> bos = StandardPositionOrgBo.buildBos(orgIdList);
			//查询并设置上级组织
			queryAndSetParentOrg(bos);
			//查询组织相关岗位数据
			List<Long> allSearchOrgIds = new ArrayList<>(16);
			bos.stream().forEach(data -> {
				allSearchOrgIds.add(data.getOrgId());
				List<Long> parentOrgs = data.getParentOrg();
				if (parentOrgs != null && parentOrgs.size() > 0) {
					allSearchOrgIds.addAll(parentOrgs);
				}
			});
			DynamicObject[] allStandardPositions = StandardPositionRepository.getInstance().queryStdPositionByOrg(allSearchOrgIds);
			//设置数据
			buildStandardPositionInfo(bos, allStandardPositions);
			return bos;
		}
		return null;
	}

	private void queryAndSetParentOrg(List<StandardPositionOrgBo> bos) {
		//查询组织上级组织关系
		List<Long> orgIds = bos.stream().map(StandardPositionOrgBo::getOrgId).collect(Collectors.toList());
		// Looks up parent relations as of now for the collaboration type the bo class defines.
		List<Map<String, Object>> orgs = HaosMServiceHelper.haosBatchGetSupOrgTeamInfo(orgIds, new Date(), StandardPositionOrgBo.ORGCOOPTYPE);
		if (orgs != null && orgs.size() > 0) {
			// Builds a map from child to parent; if a child repeats, the later parent wins.
			Map<Long, Long> orgAndParentOrgMap = orgs.stream().collect(Collectors.toMap(data -> (Long) data.get("orgTeamId"), data -> (Long) data.get("coopOrgTeamId"), (v1, v2) -> v2));
			for (StandardPositionOrgBo bo : bos) {
				setParentOrg(bo, bo.getOrgId(), orgAndParentOrgMap);
			}
		}
	}

	/**
	 * Climbs the child-to-parent map and appends each ancestor in order. For example, with {3→2,
	 * 2→1}, organization 3 gets parents [2, 1]. It stops at a missing, null or non-positive
	 * parent.
	 */
	private void setParentOrg(StandardPositionOrgBo bo, Long orgId, Map<Long, Long> datasource) {
		if (datasource == null || datasource.size() <= 0 || orgId == null || orgId <= 0 ) {
			return;
		}
		Long parentOrg = datasource.get(orgId);
		if (parentOrg != null && parentOrg > 0) {
			List<Long> parentOrgs = Optional.ofNullable(bo.getParentOrg()).orElseGet(() -> new ArrayList<>());
			parentOrgs.add(parentOrg);
			bo.setParentOrg(parentOrgs);
			setParentOrg(bo, parentOrg, datasource);
		}
	}

	/**
	 * A standard position applies to a bo when one of its entry rows lists the bo's organization,
	 * or when a row with iscontainsu set lists one of the bo's ancestors. For example, a row for
	 * org 1 with iscontainsu applies to org 3 whose parents are [2, 1]. Positions with no entry
	 * rows are ignored.
	 */
	private void buildStandardPositionInfo(List<StandardPositionOrgBo> bos, DynamicObject[] allStandardPositions) {
		if (allStandardPositions != null && allStandardPositions.length > 0) {
			Set<String> ignoreKeys = Stream.of(STANDARDPOSITION_ENTRY).collect(Collectors.toSet());
			for (DynamicObject dy : allStandardPositions) {
				DynamicObjectCollection orgs = dy.getDynamicObjectCollection(StandardPositionApplicationImpl.STANDARDPOSITION_ENTRY);
				if (orgs != null && orgs.size() > 0) {
					Set<Long> supportOrgId = orgs.stream().map(data -> data.getLong("adminorg.id")).collect(Collectors.toSet());
					Set<Long> supportContainSubOrgId = orgs.stream().filter(data -> data.getBoolean("iscontainsu")).map(data -> data.getLong("adminorg.id")).collect(Collectors.toSet());
					for (StandardPositionOrgBo bo : bos) {
						boolean exist = false;
						//判断当前岗位数据中是否包含对当前组织的权限
						if (supportOrgId.contains(bo.getOrgId())) {
							exist = true;
						} else if (supportContainSubOrgId.size() > 0){
							List<Long> parentOrg = bo.getParentOrg();
							if (parentOrg != null && parentOrg.size() > 0) {
								for (Long parentid : parentOrg) {
									if (supportContainSubOrgId.contains(parentid)) {
										exist = true;
										break;
									}
								}
							}
						}
						if (exist) {
							//将包含该组织的岗位加入
							List<DynamicObject> standardPositions = Optional.ofNullable(bo.getStandardPositions()).orElseGet(() -> new ArrayList<>());
							// Each bo gets its own copy without the entry collection, and the id
							// is set explicitly on the copy.
							DynamicObject newObject = new DynamicObject(dy.getDataEntityType());
							HRDynamicObjectUtils.copy(dy, newObject, ignoreKeys);
							newObject.set("id",dy.get("id"));
							standardPositions.add(newObject);
							bo.setStandardPositions(standardPositions);
							bo.setExist(true);
						}
					}
				}
			}
		}
	}

	@Override
	public Map<String, Object> initAddDarkPosition(List<Map<String, Object>> info) {
		logger.info(String.format("Init StandardPositionApplication2Impl addDarkPosition %s", info));
		List<PersonSourceEntity> sourceDatas = getInfoFromSourceMap(info,"standardposition",true);
		if (Objects.isNull(sourceDatas)) {
			String msg = ResManager.loadKDString("所有数据参数校验失败；","StandardPositionApplicationImpl_5","hrmp-hbpm-business");
			return buildSuccessResult(201, msg,PersonSourceEntity.toMap(sourceDatas));
		}

		List<PersonSourceEntity> successData = getSuccessData(sourceDatas);
		validate(successData,"standardposition");
		return saveDarkPos(sourceDatas,"standardposition",true);
	}

	@Override
	public Map<String, Object> initAddDarkPositionByJob(List<Map<String, Object>> info) {
		logger.info(String.format("init StandardPositionApplication2Impl addDarkPositionByJob %s", info));
		List<PersonSourceEntity> sourceDatas = getInfoFromSourceMap(info,"job",true);
		if (Objects.isNull(sourceDatas)) {
			String msg = ResManager.loadKDString("所有数据参数校验失败；","StandardPositionApplicationImpl_5","hrmp-hbpm-business");
			return buildSuccessResult(201, msg,PersonSourceEntity.toMap(sourceDatas));
		}

		List<PersonSourceEntity> successData = getSuccessData(sourceDatas);
		validate(successData,"job");
		return saveDarkPos(sourceDatas,"job",true);
	}
	
	/**
	 * Builds the response envelope of code, ErrMsg and data, used for failure codes as well as
	 * 200.
	 */
	private Map<String, Object> buildSuccessResult(int code, String ErrMsg, Object data) {
		Map<String, Object> result = new HashMap<>();
		result.put("code", code);
		result.put("ErrMsg", ErrMsg);
		result.put("data", data);
		return result;
	}
	
	/**
	 * Builds the per-position row used by enable and disable results.
	 */
	private Map<String, Object> buildResultMap(Long id, Boolean success, String msg) {
		Map<String, Object> result = new HashMap<>();
		result.put("position", id);
		result.put("state", success);
		result.put("ErrMsg", msg);
		return result;
	}

	/**
	 * Finds the distinct standard position ids in current-version positions of the given batch
	 * whose job id is non-zero and equal to that id. Ids that already have standard positions are
	 * dropped. The rest are fetched from the job service in chunks of 1000 and saved with this
	 * initbatch. Each chunk is written by its own call; no transaction is opened here.
	 */
	public  void buildAndSaveDarkStandPos(long initBatch) {
		logger.info("dark_stpos_create start {}", initBatch);
		long startTime = System.currentTimeMillis();
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("hbpm_positionhr");
		String dbRouteKey = dataEntityType.getDBRouteKey();

		String table = dataEntityType.getAlias();
		List<Object> paramList = new ArrayList<>(1);
		paramList.add(initBatch);

		List<Long> jobIds = new ArrayList<Long>();
		// "group by fstandardposid" makes each id appear once.
		String sql = "SELECT fstandardposid from "+ table +" WHERE finitbatch = ? and fiscurrentversion = '1' and " +
				"  fjobid != 0 " +
				"and fstandardposid != 0 " +
				"and fjobid = fstandardposid " +
				" group by fstandardposid ";
		try (DataSet rs = HRDBUtil.queryDataSet("HbpmPositionQuery_getDarkStdposId",
				new DBRoute(dbRouteKey), sql, paramList.toArray(new Object[]{paramList.size()}))) {
			rs.forEach(data -> {
				jobIds.add(data.getLong("fstandardposid"));
			});
		}
		DynamicObject[] stdPositions = StandardPositionRepository.getInstance().queryAllDarkStandardIdsPositionByJobIds(jobIds);
		//移除已生成标准岗位的职位
		if (!ObjectUtils.isEmpty(stdPositions)) {
			Set<Long> hasStandardJobIds = Arrays.stream(stdPositions).map(data -> data.getLong("id")).collect(Collectors.toSet());
			// Because the query requires fjobid = fstandardposid, removing existing standard
			// position ids removes the same job ids.
			jobIds.removeAll(hasStandardJobIds);
		}
		long time2 = System.currentTimeMillis();
		logger.info("dark_stpos_create query, dark_stpos size {} ,initbatch:{}, cost time {} ms", jobIds.size(), initBatch, (time2 - startTime));

		// The job service is called once per chunk of up to 1000 ids, so 2500 ids make three
		// calls.
		List<List<Long>> jobIdListGroup = Lists.partition(jobIds, 1000);
		for(List<Long> jobIdList : jobIdListGroup) {
			Map<String, DynamicObject[]> jobInfos = (Map<String, DynamicObject[]>) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMService", "getJobAndEvevtInfoByBoIds", new Object[]{jobIdList});
			logger.info(String.format("refresh_init_StandardPositionApplication2Impl addDarkPositionByJob get jobInfos %s", jobInfos));
			buildAndSaveDarkStandardPositionInfo(initBatch, jobInfos, false);
		}
		logger.info("dark_stpos_create invoke_jobmservice, initbatch:{},cost time {} ms", initBatch, (System.currentTimeMillis() - time2));
		logger.info("dark_stpos_create end, initbatch:{}, total_cost time {} ms", initBatch, (System.currentTimeMillis() - startTime));
	}


	/**
	 * Returns right away; the build runs on the shared pool, and its errors do not reach the
	 * caller.
	 */
	public  void darkstandarpositioncreate(long initBatch){
		logger.info("dark_stpos_create start_thread {}", initBatch);
		threadPool.execute(() ->{
			buildAndSaveDarkStandPos(initBatch);
		});
	}
	
	
	@Override
	public Map<String, Object> validateAddDarkPosition(List<Map<String, Object>> info) {
		logger.info(String.format("validte_StandardPositionApplication2Impl addDarkPosition %s", info));
		List<PersonSourceEntity> sourceDatas = getInfoFromSourceMap(info,"standardposition",false);
		if (Objects.isNull(sourceDatas)) {
			return buildSuccessResult(201, "all Input parameter information is error.",PersonSourceEntity.toMap(sourceDatas));
		}

		validate(getSuccessData(sourceDatas),"standardposition");
		return buildSuccessResult(200, "",PersonSourceEntity.toMap(sourceDatas));
	}
	
	@Override
	public Map<String, Object> validateAddDarkPositionByJob(List<Map<String, Object>> info) {
		logger.info(String.format("validate_StandardPositionApplication2Impl addDarkPositionByJob %s", info));
		List<PersonSourceEntity> sourceDatas = getInfoFromSourceMap(info,"job",false);
		if (Objects.isNull(sourceDatas)) {
			return buildSuccessResult(201, "all Input parameter information is error.",PersonSourceEntity.toMap(sourceDatas));
		}

		validate(getSuccessData(sourceDatas),"job");
		return buildSuccessResult(200, "",PersonSourceEntity.toMap(sourceDatas));
	}
	
	/**
	 * Order: the duplicate-active check, resolving standard positions, replacing ids with boids,
	 * the firstbsed date check, then loading orgMap and standardPositionMap for the remaining
	 * entries. An entry fails if either its standard position or its organization is missing. The
	 * two maps are left on the instance for saveDarkPos.
	 */
	private void validate(List<PersonSourceEntity> sourceDatas,String type) {
		// The key joins organization, standard position or job, and user, so the check applies per
		// person, organization and post.
		validePositionBsledDate(sourceDatas,data -> String.valueOf(data.getOrg()) + (HRStringUtils.equals(type,"standardposition")
				?data.getStandardposition():data.getJob()) + data.getUser());
		List<PersonSourceEntity> successData = getSuccessData(sourceDatas);
		if (ObjectUtils.isEmpty(successData)) {
			return ;
		}

		List<DynamicObject> standPosList = getStandPosByType(successData, type);
		dealStandardPositionSourceDatas(successData,standPosList,type);
		valideDateByStandardPosition(successData,standPosList);
		
		List<PersonSourceEntity> successDataAfterValidate = getSuccessData(successData);
		if(ObjectUtils.isEmpty(successDataAfterValidate)) {
			return ;
		}
		List<Long> orgIds = successDataAfterValidate.stream().map(PersonSourceEntity::getOrg)
				.collect(Collectors.toList());
		orgMap = queryOrg(orgIds);
		standardPositionMap = standPosList.stream()
				.collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (oldValue, newValue) -> oldValue));
		
		for (PersonSourceEntity personSourceEntity : successDataAfterValidate) {
			Object stId = personSourceEntity.getStandardposition();
			DynamicObject stdPositionDy = standardPositionMap.get(stId);
			if (HRObjectUtils.isEmpty(stdPositionDy)) {
				personSourceEntity.setSuccess(false);
				String msg = ResManager.loadKDString("未获取到 职位/标准岗位 数据；","StandardPositionApplicationImpl_16","hrmp-hbpm-business");
				personSourceEntity.setErrorMsg(msg);
			}

			Object org = personSourceEntity.getOrg();
			Map<String, Object> orgEntiy = orgMap.get(String.valueOf(org));
			if (CollectionUtils.isEmpty(orgEntiy)) {
				personSourceEntity.setSuccess(false);
				String msg = ResManager.loadKDString("未获取到 组织 数据；","StandardPositionApplicationImpl_17","hrmp-hbpm-business");
				personSourceEntity.setErrorMsg(msg);
			}
		}
	}
	
	/**
	 * Standard-position mode queries by id. Job mode queries existing dark standard positions by
	 * job id, fetches the jobs still without one from the job service, and builds them unsaved
	 * with initbatch 0.
	 */
	private List<DynamicObject> getStandPosByType(List<PersonSourceEntity> canDealSourceData,String type) {
		if(HRStringUtils.equals(type,"standardposition")) {
			List<Long> ids = canDealSourceData.stream().map(PersonSourceEntity::getStandardposition).collect(Collectors.toList());
			DynamicObject[] stDys = StandardPositionRepository.getInstance().queryAllHasInitStandardPosition(ids);
			return Arrays.asList(stDys);
		} 
		
		List<Long> jobIds = canDealSourceData.stream().map(PersonSourceEntity::getJob).collect(Collectors.toList());
		DynamicObject[] stdPositions = StandardPositionRepository.getInstance().queryAllDarkStandardPositionByJobIds(jobIds);
		List<DynamicObject> allStandardPosition = new ArrayList<>();
		if (!ObjectUtils.isEmpty(stdPositions)) {
			Set<Long> hasStandardJobIds = Arrays.stream(stdPositions).map(data -> data.getLong("job.id")).collect(Collectors.toSet());
			jobIds.removeAll(hasStandardJobIds);
			allStandardPosition = Arrays.asList(stdPositions);
			// Copied into an ArrayList because Arrays.asList returns a fixed-size list, and addAll
			// below would otherwise throw.
			allStandardPosition = new ArrayList<>(allStandardPosition);
		}
		logger.info(String.format("StandardPositionApplication2Impl addDarkPositionByJob get jobids  %s", jobIds));
		if (!ObjectUtils.isEmpty(jobIds)) {
			toCreateDarkStdPosJobInfos = (Map<String, DynamicObject[]>) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMService", "getJobAndEvevtInfoByBoIds", new Object[]{jobIds});
			logger.info(String.format("StandardPositionApplication2Impl addDarkPositionByJob get jobInfos %s", toCreateDarkStdPosJobInfos));
		}
		if (!ObjectUtils.isEmpty(toCreateDarkStdPosJobInfos)){
			List<DynamicObject> newStandardPositions = buildAndSaveDarkStandardPositionInfo(0L, toCreateDarkStdPosJobInfos, true);
			if (!ObjectUtils.isEmpty(newStandardPositions)) {
				allStandardPosition.addAll(newStandardPositions);
			}
		}
		return allStandardPosition;
	}
	
	/**
	 * With no successful entry, returns 200 and the per-entry results without opening a
	 * transaction. Otherwise building, disabling repeats and saving share one transaction. Any
	 * exception rolls it all back and returns 201 with the message and no data.
	 */
	private Map<String, Object> saveDarkPos(List<PersonSourceEntity> sourceDatas,String type,boolean isInit) {
		List<PersonSourceEntity> successDataAfterValidate = getSuccessData(sourceDatas);
		if (ObjectUtils.isEmpty(successDataAfterValidate)) {
			return buildSuccessResult(200, "",PersonSourceEntity.toMap(sourceDatas));
		}
		
		try (TXHandle required = TX.required()) {
			try {
				List<DynamicObject> positions = buildDarkPositionInfo(successDataAfterValidate,isInit);
				// Empty when dealHasDealPosition has failed every entry; then nothing is saved and
				// the result is still 200.
				if(!ObjectUtils.isEmpty(positions)) {
					if(!isInit) {
						// Runs before the new positions are saved, inside the same transaction, so
						// a failed save also undoes these disables.
						new DarkPositionApplicationImpl().disableRepeatDarkPos(toDisableDarkPos);
					}
					saveDarkPositionInfo(positions);
					Map<Long, DynamicObject> posMap = positions.stream().collect(Collectors.toMap(
							position -> position.getLong("id"), pos -> pos));
					successDataAfterValidate.forEach(data -> {
						Long id = data.getPosition();
						DynamicObject position = posMap.get(id);
						if (Objects.isNull(position)) {
							return;
						}
						// "workrole" was set to the plain id in saveDarkPositionInfo, so it is
						// read back as a long.
						data.setWorkrole(position.getLong("workrole"));
					});
				}
			} catch (Exception e) {
				required.markRollback();
				logger.error(e);
				return buildSuccessResult(201, e.getMessage(),null);
			}
		}
		if(HRStringUtils.equals(type,"job") && !isInit) {
			// Scheduled after the transaction block has closed, so the job-built standard
			// positions are written outside it. A failure there does not change the 200 returned
			// below.
			threadPool.execute(()->{
				buildAndSaveDarkStandPos(toCreateDarkStdPosJobInfos);
			});
		}
		
		return buildSuccessResult(200, "",PersonSourceEntity.toMap(sourceDatas));
	}
	
	/**
	 * Returns a new list that holds the same entity objects, so flags set on them also show in the
	 * full list passed to toMap.
	 */
	private List<PersonSourceEntity> getSuccessData(List<PersonSourceEntity> sourceDatas) {
		return sourceDatas.stream().filter(PersonSourceEntity::isSuccess).collect(Collectors.toList());
	}
	
	
	/**
	 * A null or empty map makes the call return at once without saving anything.
	 */
	private void buildAndSaveDarkStandPos(Map<String, DynamicObject[]> toCreateDarkStdPosJobInfos) {
		buildAndSaveDarkStandardPositionInfo(0L, toCreateDarkStdPosJobInfos, false);
	}

}
