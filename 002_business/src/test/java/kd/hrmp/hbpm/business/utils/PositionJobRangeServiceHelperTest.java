/*
 * Checks how PositionJobRangeServiceHelper builds a job's level and grade range. initData takes
 * scheme, job and family ids and must run first. Each getLevelAndGradeRange call then returns a
 * map keyed by joblevelscm and jobgradescm, whose lists are compared by number. Rows come from
 * JobSeed plus the rows saved here, so the expected numbers and ids depend on that seed.
 */
package kd.hrmp.hbpm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.SeedRows;

class PositionJobRangeServiceHelperTest {
    /**
     * Maps the list under key to its numbers in list order; a missing key throws
     * NullPointerException, so each asserted key must be in the map.
     */
    private static List<String> numbers(Map<String, List<DynamicObject>> range, String key) {
        return range.get(key).stream().map(item -> item.getString("number")).collect(Collectors.toList());
    }

    @Test
    void rangeComesFromJobThenFamilyThenJobScheme() {
        JobSeed.init();
        // Job 80401 is tied to scheme 80300 and family 80600 before saving, so the family scheme
        // row saved below matches it.
        DynamicObject job = JobSeed.object("hbjm_jobhr", 80401L, "J2");
        job.set("jobscm", 80300L);
        job.set("jobfamily", 80600L);
        new HRBaseServiceHelper("hbjm_jobhr").save(new DynamicObject[]{job});
        DynamicObject family = JobSeed.object("hbjm_jobfamilyscm", 80601L, "F");
        family.set("jobscm", 80300L);
        family.set("jobfamily", 80600L);
        family.set("joblevelscm", 80100L);
        new HRBaseServiceHelper("hbjm_jobfamilyscm").save(new DynamicObject[]{family});
        PositionJobRangeServiceHelper helper = new PositionJobRangeServiceHelper();
        // Job 80400 is passed to initData too, though only 80401 gets a family here.
        helper.initData(Set.of(80300L), Set.of(80400L, 80401L), Set.of(80600L));
        DynamicObject jobScm = job.getDynamicObject("jobscm");

        // Job 80400 is read back from storage and has no family set in this test; its expected
        // range is narrower, levels L2 to L4 and grades G1 and G2.
        Map<String, List<DynamicObject>> ofJob = helper.getLevelAndGradeRange(null, null, new HRBaseServiceHelper("hbjm_jobhr").queryOne(80400L), jobScm);
        assertEquals(List.of("L2", "L3", "L4"), numbers(ofJob, "joblevelscm"));
        assertEquals(List.of("G1", "G2"), numbers(ofJob, "jobgradescm"));
        // Through family scheme 80601, job 80401 is expected to get levels L1 to L5 and grades G1
        // to G3, and the third level, L3, carries id 80103.
        Map<String, List<DynamicObject>> ofFamily = helper.getLevelAndGradeRange(null, null, job, jobScm);
        assertEquals(List.of("L1", "L2", "L3", "L4", "L5"), numbers(ofFamily, "joblevelscm"));
        assertEquals(List.of("G1", "G2", "G3"), numbers(ofFamily, "jobgradescm"));
        assertEquals(80103L, ofFamily.get("joblevelscm").get(2).getLong("id"));
        // Passing the scheme's own grade scheme as the second argument gives grades G1 to G3 and
        // an empty level list.
        Map<String, List<DynamicObject>> ofScheme = helper.getLevelAndGradeRange(null, jobScm.getDynamicObject("jobgradescm"), job, jobScm);
        assertEquals(List.of("G1", "G2", "G3"), numbers(ofScheme, "jobgradescm"));
        assertTrue(ofScheme.get("joblevelscm").isEmpty());
        // All-null input gives an empty map rather than an error.
        assertTrue(helper.getLevelAndGradeRange(null, null, null, null).isEmpty());
    }

    @Test
    void familyRangeIsKeptWhenAnotherSchemeLacksTheFamily() {
        JobSeed.init();
        SeedRows.save("hbjm_jobscmhr", "id", 80310L, "number", "JS2", "jobgradescm", 80200L);
        SeedRows.save("hbjm_jobfamilyscm", "id", 80611L, "number", "F2", "jobscm", 80310L, "jobfamily", 80610L, "joblevelscm", 80100L);
        DynamicObject job = JobSeed.object("hbjm_jobhr", 80402L, "J3");
        job.set("jobscm", 80310L);
        job.set("jobfamily", 80610L);
        PositionJobRangeServiceHelper helper = new PositionJobRangeServiceHelper();
        // LinkedHashSet fixes the order, so scheme 80310 is handled before 80300. Scheme 80300 has
        // no row for family 80610, and handling it later must not clear the five levels already
        // found through family scheme 80611.
        helper.initData(new LinkedHashSet<>(List.of(80310L, 80300L)), Set.of(), Set.of(80610L));
        assertEquals(5, helper.getLevelAndGradeRange(null, null, job, job.getDynamicObject("jobscm")).get("joblevelscm").size());
    }
}
