/*
 * Tests ChangeMsgServiceImpl's store-then-send cycle. handleChangeMsg writes hbpm_changemsg rows
 * for the positions matched to the summary rows given to the constructor. sendMsg publishes
 * pending rows through HRProducerServiceHelper, and retrySend publishes given rows again.
 * Publications are counted from the helper's record of published actions, matched by message id.
 * The calls run in this order: construct with summaries, handleChangeMsg, then either sendMsg or
 * clear before sending.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import static kd.hrmp.hbpm.business.SeedRows.rows;
import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

class ChangeMsgServiceImplTest {

    /**
     * Builds an unsaved summary row that links a position boid to an event id, stamped with the
     * current time.
     */
    private static DynamicObject event(long position, long event) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("hbpm_changetransum");
        row.set("targetposition", position);
        row.set("event", event);
        row.set("createtime", new Date());
        return row;
    }

    /**
     * Keeps only actions whose msgNumber equals this message row's id, so publications of other
     * messages in the run are not counted.
     */
    private static List<Map<String, Object>> published(DynamicObject msg) {
        return HRProducerServiceHelper.getPublishedActions().stream()
                .filter(action -> msg.getString("id").equals(action.get("msgNumber"))).collect(Collectors.toList());
    }

    @Test
    void messagesAreStoredThenPublishedOnceAndRetried() {
        // Operate 1030 with type 1040 yields a stored message, while the row below, with operate
        // 1010 and type 1050, yields none.
        DynamicObject disabled = save("hbpm_positionhr", "id", 48001L, "boid", 48000L, "number", "MS1", "name", "Msg",
                "changeoperate", 1030L, "changetype", 1040L);
        DynamicObject initial = save("hbpm_positionhr", "id", 48011L, "boid", 48010L, "changeoperate", 1010L,
                "changetype", 1050L);
        ChangeMsgServiceImpl service = new ChangeMsgServiceImpl(List.of(event(48000L, 48050L), event(48010L, 48051L)));
        service.handleChangeMsg(List.of(disabled, initial));
        assertEquals(0, rows("hbpm_changemsg", new QFilter("position", "=", 48011L)).length);
        DynamicObject msg = rows("hbpm_changemsg", new QFilter("position", "=", 48001L))[0];
        // A new message starts with sendstate "0"; after sending, its stored sendstate is "1".
        assertEquals("0", msg.getString("sendstate"));
        assertEquals("禁用岗位（编码：MS1， 名称：Msg）", msg.getString("msgtitle"));

        // Calling sendMsg twice still gives a single publication of this message.
        service.sendMsg();
        service.sendMsg();
        assertEquals(1, published(msg).size());
        // Both actionId and msgPubNo are expected to be fixed values for this message.
        assertEquals(1030030L, published(msg).get(0).get("actionId"));
        assertEquals("MP20220317000085", published(msg).get(0).get("msgPubNo"));
        assertEquals("1", rows("hbpm_changemsg", new QFilter("id", "=", msg.getLong("id")))[0].getString("sendstate"));

        // The row passed here is the copy read before sending, and retrySend publishes it again,
        // so the count reaches two.
        service.retrySend(new DynamicObject[]{msg});
        assertEquals(2, published(msg).size());
    }

    @Test
    void clearedMessagesAreNotSent() {
        DynamicObject position = save("hbpm_positionhr", "id", 48021L, "boid", 48020L, "changeoperate", 1020L);
        ChangeMsgServiceImpl service = new ChangeMsgServiceImpl(List.of(event(48020L, 48052L)));
        service.handleChangeMsg(List.of(position));
        // clear, called after handleChangeMsg and before sendMsg, means nothing is published. The
        // message row itself is still stored, as the query below finds it.
        service.clear();
        service.sendMsg();
        DynamicObject msg = rows("hbpm_changemsg", new QFilter("position", "=", 48021L))[0];
        assertEquals(0, published(msg).size());
    }

    @Test
    void disableMessagesAreStoredChildrenFirstOthersParentsFirst() {
        // The loop runs once for operate 1030 and once for 1020. The parent id is 48130 and 48120
        // in turn, and the child id is the parent id plus one.
        for (long operate : new long[]{1030L, 1020L}) {
            long parentId = 48100L + operate - 1000L;
            DynamicObject parent = save("hbpm_positionhr", "id", parentId, "boid", parentId, "changeoperate", operate);
            DynamicObject child = save("hbpm_positionhr", "id", parentId + 1, "boid", parentId + 1, "parent", parentId,
                    "changeoperate", operate);
            // In both runs the parent is passed before the child, so only the storing order can
            // differ.
            new ChangeMsgServiceImpl(List.of(event(parentId, 1L), event(parentId + 1, 2L))).handleChangeMsg(List.of(parent, child));
            new ChangeMsgServiceImpl().clear();
            long parentMsg = rows("hbpm_changemsg", new QFilter("position", "=", parentId))[0].getLong("id");
            long childMsg = rows("hbpm_changemsg", new QFilter("position", "=", parentId + 1))[0].getLong("id");
            // For 1030 the child's message id must be lower than the parent's, and for 1020
            // higher. The check reads ids as a sign of save order.
            assertEquals(operate == 1030L, childMsg < parentMsg);
        }
    }
}
