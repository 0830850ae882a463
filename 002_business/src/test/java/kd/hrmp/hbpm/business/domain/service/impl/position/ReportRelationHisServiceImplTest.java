/*
 * Checks how ReportRelationHisServiceImpl, given a change on a position, finds the reporting
 * relation versions that change touched and the version before each. The fixture saves the later
 * version first and a single roleshisevent row for version 50501, stamped now. The first change is
 * 200 ms after that stamp and pairs 50501 with 50502. A second change, 5 seconds before it, finds
 * no previous version ids.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hbpm.business.domain.bo.workrole.ReportRelationHisPreDataVersionBo;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;

class ReportRelationHisServiceImplTest {

    /**
     * Every version belongs to relation boid 50500 and work role 50511; only the dates, parent and
     * modify time vary.
     */
    private static void version(long id, String bsed, String bsled, long parent, java.util.Date modified) {
        save("hbpm_reportingrelation", "id", id, "boid", 50500L, "iscurrentversion", false, "datastatus", "1",
                "role", 50511L, "parent", parent, "reportingtype", 50519L, "enable", "1",
                "bsed", Date.valueOf(bsed), "bsled", Date.valueOf(bsled), "modifytime", modified);
    }

    /** Position 50521's work role 50511 has a dotted-line relation 50500 in two versions; the later one is stored first. */
    @Test
    void theChangedVersionIsPairedWithTheVersionBeforeIt() {
        long now = System.currentTimeMillis();
        save("hbpm_workroleshr", "id", 50511L, "boid", 50511L, "iscurrentversion", true, "position", 50521L);
        // Saved first is version 50501, running from 2024-06-01, with parent 50513, modified one
        // minute ago.
        version(50501L, "2024-06-01", "2999-12-31", 50513L, new java.util.Date(now - 60000L));
        // Then version 50502, covering 2024-01-01 to 2024-05-31, with parent 50512, modified two
        // minutes ago.
        version(50502L, "2024-01-01", "2024-05-31", 50512L, new java.util.Date(now - 120000L));
        save("hbpm_roleshisevent", "id", 50531L, "vid", 50501L, "modifytime", new java.util.Date(now));

        // The change is timed at now plus 200 ms, and its effective date of 2024-06-01 equals the
        // later version's bsed.
        ChangeDetailEntity change = new ChangeDetailEntity(50521L, null, null, 50541L, new java.util.Date(now + 200L),
                0L, 0L, 0L, 0L, 0L, Date.valueOf("2024-06-01"), null);
        List<ReportRelationHisPreDataVersionBo> bos = new ReportRelationHisServiceImpl()
                .getNonAdminReportRelationPreVersionDataByPositions(Arrays.asList(change));
        assertEquals(1, bos.get(0).getData().size());
        assertEquals(50513L, bos.get(0).getData().get(0).getLong("parent"));
        // The previous version is 50502, which ends the day before 50501 starts.
        assertEquals(Collections.singletonList(50502L), bos.get(0).getPreVersionIds());

        // A change at another time than any version's event finds nothing.
        ChangeDetailEntity other = new ChangeDetailEntity(50521L, null, null, 50542L, new java.util.Date(now - 5000L),
                0L, 0L, 0L, 0L, 0L, Date.valueOf("2024-06-01"), null);
        // When no version matches, the previous ids are null rather than an empty list.
        assertNull(new ReportRelationHisServiceImpl().getNonAdminReportRelationPreVersionDataByPositions(
                Arrays.asList(other)).get(0).getPreVersionIds());
    }
}
