/*
 * Checks two methods of PositionChangeDetailServiceImpl. saveChangeDetail records a reporting
 * relation change for a position, and rollbackChangeDetailByBatchNumber removes it again using the
 * position's init batch. The fixture links position boid 47000 to work role 47200 and gives
 * relation 47100 two versions. Each version has a matching roleshisevent row, and the later one is
 * stamped with the change time.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import static kd.hrmp.hbpm.business.SeedRows.day;
import static kd.hrmp.hbpm.business.SeedRows.rows;
import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;

class PositionChangeDetailServiceImplTest {

    /**
     * Saves one reporting relation version together with a roleshisevent row keyed by the version
     * id, both carrying the same modify time.
     */
    private static void relation(long id, String bsed, Date modifytime, long parent) {
        save("hbpm_reportingrelation", "id", id, "boid", 47100L, "role", 47200L, "parent", parent, "reportingtype", 47300L,
                "iscurrentversion", false, "datastatus", "1", "bsed", day(bsed), "modifytime", modifytime);
        save("hbpm_roleshisevent", "vid", id, "modifytime", modifytime);
    }

    /**
     * Boid 47000, no before version and effective date 2024-03-01 are fixed; only the after row,
     * event id, time and scene vary.
     */
    private static ChangeDetailEntity change(DynamicObject after, long eventId, Date time, long scene) {
        return new ChangeDetailEntity(47000L, null, after, eventId, time, 1L, 1020L, 1030L, scene, 0L,
                day("2024-03-01"), null);
    }

    @Test
    void relationChangeIsRecordedWithItsVersionsAndRolledBackByBatch() {
        Date time = new Date();
        save("hbpm_workroleshr", "id", 47200L, "boid", 47200L, "position", 47000L);
        relation(47101L, "2024-01-01", day("2024-01-01"), 47201L);
        relation(47102L, "2024-03-01", time, 47202L);
        DynamicObject position = save("hbpm_positionhr", "id", 47001L, "boid", 47000L, "initbatch", 47900L,
                "iscurrentversion", false);

        // Two changes with scenes 1010 and 1030 share one record. The assertions read the detail
        // of event 47011, which has scene 1030.
        new PositionChangeDetailServiceImpl().saveChangeDetail(List.of(change(position, 47010L, time, 1010L),
                change(position, 47011L, time, 1030L)));
        DynamicObject record = rows("hbpm_chgrecord", new QFilter("position", "=", 47000L))[0];
        assertEquals(47900L, record.getLong("initbatch"));
        DynamicObject event = rows("hbpm_chgrecordevt", new QFilter("event", "=", 47011L))[0];
        assertEquals(record.getLong("id"), event.getLong("parent"));
        DynamicObject detail = rows("hbpm_chgrecorddetail", new QFilter("parent", "=", event.getLong("id")))[0];
        assertEquals("reportrelation", detail.getString("propkey"));
        // Before and after values are relation version ids as strings. 47101 starts in January,
        // and 47102 starts in March with the change time.
        assertEquals("47101", detail.getString("beforevalue"));
        assertEquals("47102", detail.getString("aftervalue"));

        // Rolling back batch 47900 deletes the record, its event and the event's details.
        new PositionChangeDetailServiceImpl().rollbackChangeDetailByBatchNumber(47900L);
        assertEquals(0, rows("hbpm_chgrecord", new QFilter("position", "=", 47000L)).length);
        assertEquals(0, rows("hbpm_chgrecordevt", new QFilter("event", "=", 47011L)).length);
        assertEquals(0, rows("hbpm_chgrecorddetail", new QFilter("parent", "=", event.getLong("id"))).length);
    }
}
