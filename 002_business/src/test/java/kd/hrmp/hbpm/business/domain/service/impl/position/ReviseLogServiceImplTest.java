/*
 * Tests ReviseLogServiceImpl in two steps. saveReviseLog stores a revise log for a revised
 * position, and getReviseVersionEntry reads that log's entry back. Two copies of one stored
 * position stand for the before and after versions; the after copy gets a new id and a new parent.
 * Scene 1080 with a changed parent gives a log, while scene 1020, or before and after being the
 * same object, gives null.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import static kd.hrmp.hbpm.business.SeedRows.rows;
import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbpm.business.utils.model.ChangeDetailEntity;

class ReviseLogServiceImplTest {

    /**
     * Event id, operate and explanation are fixed; the scene varies, and the effective date comes
     * from the after version.
     */
    private static ChangeDetailEntity revise(DynamicObject before, DynamicObject after, long scene) {
        return new ChangeDetailEntity(after.getLong("boid"), before, after, 43090L, new Date(), 7L, 1040L, 1060L,
                scene, 0L, after.getDate("bsed"), "wrong parent");
    }

    @Test
    void aRevisedParentIsLoggedWithBothVersions() {
        save("hbpm_positionhr", "id", 43001L, "boid", 43000L, "number", "RV1", "parent", 43010L, "org", 43020L);
        DynamicObject before = rows("hbpm_positionhr", new QFilter("id", "=", 43001L))[0];
        DynamicObject after = rows("hbpm_positionhr", new QFilter("id", "=", 43001L))[0];
        after.set("id", 43002L);
        after.set("parent", 43011L);
        ReviseLogServiceImpl service = new ReviseLogServiceImpl();

        DynamicObject log = service.saveReviseLog(revise(before, after, 1080L));
        DynamicObject stored = rows("hbpm_reviselog", new QFilter("id", "=", log.getLong("id")))[0];
        assertEquals(43000L, stored.getLong("positionbo.id"));
        assertEquals(43020L, stored.getLong("org.id"));
        assertEquals("wrong parent", stored.getString("reviseexplain"));
        DynamicObject entry = service.getReviseVersionEntry(log.getLong("id"));
        assertEquals("parent", entry.getString("revisefieldname"));
        // The entry stores the two version ids, not the parent values 43010 and 43011.
        assertEquals(43001L, entry.getLong("revisebefore"));
        assertEquals(43002L, entry.getLong("reviseafter"));

        assertNull(service.saveReviseLog(revise(before, after, 1020L)));
        assertNull(service.saveReviseLog(revise(before, before, 1080L)));
    }
}
