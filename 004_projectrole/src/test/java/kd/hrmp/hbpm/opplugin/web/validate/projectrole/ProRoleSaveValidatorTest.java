/*
 * Runs the real save operations of hbpm_projectroles through OperationServiceHelper and compares
 * the full list of validation messages, in order, with the expected texts. The class shares one
 * seed, saved once: an enabled and a disabled team, three stored roles under MAIN, and a
 * cooperation from MAIN to CHILD. Each test builds new or loaded roles against that seed and
 * checks one group of rules.
 */
package kd.hrmp.hbpm.opplugin.web.validate.projectrole;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.application.impl.projectrole.ProjectRoleApplicationImpl;

/** R1: the save operations of hbpm_projectroles run ProRoleSaveValidator on every role. */
class ProRoleSaveValidatorTest {
    private static final String ROLES = "hbpm_projectroles";
    private static final long TEAM = 60002L;
    private static final long OFF_TEAM = 60003L;
    private static final long MAIN = 60010L;
    private static final long CHILD = 60011L;
    private static final long OFF_ROLE = 60015L;
    private static final long COOP = 60020L;

    /**
     * Midnight of the given day in the system time zone.
     */
    static Date d(String day) {
        return Date.from(LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Alternating key and value pairs; an odd count throws ArrayIndexOutOfBoundsException.
     */
    static DynamicObject dy(String entity, Object... keyValues) {
        DynamicObject dy = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            dy.set((String) keyValues[i], keyValues[i + 1]);
        }
        return dy;
    }

    /**
     * A stored current version whose boid equals its id and whose number is R plus the id; only
     * MAIN is flagged as main leader, and every date is 2024-01-01.
     */
    static DynamicObject stored(long id, String name, long superRole, String enable) {
        return dy(ROLES, "id", id, "boid", id, "iscurrentversion", true, "number", "R" + id, "name", name, "projteam", TEAM,
                "superroles", superRole, "isdutypers", id == MAIN, "enable", enable, "firstbsed", d("2024-01-01"),
                "bsed", d("2024-01-01"), "design", d("2024-01-01"));
    }

    /**
     * An unsaved role whose design and effective dates fall on the same day; each coopRole becomes
     * one cooperation entry.
     */
    static DynamicObject newRole(String number, String name, long team, long superRole, String day, boolean main, long... coopRoles) {
        DynamicObject role = dy(ROLES, "number", number, "name", name, "projteam", team, "superroles", superRole,
                "isdutypers", main, "enable", "1", "design", d(day), "bsed", d(day));
        for (long coopRole : coopRoles) {
            addCoop(role, coopRole);
        }
        return role;
    }

    static void addCoop(DynamicObject role, long coopRole) {
        DynamicObjectCollection entries = role.getDynamicObjectCollection("entryentity");
        DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
        entry.set("parent", coopRole);
        // Every entry uses cooperation type COOP, the type of the seeded MAIN to CHILD relation.
        entry.set("reportcoreltype", COOP);
        entries.add(entry);
    }

    /**
     * Messages come back in operation order, and the tests compare them as ordered lists.
     */
    static List<String> run(String operationKey, DynamicObject... roles) {
        return OperationServiceHelper.executeOperate(operationKey, ROLES, roles, OperateOption.create())
                .getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }

    static DynamicObject load(long id) {
        return new HRBaseServiceHelper(ROLES).loadDynamicObject(new QFilter("id", "=", id));
    }

    @BeforeAll
    static void seed() {
        new HRBaseServiceHelper("haos_adminorghr").save(new DynamicObject[]{
                dy("haos_adminorghr", "id", 60001L, "boid", 60001L, "iscurrentversion", true, "name", "Parent", "enable", "1"),
                dy("haos_adminorghr", "id", TEAM, "boid", TEAM, "iscurrentversion", true, "name", "Team", "enable", "1",
                        "parentorg", 60001L, "establishmentdate", d("2024-01-01"), "firstbsed", d("2024-01-01")),
                dy("haos_adminorghr", "id", OFF_TEAM, "boid", OFF_TEAM, "iscurrentversion", true, "name", "Off", "enable", "0",
                        "parentorg", 60001L, "establishmentdate", d("2024-01-01"), "firstbsed", d("2024-01-01"))});
        // OFF_ROLE is disabled, which the change and cooperation tests rely on.
        new HRBaseServiceHelper(ROLES).save(new DynamicObject[]{stored(MAIN, "Main", 0L, "1"), stored(CHILD, "Child", MAIN, "1"),
                stored(OFF_ROLE, "OffRole", MAIN, "0")});
        // MAIN already reports to CHILD in the cooperation type COOP
        new HRBaseServiceHelper("hbpm_reportingrelation").save(new DynamicObject[]{dy("hbpm_reportingrelation", "id", 60030L,
                "boid", 60030L, "iscurrentversion", true, "enable", "1", "role", MAIN, "parent", CHILD, "reportingtype", COOP)});
    }

    @Test
    void newRolesAreCheckedOneByOne() {
        // Two clean roles, one of them cooperating with CHILD, give no messages.
        assertEquals(List.of(), run("donothing_saveandnew", newRole("R60012", "Alpha", TEAM, MAIN, "2024-02-01", false),
                newRole("R60013", "Beta", TEAM, MAIN, "2024-02-01", false, CHILD)));

        // Gamma reuses MAIN's number R60010 on the disabled team. A/B has a separator in its name
        // and is a second main leader dated 2024-02-01. Delta's 2023-12-01 is before the team's
        // 2024-01-01 dates and MAIN's design date, which gives four date messages.
        assertEquals(List.of("R60010：项目角色编码已存在，请修改", "Off：所属项目团队已禁用，请修改",
                        "A/B：项目角色名称不允许有特殊的分隔符（!_/\\），请修改", "R60014：项目团队已有主负责角色，新的主负责角色须当天生效，请修改",
                        "R60016：设立日期不能早于所属项目团队的成立日期2024-01-01，请修改", "R60016：设立日期不能早于所属项目团队的最早生效日期2024-01-01，请修改",
                        "R60016：生效日期不能早于所属项目团队的最早生效日期2024-01-01，请修改", "R60016：设立日期不能早于上级角色的设立日期2024-01-01，请修改"),
                run("save_donothing", newRole("R60010", "Gamma", OFF_TEAM, MAIN, "2024-02-01", false),
                        newRole("R60014", "A/B", TEAM, 0L, "2024-02-01", true),
                        newRole("R60016", "Delta", TEAM, MAIN, "2023-12-01", false)));
    }

    @Test
    void changesKeepTheHierarchyTheLeaderAndTheDates() {
        DynamicObject main = load(MAIN);
        // CHILD already reports to MAIN, so making CHILD MAIN's superior forms a loop, and
        // dropping MAIN's leader flag leaves Team with none.
        main.set("superroles", CHILD);
        main.set("isdutypers", false);
        DynamicObject child = load(CHILD);
        // 2023-12-31 is before CHILD's current effective date, its design date and the team's
        // first effective date, all 2024-01-01, giving three messages.
        child.set("bsed", d("2023-12-31"));
        // OFF_ROLE is disabled, so changing it is refused.
        assertEquals(List.of("Main：不能选择自己的下级角色为上级角色，请修改", "Team：项目团队中至少需要有一个主负责角色",
                        "R60011：生效日期不能早于当前生效日期2024-01-01，请修改", "R60011：生效日期不能早于项目角色的设立日期2024-01-01，请修改",
                        "R60011：生效日期不能早于所属项目团队的最早生效日期2024-01-01，请修改", "R60015：数据已为禁用状态，不可变更"),
                run("save_change", main, child, load(OFF_ROLE)));
    }

    @Test
    void cooperationRolesMustBeEnabledUniqueAndAcyclic() {
        // The new role reuses CHILD's name, sits under the disabled OFF_ROLE, cooperates with
        // OFF_ROLE and lists CHILD twice under one type.
        assertEquals(List.of("R60017：项目角色名称已存在，请修改", "Child：上级角色已禁用，请修改", "协作角色[OffRole]已禁用，请修改",
                        "同一协作关系类型下协作角色[Child]重复，请修改"),
                run("save_donothing", newRole("R60017", "Child", TEAM, OFF_ROLE, "2024-02-01", false, OFF_ROLE, CHILD, CHILD)));

        // MAIN already cooperates toward CHILD in type COOP, so CHILD cooperating with MAIN closes
        // a cycle; save_coop_change skips the name checks, which leaves only that message.
        DynamicObject child = load(CHILD);
        addCoop(child, MAIN);
        assertEquals(List.of("与协作角色[Main]的同类型协作关系形成循环，请修改"), run("save_coop_change", child));
    }

    @Test
    void changedOrDroppedCooperationMayNotStartBeforeItsRelation() {
        DynamicObject role = newRole("R60040", "X", TEAM, 0L, "2024-03-01", false, MAIN, CHILD);
        // Saved through the application layer, which gives the role the id used by the load below.
        ProjectRoleApplicationImpl.getInstance().saveProjectRoles(new ArrayList<>(List.of(role)));
        DynamicObject change = load(role.getLong("id"));
        // The first entry's type changes and the second entry is dropped, while bsed moves to
        // 2024-02-15, before the 2024-03-01 start.
        change.getDynamicObjectCollection("entryentity").get(0).set("reportcoreltype", 60021L);
        change.getDynamicObjectCollection("entryentity").remove(1);
        change.set("bsed", d("2024-02-15"));
        // Two messages belong to the role itself; the changed and the dropped cooperation each add
        // another current-effective-date message.
        assertEquals(List.of("R60040：生效日期不能早于当前生效日期2024-03-01，请修改", "R60040：生效日期不能早于项目角色的设立日期2024-03-01，请修改",
                "R60040：生效日期不能早于当前生效日期2024-03-01，请修改", "R60040：生效日期不能早于当前生效日期2024-03-01，请修改"), run("save_change", change));
    }
}
