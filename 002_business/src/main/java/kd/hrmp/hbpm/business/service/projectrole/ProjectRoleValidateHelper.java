/*
 * Validates project role data before it is saved. Methods that return a list give result keys (the
 * constants) that the validator turns into prompts, and an empty list means the check passed.
 * Collaboration checks work in pairs: a check method gathers the offending collaboration role
 * names into one comma-joined string, or null when there are none, and the matching method formats
 * that string into a localized message. Some checks read stored data through the project role,
 * work role and reporting relation repositories. addCoopRelErrInfo returns nothing and instead
 * fills the lists and map the caller passes in.
 */
package kd.hrmp.hbpm.business.service.projectrole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.repository.position.ProjectRoleQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.ReportingrelationQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.WorkRoleQueryRepository;
import kd.hrmp.hbpm.business.utils.PRJRoleUtils;
import kd.hrmp.hbpm.business.utils.WorkRoleNewHisUtils;
import kd.hrmp.hbpm.common.constants.ProjectRoleConstants;

/**
 * Description：项目角色校验工具。列表结果为校验结果的key（由校验器转换为提示信息），字符串结果为完整提示信息或null
 */
public class ProjectRoleValidateHelper implements ProjectRoleConstants {

    /** 名称中不允许出现的分隔符 */
    private static final String SPECIAL_SYMBOL_CHARS = "!_/\\";

    /** 校验名称的合法性：任一语言的名称含有特殊分隔符 */
    public static List<String> checkNameValidity(OrmLocaleValue name) {
        // Capacity 1 because this check can add at most one key.
        List<String> result = new ArrayList<>(1);
        // A null name and null per-language values are skipped. One listed character in any
        // language fails the whole name: "Dev/Ops" in one locale adds SPECIAL_SYMBOLS even when
        // the other locales are fine.
        if (name != null && name.values().stream().filter(Objects::nonNull)
                .anyMatch(value -> value.chars().anyMatch(ch -> SPECIAL_SYMBOL_CHARS.indexOf(ch) >= 0))) {
            result.add(SPECIAL_SYMBOLS);
        }
        return result;
    }

    /** 校验上级角色、所属项目团队是否可用 */
    public static List<String> checkEffectiveness(DynamicObject superRole, DynamicObject projTeam) {
        List<String> result = new ArrayList<>(2);
        // A null reference means there is nothing to check. Each present object whose enable field
        // is not ENABLED adds its own key, so both keys can come back together.
        if (superRole != null && !ENABLED.equals(superRole.getString(ENABLE))) {
            result.add(SUPERROLES);
        }
        if (projTeam != null && !ENABLED.equals(projTeam.getString(ENABLE))) {
            result.add(PROJTEAM);
        }
        return result;
    }

    /** 校验上级角色不是自己或自己的下级：沿上级角色链向上查找 */
    public static List<String> checkSubordinateRelations(DynamicObject proRoleDyn) {
        long roleId = proRoleDyn.getLong(ID);
        // The super role on the object being validated may be a reference object or a bare id.
        // smartGetId reads either form, while the stored ancestors below are read with a plain
        // getLong.
        long superRoleId = WorkRoleNewHisUtils.smartGetId(proRoleDyn, SUPERROLES);
        Set<Long> visited = new HashSet<>(INT_CAPACITY);
        // visited.add returns false on an id already seen. This ends the walk when the stored
        // chain loops without passing through this role, so the walk makes at most one query per
        // distinct ancestor.
        while (superRoleId != 0L && visited.add(superRoleId)) {
            // Example: role 5 names 7 as its superior, and stored role 7 names 5. The first pass
            // queries 7 and gets 5. The second pass sees 5 == roleId and returns
            // SUBORDINATE_RELATIONS.
            if (superRoleId == roleId) {
                return Collections.singletonList(SUBORDINATE_RELATIONS);
            }
            // Only the SUPERROLES field of each ancestor is queried. A missing row ends the walk
            // as though the chain had no further superior.
            DynamicObject superRole = ProjectRoleQueryRepository.getInstance().queryOriginalOneById(SUPERROLES, superRoleId);
            superRoleId = superRole == null ? 0L : superRole.getLong(SUPERROLES);
        }
        return new ArrayList<>(0);
    }

    /** 校验设立日期不早于项目团队成立日期，生效日期不早于设立日期 */
    public static List<String> checkEstablishDate(DynamicObject proRoleDyn) {
        List<String> result = new ArrayList<>(2);
        Date design = proRoleDyn.getDate(DESIGN);
        // The team's establishment date is read through the projteam reference on the role itself.
        // Both date rules are checked independently, so both keys can be returned together.
        if (HRDateTimeUtils.dayBefore(design, proRoleDyn.getDate("projteam.establishmentdate"))) {
            result.add(DESIGN_BEFORE_EST);
        }
        if (HRDateTimeUtils.dayBefore(proRoleDyn.getDate(BSED), design)) {
            result.add(EFI_BEFORE_DESIGN);
        }
        return result;
    }

    /** 校验设立日期、生效日期不早于项目团队的最早生效日期 */
    public static List<String> checkProRoleDesignDate(DynamicObject proRoleDyn) {
        List<String> result = new ArrayList<>(2);
        // One team date, the earliest effective date, bounds both the design date and the
        // effective date.
        Date teamFirstBsed = proRoleDyn.getDate("projteam.firstbsed");
        if (HRDateTimeUtils.dayBefore(proRoleDyn.getDate(DESIGN), teamFirstBsed)) {
            result.add(DESIGN_BEFORE_PRO_EARLIEST_EFI);
        }
        if (HRDateTimeUtils.dayBefore(proRoleDyn.getDate(BSED), teamFirstBsed)) {
            result.add(EFI_BEFORE_PRO_EARLIEST_EFI);
        }
        return result;
    }

    /** 设立日期不早于上级角色的最早生效日期时为true；没有上级角色时为true */
    public static boolean checkSuperRolesEffDate(long superRoleId, Date designDate) {
        // An id of 0 means the role has no superior, so no query is made.
        if (superRoleId == 0L) {
            return true;
        }
        // The superior's earliest effective date comes from a query for that single field.
        DynamicObject superRole = ProjectRoleQueryRepository.getInstance().queryOriginalOneById("firstbsed", superRoleId);
        return !HRDateTimeUtils.dayBefore(designDate, superRole.getDate("firstbsed"));
    }

    /** 已禁用的协作角色名称，没有时为null */
    public static String checkCollaborationEffective(DynamicObject proRoleDyn) {
        // Each collaboration entry contributes its PARENT role. Entries with no parent are dropped
        // before the enable test.
        List<String> names = proRoleDyn.getDynamicObjectCollection(ENTRY_ENTITY).stream()
                .map(coopInfo -> coopInfo.getDynamicObject(PARENT))
                .filter(parent -> parent != null && !ENABLED.equals(parent.getString(ENABLE)))
                .map(parent -> parent.getString(NAME))
                .collect(Collectors.toList());
        return joinNames(names);
    }

    /**
     * Formats the result of checkCollaborationEffective. A null or empty name string gives null,
     * meaning no message. systemType is the resource project used to load the localized template.
     */
    public static String checkCollaborationDisable(String disableRoleNames, String systemType) {
        if (HRStringUtils.isEmpty(disableRoleNames)) {
            return null;
        }
        return String.format(Locale.ROOT, ResManager.loadKDString("协作角色[%s]已禁用，请修改", "ProjectRoleValidateHelper_0", systemType),
                disableRoleNames);
    }

    /** 同一协作关系类型下重复选择的协作角色名称，没有时为null */
    public static String checkSameTypeCollaborationUnique(DynamicObject proRoleDyn) {
        Set<String> keys = new HashSet<>(INT_CAPACITY);
        List<String> names = new ArrayList<>(INT_CAPACITY);
        for (DynamicObject coopInfo : proRoleDyn.getDynamicObjectCollection(ENTRY_ENTITY)) {
            // The key pairs the parent role id with the reporting type id, e.g. "12_3". The same
            // parent under a different type gives a different key and is allowed.
            String key = WorkRoleNewHisUtils.smartGetId(coopInfo, PARENT) + "_" + WorkRoleNewHisUtils.smartGetId(coopInfo, REPORTCORELTYPE);
            // Only the second and later entries with an already-seen key add a name. joinNames
            // then collapses repeated names.
            if (!keys.add(key)) {
                names.add(coopInfo.getString(COOP_PARENT_NAME));
            }
        }
        return joinNames(names);
    }

    public static String checkCollaborationUnique(String repeatRoleNames, String systemType) {
        if (HRStringUtils.isEmpty(repeatRoleNames)) {
            return null;
        }
        return String.format(Locale.ROOT, ResManager.loadKDString("同一协作关系类型下协作角色[%s]重复，请修改", "ProjectRoleValidateHelper_1", systemType),
                repeatRoleNames);
    }

    /**
     * 同一协作关系类型下形成循环的协作角色名称，没有时为null：
     * 从协作角色出发，沿同类型的当前有效协作关系向上查找，回到本角色即为循环
     */
    public static String checkSameTypeCollaborationCycle(DynamicObject proRoleDyn) {
        long roleId = proRoleDyn.getLong(ID);
        // Walks stored reporting relations, not the entries being edited. Each entry's cycle is
        // found from the database state plus that one new link.
        HRBaseServiceHelper relationHelper = new HRBaseServiceHelper("hbpm_reportingrelation");
        List<String> names = new ArrayList<>(INT_CAPACITY);
        for (DynamicObject coopInfo : proRoleDyn.getDynamicObjectCollection(ENTRY_ENTITY)) {
            long reportingTypeId = WorkRoleNewHisUtils.smartGetId(coopInfo, REPORTCORELTYPE);
            Set<Long> visited = new HashSet<>(INT_CAPACITY);
            // A breadth-first walk that starts from the entry's parent role. Each round queries
            // the enabled, current-version relations of the same reporting type whose role is in
            // the current level, and their parents form the next level. The walk stops when a
            // level is empty (no cycle) or contains this role (cycle).
            Set<Long> level = Collections.singleton(WorkRoleNewHisUtils.smartGetId(coopInfo, PARENT));
            while (!level.isEmpty() && !level.contains(roleId)) {
                visited.addAll(level);
                DynamicObject[] relations = relationHelper.queryOriginalArray(PARENT, new QFilter[]{
                        new QFilter("role", "in", level), new QFilter("reportingtype", "=", reportingTypeId),
                        FILTER_IS_CURRENT_VERSION, Q_FILTER_ENABLE});
                level = new HashSet<>(INT_CAPACITY);
                for (DynamicObject relation : relations) {
                    long parentId = relation.getLong(PARENT);
                    // Parents already visited are left out, so loops that never reach this role
                    // still end. A parent id of 0 marks a relation with no parent.
                    if (parentId != 0L && !visited.contains(parentId)) {
                        level.add(parentId);
                    }
                }
            }
            // Example: this role is 1, and its entry has parent 2 with type T. Stored T relations
            // are 2→3 and 3→1. The levels are {2}, then {3}, then {1}, which contains 1, so the
            // entry's name is recorded.
            if (level.contains(roleId)) {
                names.add(coopInfo.getString(COOP_PARENT_NAME));
            }
        }
        return joinNames(names);
    }

    public static String checkCollaborationCycle(String cycleRoleNames, String systemType) {
        if (HRStringUtils.isEmpty(cycleRoleNames)) {
            return null;
        }
        return String.format(Locale.ROOT, ResManager.loadKDString("与协作角色[%s]的同类型协作关系形成循环，请修改", "ProjectRoleValidateHelper_2", systemType),
                cycleRoleNames);
    }

    /** 项目角色对应的当前工作角色（职务工作角色id即项目角色id），没有时为null */
    public static DynamicObject getWorkRoleDyn(long proRoleId) {
        // When several work roles match, only the first row returned is used.
        DynamicObject[] workRoles = WorkRoleQueryRepository.getInstance().queryByDutyRoleIds(Collections.singletonList(proRoleId));
        return workRoles.length == 0 ? null : workRoles[0];
    }

    /** 工作角色当前有效的协作（非行政）汇报关系，以协作角色id为key */
    public static Map<Long, DynamicObject> getRoleCoopRelMap(long workRoleId) {
        // The merge function keeps the later relation when two share a parent id. Without it,
        // toMap throws IllegalStateException on duplicate keys.
        return ReportingrelationQueryRepository.getInstance().queryReportRelationByWorkRoleIds(Collections.singletonList(workRoleId))
                .stream().collect(Collectors.toMap(relation -> WorkRoleNewHisUtils.smartGetId(relation, PARENT),
                        relation -> relation, (relation1, relation2) -> relation2));
    }

    /**
     * 对比原有协作关系：已保存的分录改了协作关系类型、或原有关系被删除时，生效日期不能早于该关系的当前生效日期。
     * 改了类型的分录放入chgErrList（日期以分录id为key放入lastDateMap），被删除的关系放入delErrList
     */
    public static void addCoopRelErrInfo(DynamicObjectCollection coopInfoList, DynamicObject proRoleDyn,
                                         Map<Long, DynamicObject> roleCoopRelMap, List<DynamicObject> chgErrList,
                                         Map<Long, Date> lastDateMap, List<DynamicObject> delErrList) {
        Date effDate = proRoleDyn.getDate(BSED);
        Set<Long> parentIds = new HashSet<>(INT_CAPACITY);
        // Every entry's parent id is recorded before the skip test. New entries (id 0) therefore
        // still count as keeping their parent's relation when deletions are checked below.
        for (DynamicObject coopInfo : coopInfoList) {
            long parentId = WorkRoleNewHisUtils.smartGetId(coopInfo, PARENT);
            parentIds.add(parentId);
            DynamicObject relation = roleCoopRelMap.get(parentId);
            // Only saved entries whose parent already has a relation can have "changed type". New
            // entries and entries for new parents are not checked here.
            if (coopInfo.getLong(ID) == 0L || relation == null) {
                continue;
            }
            boolean typeChanged = WorkRoleNewHisUtils.smartGetId(coopInfo, REPORTCORELTYPE)
                    != WorkRoleNewHisUtils.smartGetId(relation, "reportingtype");
            if (typeChanged && HRDateTimeUtils.dayBefore(effDate, relation.getDate(BSED))) {
                chgErrList.add(coopInfo);
                // The reported date is the relation's effective date truncated to the day and
                // keyed by the entry id, so the caller can name the earliest date allowed for each
                // entry.
                lastDateMap.put(coopInfo.getLong(ID), formatDateYYYYMMDD(relation.getDate(BSED)));
            }
        }
        // A stored relation whose parent no longer appears in any entry counts as deleted. It is
        // reported only when the role's effective date falls before that relation's effective
        // date.
        roleCoopRelMap.forEach((parentId, relation) -> {
            if (!parentIds.contains(parentId) && HRDateTimeUtils.dayBefore(effDate, relation.getDate(BSED))) {
                delErrList.add(relation);
            }
        });
    }

    /** 日期截取到天 */
    public static Date formatDateYYYYMMDD(Date date) {
        return HRDateTimeUtils.truncateDate(date);
    }

    /**
     * 校验主负责角色：当前主负责角色不能改为非主负责（团队至少一个主负责角色）；
     * 团队已有主负责角色时，新的主负责角色须当天生效
     */
    public static List<String> checkTheMainLeader(DynamicObject proRoleDyn) {
        List<String> result = new ArrayList<>(1);
        DynamicObject dbMainRole = PRJRoleUtils.getDbMainDutyRoleDyn(proRoleDyn.getLong(PROJTEAM_ID));
        // No stored main role in the team means nothing to protect and no leader to replace, so
        // any setting passes.
        if (dbMainRole == null) {
            return result;
        }
        boolean isSameRole = dbMainRole.getLong(ID) == proRoleDyn.getLong(ID);
        // Clearing the flag fails only on the role that is currently the stored main role.
        // Clearing it on another role is accepted.
        if (!proRoleDyn.getBoolean(ISDUTYPERS)) {
            if (isSameRole) {
                result.add(AT_LEAST_ONE_LEADER);
            }
        } else if (!isSameRole && formatDateYYYYMMDD(proRoleDyn.getDate(BSED)).compareTo(HRDateTimeUtils.getNowDate()) != 0) {
            result.add(ADD_ANOTHER_LEADER_NOT_TODAY_EFFECT);
        }
        return result;
    }

    private static String joinNames(List<String> names) {
        // LinkedHashSet drops repeated names and keeps first-seen order, so [A, B, A] becomes
        // "A,B". An empty list gives null, which the format methods turn into no message.
        return names.isEmpty() ? null : String.join(",", new LinkedHashSet<>(names));
    }
}
