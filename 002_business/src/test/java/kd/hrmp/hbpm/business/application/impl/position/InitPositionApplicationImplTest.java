/*
 * Tests the init-batch operations of the position application. Rows are seeded straight into the
 * position, duty role, work role and reporting relation tables under one batch number.
 * refreshInitStatus and rollbackPosition are then called, and the four tables are counted by
 * batch. A good call answers code 200, an out-of-range status answers an error message, and
 * rollback of batch 0 answers 201.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

import static kd.hrmp.hbpm.business.SeedRows.rows;
import static kd.hrmp.hbpm.business.SeedRows.save;

class InitPositionApplicationImplTest {
    private static final String[] TABLES = {"hbpm_positionhr", "hbpm_dutyworkroles", "hbpm_workroleshr", "hbpm_reportingrelation"};

    private static void seed(long batch, long id) {
        // The position row points its job and standard position at id + 10, the job saved below;
        // for 40000 that is 40010, which is the standard position the test later finds. The other
        // three tables take id + 1 to id + 3.
        save(TABLES[0], "id", id, "iscurrentversion", true, "initbatch", batch, "job", id + 10, "stposition", id + 10);
        for (int i = 1; i < TABLES.length; i++) {
            // Only these three tables get initstatus "1"; after refresh all four must hold status
            // "2" for the batch.
            save(TABLES[i], "id", id + i, "iscurrentversion", true, "initbatch", batch, "initstatus", "1");
        }
        save("hbjm_jobhr", "id", id + 10, "boid", id + 10, "number", "J" + id, "name", "Job " + id, "iscurrentversion", true);
    }

    private static long count(String entity, String prop, Object value) {
        return rows(entity, new QFilter(prop, "=", value)).length;
    }

    @Test
    void refreshInitStatusMarksTheBatchAndCreatesDarkStandardPositions() {
        seed(40000L, 40000L);
        seed(40000L, 40020L);
        Map<String, Object> info = new HashMap<>();
        info.put("initbatch", 40000L);
        info.put("initstatus", "2");
        Map<String, Object> result = new InitPositionApplicationImpl().refreshInitStatus(info);
        assertEquals(200, result.get("code"));
        for (String table : TABLES) {
            assertEquals(2, rows(table, new QFilter("initbatch", "=", 40000L), new QFilter("initstatus", "=", "2")).length, table);
        }
        // Standard position 40010 comes from the job of position 40000 and carries create mode "3"
        // and the batch number.
        DynamicObject std = rows("hbpm_stposition", new QFilter("id", "=", 40010L))[0];
        assertEquals("3", std.getString("createmode"));
        assertEquals(40000L, std.getLong("initbatch"));
        assertEquals(1, count("hbpm_stposition", "id", 40030L));

        // Status "5" is refused with this message on the same batch.
        info.put("initstatus", "5");
        assertEquals("初始化状态值不在有效范围内；", new InitPositionApplicationImpl().refreshInitStatus(info).get("ErrMsg"));
    }

    @Test
    void rollbackPositionDeletesTheBatchFromFourEntities() {
        seed(40001L, 40040L);
        seed(40001L, 40060L);
        assertEquals(200, new InitPositionApplicationImpl().rollbackPosition(40001L).get("code"));
        for (String table : TABLES) {
            assertEquals(0, count(table, "initbatch", 40001L), table);
        }
        // Batch 0 gives code 201 instead of 200.
        assertEquals(201, new InitPositionApplicationImpl().rollbackPosition(0L).get("code"));
    }
}
