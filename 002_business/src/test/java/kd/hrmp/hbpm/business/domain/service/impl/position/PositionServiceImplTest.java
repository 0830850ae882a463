/*
 * Takes one PositionServiceImpl through a position's life in stored rows. batchSave creates
 * versions, batchChange adds a dated version, batchEnableOrDisable disables, revisePositionVersion
 * edits a stored version in place, batchDeleted removes a boid's rows, and
 * saveFutureEffectFailResult logs failures. Each step reads the stored rows back before the next
 * step builds on them.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import static kd.hrmp.hbpm.business.SeedRows.day;
import static kd.hrmp.hbpm.business.SeedRows.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class PositionServiceImplTest {
    private final PositionServiceImpl service = new PositionServiceImpl();

    /**
     * Builds an unsaved, enabled position with number PS plus the id and bsed 2024-01-01. The
     * first assertions show the id becomes the boid after saving.
     */
    private static DynamicObject position(long id, String name) {
        DynamicObject position = BusinessDataServiceHelper.newDynamicObject("hbpm_positionhr");
        position.set("id", id);
        position.set("number", "PS" + id);
        position.set("name", name);
        position.set("enable", "1");
        position.set("bsed", day("2024-01-01"));
        return position;
    }

    /**
     * Reads the row whose id equals the boid, which the later asserts treat as the current row.
     */
    private static DynamicObject current(long boid) {
        return rows("hbpm_positionhr", new QFilter("id", "=", boid))[0];
    }

    /**
     * Historical versions have iscurrentversion "0" and a datastatus of "0", "1" or "2".
     */
    private static DynamicObject[] versions(long boid) {
        return rows("hbpm_positionhr", new QFilter("boid", "=", boid), new QFilter("iscurrentversion", "=", "0"),
                new QFilter("datastatus", "in", new String[]{"0", "1", "2"}));
    }

    @Test
    void positionVersionsAreSavedChangedDisabledRevisedAndDeleted() {
        DynamicObject[] first = service.batchSave(new DynamicObject[]{position(49501L, "A"), position(49502L, "B")});
        assertEquals(2, first.length);
        assertEquals(49501L, first[0].getLong("boid"));
        // The returned rows are versions rather than the current row, so iscurrentversion is
        // false.
        assertFalse(first[0].getBoolean("iscurrentversion"));

        DynamicObject changed = current(49502L);
        changed.set("name", "B2");
        changed.set("bsed", day("2024-06-01"));
        DynamicObject second = service.batchChange(new DynamicObject[]{changed})[0];
        assertEquals(1020L, second.getLong("changetype.id"));
        // Changing the name and moving bsed to 2024-06-01 leaves two versions: the January
        // original and the June change.
        assertEquals(2, versions(49502L).length);
        assertEquals("B2", current(49502L).getString("name"));

        DynamicObject disabled = service.batchEnableOrDisable(new DynamicObject[]{current(49501L)}, "disable")[0];
        assertEquals("0", disabled.getString("enable"));
        assertEquals(1040L, disabled.getLong("changetype.id"));
        // The disable shows both on the returned version and on the current row.
        assertEquals("0", current(49501L).getString("enable"));

        DynamicObject revised = rows("hbpm_positionhr", new QFilter("id", "=", second.getLong("id")))[0];
        revised.set("parent", 49501L);
        // Revising returns the same version id instead of creating a new one, and the current row
        // picks up parent 49501.
        assertEquals(second.getLong("id"), service.revisePositionVersion(revised).getLong("id"));
        assertEquals(49501L, current(49502L).getLong("parent.id"));

        service.batchDeleted(List.of(49501L));
        // Both the versions, found by boid, and the current row, found by id, are gone.
        assertEquals(0, rows("hbpm_positionhr", new QFilter("boid", "=", 49501L)).length);
        assertEquals(0, rows("hbpm_positionhr", new QFilter("id", "=", 49501L)).length);

        // 49509 is never saved as a position, but the fail log is still written for it with the
        // given reason.
        service.saveFutureEffectFailResult(Map.of(49509L, "parent disabled"));
        assertEquals("parent disabled", rows("homs_posefflog", new QFilter("positionid", "=", 49509L))[0]
                .getString("failreason"));
    }
}
