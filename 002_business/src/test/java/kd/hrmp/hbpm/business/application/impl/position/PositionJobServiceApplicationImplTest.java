/*
 * Checks queryPositionRefJobHisInfo, which takes position business ids and a date. For each known
 * position it answers the position version and maps for its job, job sequence, job family, grade
 * and level as they stood on that date. Rows are written straight into the job, grade, level and
 * position entities, with versions tied together by boid and bounded by bsed and bsled.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import static kd.hrmp.hbpm.business.SeedRows.day;
import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.hrmp.hbpm.business.domain.service.impl.position.PositionJobServiceImpl;

class PositionJobServiceApplicationImplTest {

    /**
     * Writes one version row that is not flagged current and has status "1", valid from `from` to
     * `to`, with number and name equal. The `more` key/value pairs are appended after the fixed
     * ones, so a call can add references such as job 42010 or jobseq 42040.
     */
    private static void version(String entity, long id, long boid, String number, String from, String to, Object... more) {
        Object[] values = {"id", id, "boid", boid, "number", number, "name", number, "iscurrentversion", false,
                "datastatus", "1", "bsed", day(from), "bsled", day(to)};
        // Both arrays are concatenated into one key/value sequence because save takes a single
        // varargs list.
        Object[] all = new Object[values.length + more.length];
        System.arraycopy(values, 0, all, 0, values.length);
        System.arraycopy(more, 0, all, values.length, more.length);
        save(entity, all);
    }

    @Test
    void positionsGetTheJobGradeAndLevelVersionsOfTheDate() {
        save("hbjm_jobseqhr", "id", 42040L, "number", "SEQ", "name", "Seq");
        save("hbjm_jobfamilyhr", "id", 42041L, "number", "FAM", "name", "Fam");
        // Job 42010 has two versions split at 2021-01-01. The query date 2020-06-01 falls inside
        // the first version, so 42012, with its sequence and family, is expected rather than
        // 42013.
        version("hbjm_jobhr", 42012L, 42010L, "J-OLD", "2000-01-01", "2020-12-31", "jobseq", 42040L, "jobfamily", 42041L);
        version("hbjm_jobhr", 42013L, 42010L, "J-NEW", "2021-01-01", "2999-12-31");
        version("hbjm_jobgradehr", 42021L, 42020L, "G1", "2000-01-01", "2999-12-31");
        version("hbjm_joblevelhr", 42031L, 42030L, "L1", "2000-01-01", "2999-12-31");
        // P1 sets only the low and high grade (both 42020) and the low level; its high level is
        // left unset and must come back null.
        version("hbpm_positionhr", 42001L, 42000L, "P1", "2000-01-01", "2999-12-31", "job", 42010L,
                "lowjobgrade", 42020L, "highjobgrade", 42020L, "lowjoblevel", 42030L);
        version("hbpm_positionhr", 42003L, 42002L, "P2", "2019-01-01", "2999-12-31");

        // Id 42004 has no position row, so the answer is expected to hold only 42000 and 42002.
        Map<Long, Map<String, Object>> info = new PositionJobServiceApplicationImpl()
                .queryPositionRefJobHisInfo(List.of(42000L, 42002L, 42004L), day("2020-06-01"));
        Map<String, Object> position = info.get(42000L);
        assertEquals(42001L, position.get("id"));
        assertEquals(42012L, ((Map<?, ?>) position.get("jobinfo")).get("id"));
        assertEquals("SEQ", ((Map<?, ?>) position.get("jobseq")).get("number"));
        assertEquals("FAM", ((Map<?, ?>) position.get("jobfamily")).get("number"));
        // The old job version sets no job class, so that entry is absent.
        assertNull(position.get("jobclass"));
        assertEquals(42021L, ((Map<?, ?>) position.get("lowjobgrade")).get("id"));
        assertEquals("L1", ((Map<?, ?>) position.get("lowjoblevel")).get("number"));
        assertNull(position.get("highjoblevel"));
        // P2 references no job, so its entry exists but has no job info.
        assertNull(info.get(42002L).get("jobinfo"));
        assertEquals(2, info.size());
    }
}
