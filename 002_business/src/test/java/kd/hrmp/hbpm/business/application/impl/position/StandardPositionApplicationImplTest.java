/*
 * Tests StandardPositionApplicationImpl's dark-position API. It covers adding by standard position
 * or by job, normally or for an init batch, validating rows, disabling and enabling, org queries,
 * and creating the standard positions of an init batch. Fixtures and readers come from
 * DarkPositionData. Answers are maps with a top-level code and a data list read by row index. Each
 * row reports errorMsg or isSuccess; disable and enable rows report state and ErrMsg. Each test
 * works in its own block of ids.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import static kd.hrmp.hbpm.business.SeedRows.day;
import static kd.hrmp.hbpm.business.application.impl.position.DarkPositionData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class StandardPositionApplicationImplTest {

    @Test
    void addDarkPositionLinksEachNewPositionToTheMainPostOfItsOrg() {
        org(20101L, 0L);
        org(20102L, 20101L);
        post(20111L, 20102L, "1");
        stdPosition(20121L, 20101L, true);
        // Only the first two rows should succeed. The third names an unseeded org, the fourth has
        // an effect date before the standard position's earliest start, and the fifth has no user.
        // Code stays 200 even though some rows fail.
        Map<String, Object> result = new StandardPositionApplicationImpl().addDarkPosition(rows(
                row("org", 20102L, "standardposition", 20121L, "user", 20131L, "effect", day("2022-01-01")),
                row("org", 20102L, "standardposition", 20121L, "user", 20132L),
                row("org", 20199L, "standardposition", 20121L, "user", 20133L),
                row("org", 20102L, "standardposition", 20121L, "user", 20134L, "effect", day("2019-06-01")),
                row("org", 20102L, "standardposition", 20121L)));

        assertEquals(200, result.get("code"));
        assertEquals("未获取到 组织 数据；", data(result, 2).get("errorMsg"));
        assertEquals("生效日期不能早于 职位/标准岗位 最早生效日期；", data(result, 3).get("errorMsg"));
        assertEquals("组织 或 人员 参数错误；", data(result, 4).get("errorMsg"));
        // Each created position is numbered "STP_" plus its id, hangs under post 20111 of org
        // 20102 with create mode 3, isleader 2 and enable 1. Its work role points back at it and
        // has a relation to 20112.
        for (int i = 0; i < 2; i++) {
            long id = positionId(result, i);
            long workRole = (Long) data(result, i).get("workrole");
            DynamicObject position = position(id);
            assertEquals("STP_" + id, position.getString("number"));
            assertEquals(List.of(20111L, 20102L, 20121L, data(result, i).get("user"), workRole),
                    List.of(position.getLong("parent"), position.getLong("adminorg"), position.getLong("stposition"),
                            position.getLong("person"), position.getLong("workrole")));
            assertEquals("3/2/1", position.getString("createmode") + "/" + position.getString("isleader") + "/"
                    + position.getString("enable"));
            assertEquals(id, stored("hbpm_workroleshr", "position", workRole).getLong("position"));
            assertNotNull(stored("hbpm_dutyworkroles", "id", id));
            assertEquals(20112L, relation(workRole).getLong("parent"));
        }
        // Only the first row had an effect date, and that row's position starts on it.
        assertEquals(day("2022-01-01"), position(positionId(result, 0)).getDate("bsed"));
    }

    @Test
    void aRepeatedPersonDisablesTheOldDarkPositionButInitModeRejectsIt() {
        org(20201L, 0L);
        post(20211L, 20201L, "1");
        stdPosition(20221L, 20201L, false);
        Map<String, Object> row = row("org", 20201L, "standardposition", 20221L, "user", 20231L, "effect", day("2022-01-01"));
        long first = positionId(new StandardPositionApplicationImpl().addDarkPosition(rows(new HashMap<>(row))), 0);
        // Adding the same person under the same org and standard position a second time disables
        // the first position, clears its parent and disables its relation. The new position stays
        // enabled.
        long second = positionId(new StandardPositionApplicationImpl().addDarkPosition(rows(new HashMap<>(row))), 0);

        assertEquals("0", position(first).getString("enable"));
        assertEquals(0L, position(first).getLong("parent"));
        assertEquals("0", relation(position(first).getLong("workrole")).getString("enable"));
        assertEquals("1", position(second).getString("enable"));
        Map<String, Object> init = new HashMap<>(row);
        init.put("initbatch", 20281L);
        // In init mode the same active person is rejected, and the row without initbatch is
        // rejected for the missing batch number.
        Map<String, Object> result = new StandardPositionApplicationImpl().initAddDarkPosition(rows(init, row));
        assertEquals("该人员在该部门、职位/标岗 下已有生效中的数据；", data(result, 0).get("errorMsg"));
        assertEquals("初始化批次号 参数错误；", data(result, 1).get("errorMsg"));
    }

    @Test
    void addDarkPositionByJobSavesTheStandardPositionItBuiltFromTheJob() {
        org(20301L, 0L);
        post(20311L, 20301L, "1");
        job(20321L);
        Map<String, Object> result = new StandardPositionApplicationImpl().addDarkPositionByJob(rows(
                row("org", 20301L, "job", 20321L, "user", 20331L, "effect", day("2022-01-01")),
                row("org", 20301L, "job", 20329L, "user", 20332L)));

        // Job 20329 was never seeded, so the second row fails.
        assertEquals("未获取到 职位/标准岗位 数据；", data(result, 1).get("errorMsg"));
        DynamicObject position = position(positionId(result, 0));
        // The standard position built from job 20321 takes the job id as its own, and the position
        // references it as stposition, job and parent post 20311. Its boid and three event rows
        // are expected at ids 20322 to 20325.
        assertEquals(List.of(20321L, 20321L, 20311L),
                List.of(position.getLong("stposition"), position.getLong("job"), position.getLong("parent")));
        DynamicObject std = stored("hbpm_stposition", "number,job,createmode,positiontype", 20321L);
        assertEquals("JOB_J20321/20321/3/1001", std.getString("number") + "/" + std.getLong("job") + "/"
                + std.getString("createmode") + "/" + std.getLong("positiontype"));
        assertEquals(20321L, stored("hbpm_stposition", "boid", 20322L).getLong("boid"));
        assertNotNull(stored("hbpm_posbizevent", "id", 20323L));
        assertNotNull(stored("hbpm_poshisevent", "id", 20324L));
        assertNotNull(stored("hbpm_posevent", "id", 20325L));
    }

    @Test
    void validateAnswersEachRowAndWritesNothing() {
        org(20401L, 0L);
        stdPosition(20421L, 20401L, false);
        Map<String, Object> result = new StandardPositionApplicationImpl().validateAddDarkPosition(rows(
                row("org", 20401L, "user", 20431L),
                row("org", 20401L, "user", 20432L),
                row("org", 20401L, "standardposition", 20421L, "user", 20433L),
                row("org", 20401L, "standardposition", 20421L, "user", 20434L),
                row("org", 20401L, "standardposition", 20421L, "user", 20434L)));

        // The first two rows lack a standard position. The last row repeats the fourth's person,
        // org and standard position and is flagged as a duplicate. No position row is written for
        // any person.
        assertEquals("标准岗位 参数错误；", data(result, 0).get("errorMsg"));
        assertEquals("标准岗位 参数错误；", data(result, 1).get("errorMsg"));
        assertEquals(true, data(result, 2).get("isSuccess"));
        assertEquals("一个人员在同一个部门同一个职位下只能有一条生效的数据；", data(result, 4).get("errorMsg"));
        assertEquals(false, new HRBaseServiceHelper("hbpm_positionhr").isExists(new QFilter("person", "=", 20433L)));
        result = new StandardPositionApplicationImpl().validateAddDarkPositionByJob(rows(
                row("org", 20401L, "user", 20431L),
                row("org", 20401L, "user", 20432L),
                row("org", 20401L, "job", 20429L, "user", 20433L)));
        // In the job variant, row 1 lacks a job and row 2 names the unseeded job 20429.
        assertEquals("职位 参数错误；", data(result, 1).get("errorMsg"));
        assertEquals("未获取到 职位/标准岗位 数据；", data(result, 2).get("errorMsg"));
    }

    @Test
    void disableAndEnableByMapActPerPositionAndDeletePendingOnes() {
        org(20501L, 0L);
        post(20511L, 20501L, "1");
        stdPosition(20521L, 20501L, false);
        Map<String, Object> added = new StandardPositionApplicationImpl().addDarkPosition(rows(
                row("org", 20501L, "standardposition", 20521L, "user", 20531L, "effect", day("2022-01-01")),
                row("org", 20501L, "standardposition", 20521L, "user", 20532L, "effect", day("2022-01-01")),
                row("org", 20501L, "standardposition", 20521L, "user", 20533L, "effect", day("2022-01-01"))));
        long dark = positionId(added, 0);
        long pending = positionId(added, 1);
        long workRole = position(pending).getLong("workrole");
        // Marks the second position as pending, so disabling it deletes it instead.
        pending(pending);

        Map<String, Object> result = new StandardPositionApplicationImpl().disableDarkPosition(rows(
                row("position", dark), row("position", pending), row("position", 20599L)));
        assertEquals(200, result.get("code"));
        // The dark position is disabled with its parent cleared. The pending one is deleted with
        // its duty role, work role and relation, and the unknown id 20599 answers false.
        assertEquals(Map.of(dark, "true:", pending, "true:该岗位是待启用状态，已删除", 20599L, "false:该岗位ID不存在"), states(result));
        assertEquals("0", position(dark).getString("enable"));
        assertEquals(0L, position(dark).getLong("parent"));
        assertNull(position(pending));
        assertNull(stored("hbpm_dutyworkroles", "id", pending));
        assertNull(stored("hbpm_workroleshr", "id", workRole));
        assertNull(relation(workRole));

        result = new StandardPositionApplicationImpl().enableDarkPosition(rows(
                row("position", dark), row("position", positionId(added, 2))));
        // Enabling restores the parent post 20511. The third position was never disabled, so it
        // answers false.
        assertEquals(Map.of(dark, "true:", positionId(added, 2), "false:该岗位是已启用状态"), states(result));
        assertEquals(20511L, position(dark).getLong("parent"));
        // A non-numeric position id fails the whole call with a top-level ErrMsg.
        assertEquals("岗位 参数错误；", new StandardPositionApplicationImpl().enableDarkPosition(rows(row("position", "x"))).get("ErrMsg"));
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, String> states(Map<String, Object> result) {
        // Maps each position to "state:ErrMsg"; toMap throws if a position appears twice.
        return ((List<Map<String, Object>>) result.get("data")).stream()
                .collect(Collectors.toMap(answer -> answer.get("position"), answer -> answer.get("state") + ":" + answer.get("ErrMsg")));
    }

    @Test
    void standardPositionsApplyToTheOrgOrThroughAParentThatContainsSubordinates() {
        org(20601L, 0L);
        org(20602L, 20601L);
        org(20603L, 20602L);
        stdPosition(20621L, 20601L, true);
        stdPosition(20622L, 20602L, false);
        // 20621 sits on 20601 with the flag true and reaches grandchild 20603. 20622 sits on 20602
        // with false and is seen only by 20602 itself.
        List<Map<String, Object>> byOrg = new StandardPositionApplicationImpl().queryStandardPositionByOrg(List.of(20602L, 20603L));
        assertEquals(Set.of(20621L, 20622L), ids(byOrg.get(0)));
        assertEquals(Set.of(20621L), ids(byOrg.get(1)));

        List<Map<String, Object>> checked = new StandardPositionApplicationImpl().valideStandardPositionAndOrg(List.of(
                Map.of("orgId", 20603L, "standardPositionId", 20621L),
                Map.of("orgId", 20603L, "standardPositionId", 20622L),
                Map.of("orgId", 20603L)));
        // 20622 is not valid for 20603, and a missing standardPositionId gives false with its own
        // message.
        assertEquals(List.of(true, false, false), checked.stream().map(bo -> bo.get("valide")).collect(Collectors.toList()));
        assertEquals("standardPositionId can not be null", checked.get(2).get("errorMsg"));
    }

    @SuppressWarnings("unchecked")
    private static Set<Long> ids(Map<String, Object> orgAnswer) {
        return ((List<DynamicObject>) orgAnswer.get("standardPositions")).stream().map(std -> std.getLong("id")).collect(Collectors.toSet());
    }

    @Test
    void darkStandardPositionCreateSavesTheStandardPositionsOfAnInitBatch() {
        org(20701L, 0L);
        post(20711L, 20701L, "1");
        job(20721L);
        Map<String, Object> result = new StandardPositionApplicationImpl().initAddDarkPositionByJob(rows(
                row("org", 20701L, "job", 20721L, "user", 20731L, "initbatch", 20781L)));
        DynamicObject position = position(positionId(result, 0));
        // In init mode the position gets initstatus 0 and the batch id, but the standard position
        // 20721 is not stored yet.
        assertEquals("0/20781/20721", position.getString("initstatus") + "/" + position.getLong("initbatch") + "/"
                + position.getLong("stposition"));
        assertNull(stored("hbpm_stposition", "id", 20721L));

        // Creating for batch 20781 stores the standard position and its version 20722 tagged with
        // the batch, and event 20725.
        new StandardPositionApplicationImpl().darkstandarpositioncreate(20781L);
        assertEquals(20781L, stored("hbpm_stposition", "initbatch", 20721L).getLong("initbatch"));
        assertEquals(20781L, stored("hbpm_stposition", "initbatch", 20722L).getLong("initbatch"));
        assertNotNull(stored("hbpm_posevent", "id", 20725L));
        new StandardPositionApplicationImpl().initAddDarkPositionByJob(rows(
                row("org", 20701L, "job", 20721L, "user", 20732L, "initbatch", 20782L)));
        // A later batch for the same job leaves the stored standard position tagged with the first
        // batch 20781.
        new StandardPositionApplicationImpl().darkstandarpositioncreate(20782L);
        assertEquals(20781L, stored("hbpm_stposition", "initbatch", 20721L).getLong("initbatch"));
    }
}
