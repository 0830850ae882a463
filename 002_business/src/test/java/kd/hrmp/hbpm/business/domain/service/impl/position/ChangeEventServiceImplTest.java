/*
 * Drives ChangeEventServiceImpl.handleChangeEvent with arrays of before and after position
 * versions, then checks the rows it writes. These are a change summary per changed position,
 * detail and operation rows keyed by the event, a change message, and change record entries with
 * per-property details. Versions are seeded through SeedRows.save and read back, so the service
 * works on stored rows. A second call with no before versions shows a summary written without a
 * message. delEvent then removes the event's summary and operation rows again.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import static kd.hrmp.hbpm.business.SeedRows.day;
import static kd.hrmp.hbpm.business.SeedRows.rows;
import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

class ChangeEventServiceImplTest {

    /**
     * Seeds one hbpm_positionhr version with a fixed bsed, change codes 1020 and admin org 46090.
     * The number is CE plus the boid, and initstatus is "1" only for boid 46010 and "2" for the
     * others.
     */
    static DynamicObject version(long id, long boid, String name, String datastatus) {
        save("hbpm_positionhr", "id", id, "boid", boid, "number", "CE" + boid, "name", name, "datastatus", datastatus,
                "iscurrentversion", false, "bsed", day("2024-03-01"), "changeoperate", 1020L, "changescene", 1020L,
                "changetype", 1020L, "adminorg", 46090L, "initstatus", boid == 46010L ? "1" : "2");
        return rows("hbpm_positionhr", new QFilter("id", "=", id))[0];
    }

    @Test
    void changeEventWritesEventRowsMessagesAndChangeRecords() {
        DynamicObject[] before = {version(46001L, 46000L, "Old", "2"), version(46011L, 46010L, "Keep", "2")};
        DynamicObject[] after = {version(46002L, 46000L, "New", "1"), version(46012L, 46010L, "Keep", "1"),
                version(46022L, 46020L, "Pending", "0")};
        ChangeEventServiceImpl service = ChangeEventServiceImpl.getInstance();
        // The map links after version 46002 to bill 46099, which shows up as the summary's billid.
        // This call passes the flags false, true; the later call passes false, false and writes no
        // message.
        service.handleChangeEvent("10", before, after, Map.of(46002L, 46099L), false, true);
        // The message rows stay stored after clear, as the following reads of hbpm_changemsg show.
        new ChangeMsgServiceImpl().clear();

        DynamicObject sum = rows("hbpm_changetransum", new QFilter("targetposition", "=", 46000L))[0];
        assertEquals(46099L, sum.getLong("billid"));
        assertEquals(1020L, sum.getLong("changescene.id"));
        long event = sum.getLong("event");
        assertEquals(1, rows("hbpm_changetrandetail", new QFilter("event", "=", event)).length);
        DynamicObject op = service.getOpdetailByEventIds(List.of(event)).get(event).get(0);
        assertEquals(46001L, op.getLong("beforeposition"));
        assertEquals(46002L, op.getLong("afterposition"));
        DynamicObject msg = rows("hbpm_changemsg", new QFilter("position", "=", 46002L))[0];
        assertEquals(String.valueOf(event), msg.getString("number"));
        // The title is built from the boid-based number CE46000 and the after version's name New.
        assertEquals("变更岗位（编码：CE46000， 名称：New）", msg.getString("msgtitle"));
        assertEquals(46090L, msg.getLong("adminorg.id"));
        // Boid 46010 keeps the name Keep and gets no message row. It still gets a record event,
        // which has no detail rows.
        assertEquals(0, rows("hbpm_changemsg", new QFilter("position", "=", 46012L)).length);

        DynamicObject record = rows("hbpm_chgrecord", new QFilter("position", "=", 46000L))[0];
        DynamicObject recordEvent = rows("hbpm_chgrecordevt", new QFilter("event", "=", event))[0];
        assertEquals(record.getLong("id"), recordEvent.getLong("parent"));
        assertEquals(46002L, recordEvent.getLong("hisposition"));
        List<String> props = Arrays.stream(rows("hbpm_chgrecorddetail", new QFilter("parent", "=", recordEvent.getLong("id"))))
                .map(detail -> detail.getString("propkey")).collect(Collectors.toList());
        // Name is the only property that differs between 46001 and 46002, so exactly one detail
        // row with propkey name is expected.
        assertEquals(List.of("name"), props);
        long keptEvent = rows("hbpm_chgrecordevt", new QFilter("targetposition", "=", 46010L))[0].getLong("id");
        assertEquals(0, rows("hbpm_chgrecorddetail", new QFilter("parent", "=", keptEvent)).length);
        // 46020 has only an after version, with datastatus 0, and no summary is written for it.
        assertEquals(0, rows("hbpm_changetransum", new QFilter("targetposition", "=", 46020L)).length);

        // A null before array and a null bill map are accepted. A summary is still written, but
        // with the last flag false no message row appears.
        service.handleChangeEvent("10", null, new DynamicObject[]{version(46032L, 46030L, "Quiet", "1")}, null, false, false);
        assertEquals(1, rows("hbpm_changetransum", new QFilter("targetposition", "=", 46030L)).length);
        assertEquals(0, rows("hbpm_changemsg", new QFilter("position", "=", 46032L)).length);

        // delEvent is given the position boid 46000, not the event id, yet it removes that event's
        // summary and operation detail rows.
        service.delEvent(List.of(46000L));
        assertEquals(0, rows("hbpm_changetransum", new QFilter("event", "=", event)).length);
        assertEquals(0, rows("hbpm_changeoperdetail", new QFilter("event", "=", event)).length);
        assertTrue(service.getOpdetailByEventIds(List.of(event)).isEmpty());
    }
}
