/*
 * Seeds three versions of a position for each boid and runs the future-effect task once. The
 * versions are a current row, a row that ended yesterday, and a future row starting today. For a
 * position with an empty createmode, the future row becomes effective, the expired row is marked
 * "2", and the row whose id equals the boid takes the new name. A position with createmode "3" is
 * left unchanged.
 */
package kd.hrmp.hbpm.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class PosistionFutureEffectTaskTest {
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_positionhr");

    private void position(long boid, String createmode) throws Exception {
        Date past = HRDateTimeUtils.parseDate("2020-01-01");
        Date today = HRDateTimeUtils.getNowDate();
        Date end = HRDateTimeUtils.parseDate("2999-12-31");
        // Columns are id, iscurrentversion, datastatus, bsed, bsled and name; the first row's id
        // equals the boid.
        Object[][] rows = {{boid, "1", "1", past, end, "Old"},
                {boid + 1, "0", "1", past, new Date(today.getTime() - 86400000L), "Old"},
                {boid + 2, "0", "0", today, end, "New"}};
        for (Object[] r : rows) {
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("id", r[0]);
            row.set("boid", boid);
            row.set("iscurrentversion", r[1]);
            row.set("datastatus", r[2]);
            row.set("bsed", r[3]);
            row.set("bsled", r[4]);
            row.set("name", r[5]);
            row.set("number", "T2-" + boid);
            row.set("createmode", createmode);
            helper.save(new DynamicObject[]{row});
        }
    }

    private DynamicObject row(long id) {
        // Reloads the row on every call, so the checks read stored state after the task has run.
        return helper.loadDynamicObject(new QFilter("id", "=", id));
    }

    private String status(long id) {
        return row(id).getString("datastatus");
    }

    private String name(long id) {
        return row(id).getString("name");
    }

    @Test
    void dueFutureVersionTakesEffectButDarkOneWaits() throws Exception {
        position(70100L, "");
        position(70110L, "3");
        new PosistionFutureEffectTask().execute(RequestContext.get(), new HashMap<>());
        assertEquals("1", status(70102L));
        assertEquals("2", status(70101L));
        // The row with id 70100, which is also the boid, takes the future version's name.
        assertEquals("New", name(70100L));
        assertEquals("0", status(70112L));
        assertEquals("Old", name(70110L));
    }
}
