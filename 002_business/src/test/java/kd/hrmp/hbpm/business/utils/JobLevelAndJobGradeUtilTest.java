/*
 * Checks that the level and grade util returns, per position id under "data", the levels and
 * grades a position's bounds cover, using the JobSeed schemes. An empty input returns code 203.
 */
package kd.hrmp.hbpm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class JobLevelAndJobGradeUtilTest {
    @Test
    void rangesAreExpandedBetweenTheBounds() {
        JobSeed.init();
        DynamicObject position = JobSeed.object("hbpm_positionhr", 80501L, "P1");
        // Both level bounds are given, L2 and L4, and they expand to L2, L3, L4. For grades only a
        // low bound is set, and the result holds just that grade.
        position.set("lowjoblevel", 80102L);
        position.set("highjoblevel", 80104L);
        position.set("lowjobgrade", 80203L);
        Map<String, Object> result = JobLevelAndJobGradeUtil.queryStdPostionOrPositionLevelAndGrade(new DynamicObject[]{position});
        Map<String, List<DynamicObject>> ranges = ((Map<Long, Map<String, List<DynamicObject>>>) result.get("data")).get(80501L);
        assertEquals(List.of("L2", "L3", "L4"), ranges.get("joblevel").stream().map(l -> l.getString("number")).collect(Collectors.toList()));
        assertEquals(List.of(80203L), ranges.get("jobgrade").stream().map(l -> l.getLong("id")).collect(Collectors.toList()));
        assertEquals(203, JobLevelAndJobGradeUtil.queryStdPostionOrPositionLevelAndGrade(new DynamicObject[0]).get("code"));
    }

    @Test
    void boundsFromTwoRowsOfOnePositionAreKeptAsGiven() {
        JobSeed.init();
        DynamicObject low = JobSeed.object("hbpm_positionhr", 80503L, "P3");
        low.set("lowjoblevel", 80102L);
        low.set("lowjobgrade", 80201L);
        low.set("highjobgrade", 80202L);
        // A second row with the same id carries the high level, while the first row carries the
        // low level and both grade bounds.
        DynamicObject high = JobSeed.object("hbpm_positionhr", 80503L, "P3");
        high.set("highjoblevel", 80104L);
        Map<String, Object> result = JobLevelAndJobGradeUtil.queryStdPostionOrPositionLevelAndGrade(new DynamicObject[]{low, high});
        List<DynamicObject> levels = ((Map<Long, Map<String, List<DynamicObject>>>) result.get("data")).get(80503L).get("joblevel");
        // The two rows' bounds come back as they are, L2 then L4, with no L3 filled in between.
        assertEquals(List.of(80102L, 80104L), levels.stream().map(l -> l.getLong("id")).collect(Collectors.toList()));
    }
}
