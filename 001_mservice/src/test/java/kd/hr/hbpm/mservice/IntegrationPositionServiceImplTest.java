/*
 * Checks the integration position service against fixed seeded rows. seedData runs once and stores
 * an org, an admin org, a position type, level and grade schemes with three entries each, a job
 * scheme, two jobs and one stored position S0 with id 10100. Each test builds hbpm_position_api
 * rows with position(), calls the service, and compares the result's "data" map with errors().
 * That map lists error texts by position number. The test then reads saved rows back with
 * current(). All tests share one store and stored rows are never removed, so each test uses its
 * own ids and numbers.
 */
package kd.hr.hbpm.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class IntegrationPositionServiceImplTest {
    private final IntegrationPositionServiceImpl service = new IntegrationPositionServiceImpl();

    /**
     * The varargs alternate a field name and its value, and the id is set before them. An odd
     * count throws ArrayIndexOutOfBoundsException, and a non-String name throws
     * ClassCastException.
     */
    private static DynamicObject seed(String entity, long id, Object... values) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        row.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        new HRBaseServiceHelper(entity).save(new DynamicObject[]{row});
        return row;
    }

    /** A level or grade scheme with entries 1..3 (entry ids = the level/grade ids id+1..id+3). */
    private static void seedScheme(String scmEntity, String entity, String kind, long id, String prefix) {
        DynamicObject scm = new HRBaseServiceHelper(scmEntity).generateEmptyDynamicObject();
        scm.set("id", id);
        DynamicObjectCollection entries = scm.getDynamicObjectCollection("entryentity");
        for (int i = 1; i <= 3; i++) {
            DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
            entry.set("id", id + i);
            entry.set(kind + "_number", prefix + i);
            entry.set(kind + "_seq", i);
            entries.add(entry);
            // The level or grade row gets the same id as its scheme entry. For kind "joblevel"
            // with id 10030, the rows are 10031 L1, 10032 L2 and 10033 L3, each with joblevelscm
            // 10030 and joblevelseq 1 to 3.
            seed(entity, id + i, "number", prefix + i, kind + "scm", id, kind + "seq", i);
        }
        new HRBaseServiceHelper(scmEntity).save(new DynamicObject[]{scm});
    }

    @BeforeAll
    static void seedData() {
        seed("bos_org", 10001L, "number", "ORG");
        // boid equals id and the row is the current version of org 10001. The first test expects a
        // saved position's org to be 10001.
        seed("haos_adminorghr", 10011L, "boid", 10011L, "iscurrentversion", true, "org", 10001L);
        seed("hbpm_positiontype", 10021L, "number", "PT");
        seedScheme("hbjm_joblevelscmhr", "hbjm_joblevelhr", "joblevel", 10030L, "L");
        seedScheme("hbjm_jobgradescmhr", "hbjm_jobgradehr", "jobgrade", 10040L, "G");
        // Jobs reach the level scheme 10030 and the grade scheme 10040 through this job scheme. A
        // saved position is expected to carry both scheme ids.
        seed("hbjm_jobscmhr", 10051L, "joblevelscm", 10030L, "jobgradescm", 10040L);
        // job 10061: levels L2..L3, grades G1..G2; job 10062: no range of its own
        seed("hbjm_jobhr", 10061L, "jobscm", 10051L, "lowjoblevel", 10032L, "highjoblevel", 10033L,
                "lowjobgrade", 10041L, "highjobgrade", 10042L);
        seed("hbjm_jobhr", 10062L, "jobscm", 10051L);
        // S0 is the stored parent (10100) used by the first test and the map test.
        stored(10100L, "S0", "1");
    }

    private static DynamicObject position(long id, String number, Object... values) {
        DynamicObject position = new DynamicObject(MetadataServiceHelper.getDataEntityType("hbpm_position_api"));
        // These fields make a row that passes the service's required-field checks. Tests pass
        // extra pairs to override any of them.
        Object[] required = {"id", id, "number", number, "name", new LocaleString(number), "bsed", Date.valueOf("2024-01-01"),
                "enable", "1", "adminorg", 10011L, "establishmentdate", Date.valueOf("2024-01-01"),
                "positiontype", 10021L, "isleader", "2"};
        // The extra pairs are applied after the required ones, so an override such as
        // "positiontype", null replaces the default.
        for (Object[] pairs : new Object[][]{required, values}) {
            for (int i = 0; i < pairs.length; i += 2) {
                position.set((String) pairs[i], pairs[i + 1]);
            }
        }
        return position;
    }

    /** A stored current position row (id = boid). */
    private static void stored(long id, String number, String enable) {
        DynamicObject position = position(id, number, "enable", enable);
        DynamicObject row = new HRBaseServiceHelper("hbpm_positionhr").generateEmptyDynamicObject();
        // The row takes the fields of a built position and becomes a current version whose boid
        // equals its id.
        kd.hr.hbp.common.util.HRDynamicObjectUtils.copy(position, row);
        row.set("boid", id);
        row.set("iscurrentversion", true);
        new HRBaseServiceHelper("hbpm_positionhr").save(new DynamicObject[]{row});
    }

    /**
     * Returns null when no current version with this id exists. Tests use that to show a refused
     * row was not saved.
     */
    private static DynamicObject current(long id) {
        return new HRBaseServiceHelper("hbpm_positionhr").loadDynamicObject(new QFilter[]{
                new QFilter("id", "=", id), new QFilter("iscurrentversion", "=", "1")});
    }

    private static Map<String, List<String>> errors(String... numberAndError) {
        Map<String, List<String>> errors = new HashMap<>();
        for (int i = 0; i < numberAndError.length; i += 2) {
            errors.put(numberAndError[i], Collections.singletonList(numberAndError[i + 1]));
        }
        return errors;
    }

    @Test
    void savePositionSavesTheGoodRowsAndReportsTheOthersByNumber() {
        // S2's parent S1 is in the same batch and is not stored yet. S3 has no position type, and
        // S4's parent 19999 does not exist. Only S3 and S4 should be reported.
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(
                position(10111L, "S1", "parent", 10100L, "job", 10061L, "lowjobleveltext", "L2",
                        "highjobleveltext", "L3", "highjobgradetext", "G2"),
                position(10112L, "S2", "parent", 10111L),
                position(10113L, "S3", "positiontype", null),
                position(10114L, "S4", "parent", 19999L)));

        Map<String, Object> result = service.savePosition(rows);

        assertEquals("fail", result.get("errorCode"));
        assertEquals(errors("S3", "岗位类型不允许为空", "S4", "上级岗位不存在"), result.get("data"));
        DynamicObject saved = current(10111L);
        // Traced from job 10061: the text L2 gives 10032 and L3 gives 10033. Only the high grade
        // text G2 was sent, yet both grade ids are expected to be 10042. The scheme ids come
        // through job scheme 10051.
        assertEquals(Arrays.asList(10100L, 10032L, 10033L, 10042L, 10042L, 10030L, 10040L, 10001L),
                Arrays.asList(saved.getLong("parent"), saved.getLong("lowjoblevel"), saved.getLong("highjoblevel"),
                        saved.getLong("lowjobgrade"), saved.getLong("highjobgrade"), saved.getLong("joblevelscm"),
                        saved.getLong("jobgradescm"), saved.getLong("org")));
        assertEquals(10111L, current(10112L).getLong("parent"));
        assertNull(current(10113L));
        assertNull(current(10114L));
    }

    @Test
    void levelAndGradeTextsMustLieInTheRangeOfTheJobOrItsScheme() {
        // Job 10061 allows levels L2..L3 and grades G1..G2. R1's L1 lies below the range and G9 is
        // not a grade, and a high grade error is expected as well. R2 has no job and gets a single
        // combined level message. R3's job has no range of its own, so L1 is checked against the
        // scheme and accepted.
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(
                position(10121L, "R1", "job", 10061L, "lowjobleveltext", "L1", "highjobleveltext", "L3",
                        "lowjobgradetext", "G9"),
                position(10122L, "R2", "lowjobleveltext", "L1"),
                position(10123L, "R3", "job", 10062L, "jobscm", 10051L, "lowjobleveltext", "L1")));

        Map<String, Object> result = service.savePosition(rows);

        Map<String, List<String>> expected = new HashMap<>();
        expected.put("R1", Arrays.asList("最低职级无效，请修改。", "最低职等无效，请修改。", "最高职等无效，请修改。"));
        expected.put("R2", Collections.singletonList("最低职级，最高职级无效，请修改。"));
        assertEquals(expected, result.get("data"));
        // R3 sent only a low level text, and its high level is expected to equal the low one,
        // 10031 (L1).
        assertEquals(10031L, current(10123L).getLong("highjoblevel"));
    }

    @Test
    void moreThan500RowsAreRefused() {
        // 501 copies of one row exceed the limit of 500. Both operations must return the same
        // fixed refusal map, with data null and no per-row errors.
        List<DynamicObject> rows = new ArrayList<>(Collections.nCopies(501, position(0L, "X")));
        Map<String, Object> expected = new HashMap<>();
        expected.put("message", "The data volume cannot exceed 500");
        expected.put("data", null);
        expected.put("errorCode", "fail");
        assertEquals(expected, service.savePosition(rows));
        assertEquals(expected, service.changePosition(rows));
    }

    @Test
    void changePositionChangesStoredPositionsOnly() {
        stored(10131L, "C1", "1");
        stored(10132L, "C2", "1");
        stored(10133L, "C3", "0");
        // C1 renames, moves its effective date to 2024-06-01 and names admin org 10012, which is
        // not seeded. The admin org is expected to stay 10011 while the name and date change.
        DynamicObject changed = position(10131L, "C1", "name", new LocaleString("新名"), "adminorg", 10012L,
                "bsed", Date.valueOf("2024-06-01"));
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(changed, position(10132L, "C2"),
                position(10133L, "C3"), position(19998L, "CX")));

        Map<String, Object> result = service.changePosition(rows);

        assertEquals(errors("C3", "数据不存在或已禁用", "CX", "数据不存在或已禁用"), result.get("data"));
        DynamicObject c1 = current(10131L);
        assertEquals("新名", c1.getString("name"));
        assertEquals(10011L, c1.getLong("adminorg"));
        assertEquals(Date.valueOf("2024-06-01"), c1.getDate("bsed"));
        HRBaseServiceHelper positions = new HRBaseServiceHelper("hbpm_positionhr");
        // C2 is sent unchanged, so no non-current version of boid 10132 may appear.
        assertEquals(0, positions.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", 10132L),
                new QFilter("iscurrentversion", "=", "0")}).length);
        // C3 is disabled and CX is not stored. Both get the same error, and C3 keeps enable "0".
        assertEquals("0", current(10133L).getString("enable"));
    }

    @Test
    void mapFormsSaveAndChangeThroughMap2Dy() {
        // The map form uses Integer ids, date strings and a locale map for name. These are
        // converted into the entity's types by the service.
        Map<String, Object> good = new HashMap<>();
        good.put("id", 10141);
        good.put("number", "M1");
        good.put("name", Collections.singletonMap("zh_CN", "岗位"));
        good.put("bsed", "2024-01-01");
        good.put("enable", "1");
        good.put("adminorg", 10011);
        good.put("establishmentdate", "2024-01-01");
        good.put("positiontype", 10021);
        good.put("isleader", "2");
        good.put("parent", 10100);
        good.put("job", 10061);
        good.put("lowjobleveltext", "L3");
        // bad is a copy of good numbered M2 without bsed, so only M2 should fail, and for the
        // missing effective date.
        Map<String, Object> bad = new HashMap<>(good);
        bad.put("number", "M2");
        bad.remove("bsed");

        Map<String, Object> saved = service.savePositionTest(new ArrayList<>(Arrays.asList(good, bad)));
        good.put("name", Collections.singletonMap("zh_CN", "改名"));
        Map<String, Object> changed = service.changePositionTest(new ArrayList<>(Collections.singletonList(good)));

        assertEquals(errors("M2", "生效日期不允许为空"), saved.get("data"));
        assertEquals("success", changed.get("errorCode"));
        DynamicObject m1 = current(10141L);
        // lowjoblevel 10033 is L3 resolved through job 10061. The parent and admin org survive the
        // change, which resends the full map with only the name altered.
        assertEquals(Arrays.asList("改名", 10100L, 10033L, 10011L),
                Arrays.asList(m1.getString("name"), m1.getLong("parent"), m1.getLong("lowjoblevel"), m1.getLong("adminorg")));
    }
    @Test
    void unsentStatusAndLeaderFlagAreReportedAndSensitivityDefaultsToNo() {
        // bare sends neither enable nor isleader. Its two messages are expected joined into one
        // string: enable's message first, then isleader's.
        Map<String, Object> bare = new HashMap<>();
        bare.put("id", 90101);
        bare.put("number", "U1");
        bare.put("bsed", "2024-01-01");
        bare.put("adminorg", 10011);
        bare.put("establishmentdate", "2024-01-01");
        bare.put("positiontype", 10021);
        Map<String, Object> full = new HashMap<>(bare);
        full.put("id", 90102);
        full.put("number", "U2");
        full.put("enable", "1");
        full.put("isleader", "2");

        Map<String, Object> result = service.savePositionTest(new ArrayList<>(Arrays.asList(bare, full)));

        assertEquals(errors("U1", "使用状态不允许为空是否主负责岗不允许为空"), result.get("data"));
        // full never sets issensitive, and the saved row is expected to hold "0".
        assertEquals("0", current(90102L).getString("issensitive"));
    }
}
