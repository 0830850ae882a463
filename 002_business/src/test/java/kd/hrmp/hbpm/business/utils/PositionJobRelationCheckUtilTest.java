/*
 * Drives PositionJobRelationCheckUtil the way a position validator does: scheme checks first,
 * then, only if they pass, the level and grade range of the job scheme and the range check. Each
 * case compares the full list of error texts, so both the wording and the order of messages
 * matter. Rows are saved with SeedRows.save, whose returned object also serves as the jobscm
 * reference in one case.
 */
package kd.hrmp.hbpm.business.utils;

import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PositionJobRelationCheckUtilTest {
    private final PositionJobRelationCheckUtil util = PositionJobRelationCheckUtil.getInstance();

    /**
     * Sets alternating key and value pairs on a new hbpm_positionhr object; an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
     */
    private static DynamicObject position(Object... values) {
        DynamicObject position = BusinessDataServiceHelper.newDynamicObject("hbpm_positionhr");
        for (int i = 0; i < values.length; i += 2) {
            position.set((String) values[i], values[i + 1]);
        }
        return position;
    }

    /** Checks in the order a position validator runs them: the schemes, then the ranges they give. */
    private List<String> check(DynamicObject position) {
        // Returning early keeps the range lookup from running on a position whose schemes are
        // missing or conflicting.
        List<String> errors = util.checkJobSystemRelated(position);
        if (!errors.isEmpty()) {
            return errors;
        }
        // The third argument is null in every case here.
        Map<String, List<DynamicObject>> range = util.getJobLevelGradeRange(position,
                position.getDynamicObject("jobscm"), null);
        return util.checkJobLevelGradeRange(position, range);
    }

    /** Grade scheme 50701 holds grades 50711 (seq 1) and 50712 (seq 2); grade 50719 is outside it. */
    @Test
    void gradeRangeMustLieInTheGradeScheme() {
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject("hbjm_jobgradescmhr");
        scheme.set("id", 50701L);
        for (long id = 50711L; id <= 50712L; id++) {
            // Each grade entry is built from the entryentity collection's own type so it can be
            // added to that collection; seq is id minus 50710, giving 1 and 2.
            DynamicObject grade = new DynamicObject(scheme.getDynamicObjectCollection("entryentity").getDynamicObjectType());
            grade.set("id", id);
            grade.set("jobgrade_seq", (int) (id - 50710L));
            scheme.getDynamicObjectCollection("entryentity").add(grade);
            // The matching hbjm_jobgradehr rows carry the same seq and point back to scheme 50701.
            save("hbjm_jobgradehr", "id", id, "jobgradeseq", (int) (id - 50710L), "jobgradescm", 50701L);
        }
        new HRBaseServiceHelper("hbjm_jobgradescmhr").save(new DynamicObject[]{scheme});
        // Grade 50719 has seq 9 and no grade scheme, so it lies outside 50701.
        save("hbjm_jobgradehr", "id", 50719L, "jobgradeseq", 9);
        save("bos_org", "id", 50705L, "number", "W-BU");

        assertEquals(Collections.emptyList(), check(position("orgdesignbu", 50705L, "jobgradescm", 50701L,
                "lowjobgrade", 50711L, "highjobgrade", 50712L)));
        // 50719 as highest grade is outside the scheme, so only the highest grade is reported.
        assertEquals(Arrays.asList("“最高职等”无效。"), check(position("orgdesignbu", 50705L, "jobgradescm", 50701L,
                "lowjobgrade", 50711L, "highjobgrade", 50719L)));
        // A low grade with seq 2 above a high grade with seq 1 gives the ordering error.
        assertEquals(Arrays.asList("“最高职等”必须大于“最低职等”。"), check(position("orgdesignbu", 50705L,
                "jobgradescm", 50701L, "lowjobgrade", 50712L, "highjobgrade", 50711L)));
        // With a job scheme instead of a grade scheme, the high grade 50712 and the unset low
        // grade are both expected to be reported as invalid.
        assertEquals(Arrays.asList("“最低职等”、“最高职等”无效。"), check(position("orgdesignbu", 50705L,
                "highjobgrade", 50712L, "jobscm", save("hbjm_jobscmhr", "id", 50706L, "number", "W-SCM"))));
    }

    @Test
    void schemesNeedTheirOrgAndExcludeEachOther() {
        // Without orgdesignbu the org message is the only one, even though a grade scheme is set.
        assertEquals(Arrays.asList("请先选择职位体系管理组织。"), check(position("jobgradescm", 50701L)));
        assertEquals(Arrays.asList("“职位体系方案.编码”和“职等方案.编码”不能同时有值。"), check(position(
                "orgdesignbu", 50705L, "jobscm", 50706L, "jobgradescm", 50701L)));
        // A grade set with neither scheme is refused.
        assertEquals(Arrays.asList("请先选择职位体系方案或者职等方案。"), check(position("orgdesignbu", 50705L,
                "lowjobgrade", 50711L)));
    }
}
