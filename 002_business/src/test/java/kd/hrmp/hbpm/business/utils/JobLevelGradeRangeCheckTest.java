/*
 * Checks the position checks on job system fields, on level ranges and on the static message
 * table. Each test builds a position in business unit 80700 on job scheme 80300 and job 80400.
 * Results are lists of Chinese messages, or empty or null when nothing is wrong.
 */
package kd.hrmp.hbpm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hrmp.hbpm.common.constants.JobLevelGradeRangeEnum;

class JobLevelGradeRangeCheckTest {
    /**
     * Permission result used where the org check must pass; the failing case uses false with only
     * org 1.
     */
    private static final HasPermOrgResult ALL = new HasPermOrgResult(true, List.of());
    /**
     * Maps business unit 80700 to the job scheme entity with scheme 80300 allowed, which matches
     * what position() sets.
     */
    private static final Map<Long, Map<String, List<Long>>> SCM_BU = Map.of(80700L, Map.of("hbjm_jobscmhr", List.of(80300L)));

    private static DynamicObject position() {
        JobSeed.init();
        DynamicObject position = JobSeed.object("hbpm_positionhr", 80502L, "P2");
        position.set("orgdesignbu", 80700L);
        position.set("jobscm", 80300L);
        position.set("job", 80400L);
        return position;
    }

    @Test
    void jobSystemFieldsAreCheckedAgainstTheBusinessUnit() {
        DynamicObject position = position();
        // With only the low level text given, the check passes and copies that text to the high
        // level text.
        position.set("lowjobleveltext", "L3");
        assertEquals(List.of(), new JobLevelGradeRangeCheck().checkJobSystemRelatedInfo(position, ALL, SCM_BU));
        assertEquals("L3", position.getString("highjobleveltext"));

        // The same position fails when the permission result is false over org 1, and the message
        // reports an invalid management org number.
        assertEquals(List.of("“职位体系管理组织.编码”无效。"),
                new JobLevelGradeRangeCheck().checkJobSystemRelatedInfo(position, new HasPermOrgResult(false, List.of(1L)), SCM_BU));
        // A level scheme set next to the job scheme is reported as a conflict between the two
        // schemes.
        position.set("joblevelscm", 80100L);
        assertEquals(List.of("“职位体系方案.编码”和“职级方案.编码”不能同时有值。"),
                new JobLevelGradeRangeCheck().checkJobSystemRelatedInfo(position, ALL, SCM_BU));
        // The import-save variant instead reports both level bounds invalid once levelgradetext is
        // llt.
        position.set("levelgradetext", "llt");
        assertEquals(List.of("“最低职级”、“最高职级”无效。"),
                new JobLevelGradeRangeImportSaveCheck().checkJobSystemRelatedInfo(position, ALL, SCM_BU));
        // Without a business unit, only the prompt to choose one is returned, even though the
        // scheme conflict is still set.
        position.set("orgdesignbu", null);
        assertEquals(List.of("请先选择职位体系管理组织。"),
                new JobLevelGradeRangeCheck().checkJobSystemRelatedInfo(position, ALL, SCM_BU));
    }

    @Test
    void rangeMustBeOrderedAndWithinTheJob() {
        DynamicObject position = position();
        JobLevelGradeRangeCheck check = new JobLevelGradeRangeCheck();
        // A low bound of L4 above a high bound of L2 breaks the order.
        position.set("lowjoblevel", 80104L);
        position.set("highjoblevel", 80102L);
        assertEquals("“最高职级”必须大于“最低职级”。", check.checkJobLevelGradeRangeValid(position, JobLevelGradeRangeEnum.LEVEL));
        // L1 to L5 is ordered but lies outside the job's L2 to L4, so each bound is reported on
        // its own; L3 to L4 lies inside and passes.
        position.set("lowjoblevel", 80101L);
        position.set("highjoblevel", 80105L);
        assertNull(check.checkJobLevelGradeRangeValid(position, JobLevelGradeRangeEnum.LEVEL));
        DynamicObject job = position.getDynamicObject("job");
        assertEquals(List.of("“最低职级”无效。", "“最高职级”无效。"),
                check.checkRangeWithInJobRange(position, position.getDynamicObject("jobscm"), job, JobLevelGradeRangeEnum.LEVEL));
        position.set("lowjoblevel", 80103L);
        position.set("highjoblevel", 80104L);
        assertNull(check.checkRangeWithInJobRange(position, position.getDynamicObject("jobscm"), job, JobLevelGradeRangeEnum.LEVEL));
        // Without a job scheme, the two bounds are reported in one message.
        assertEquals(List.of("“最低职级”、“最高职级”无效。"), check.checkRangeWithInJobRange(position, null, job, JobLevelGradeRangeEnum.LEVEL));
    }

    @Test
    void anInstanceMadeWhileAnotherFillsTheMessagesWaitsForThem() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Thread other = new Thread(() -> {
            try {
                new JobLevelGradeRangeCheck().checkLevelGradeScmValid(null, "G9", null, JobLevelGradeRangeEnum.GRADE);
            } catch (Throwable e) {
                errors.add(e);
            }
        });
        // messageTips is static, which is why it is set with a null target.
        Field messageTips = JobLevelGradeRangeCheck.class.getDeclaredField("messageTips");
        messageTips.setAccessible(true);
        // The other thread starts right after the first message is put and gets 200 ms to run.
        messageTips.set(null, new HashMap<String, Supplier<String>>() {
            @Override
            public Supplier<String> put(String key, Supplier<String> value) {
                Supplier<String> old = super.put(key, value);
                // Only the first put starts the other thread, so that thread runs while the map
                // holds just one message.
                if (size() == 1) {
                    other.start();
                    try {
                        other.join(200);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return old;
            }
        });
        // Creating an instance fills the static messages and so fires the hook above.
        new JobLevelGradeRangeCheck();
        other.join();
        // Any throwable from the other thread's check is collected here and must be absent.
        assertEquals(List.of(), errors);
    }
}
