/*
 * Runs the four init operations of PositionInitDomainDataServiceImpl on one batch of three
 * position rows: validate, save, changeStatus and rollback. Each operation gets a fresh service
 * built from the same input, so state passes between steps only through stored rows with initbatch
 * 45000. IP1 and IP2 are valid, and IP3 names a parent number that does not exist. changeStatus
 * and rollback act on what save stored, so the steps must run in this order.
 */
package kd.hrmp.hbpm.business.service.position;

import static kd.hrmp.hbpm.business.SeedRows.org;
import static kd.hrmp.hbpm.business.SeedRows.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.InitInParam;
import kd.hr.hbp.business.init.InitOutParam;

class PositionInitDomainDataServiceImplTest {
    /**
     * The init batch id, shared by the fixture and every query.
     */
    private static final long BATCH = 45000L;

    private static PositionInitDomainDataServiceImpl service() {
        PositionInitDomainDataServiceImpl service = new PositionInitDomainDataServiceImpl();
        InitInParam in = new InitInParam("hbpm_positionhr", BATCH);
        in.addData(45001L, row("IP1", null));
        in.addData(45002L, row("IP2", "IP1"));
        in.addData(45003L, row("IP3", "NOPE"));
        service.setInitInParam(in);
        return service;
    }

    private static Map<String, Object> row(String number, String parent) {
        Map<String, Object> row = new HashMap<>();
        row.put("number", number);
        row.put("name", "Init " + number);
        // Admin org 45080 is seeded by the test before any service runs.
        row.put("adminorg", 45080L);
        row.put("bsed", "2024-01-01");
        row.put("parent", parent);
        return row;
    }

    /**
     * Returns the current versions of this batch in the given initstatus.
     */
    private static DynamicObject[] batch(String status) {
        return rows("hbpm_positionhr", new QFilter("initbatch", "=", BATCH), new QFilter("initstatus", "=", status),
                new QFilter("iscurrentversion", "=", "1"));
    }

    @Test
    void batchIsValidatedSavedMovedOnAndRolledBack() {
        org(45080L, "P2INIT", 0L);
        PositionInitDomainDataServiceImpl validate = service();
        validate.validate();
        // validate stores nothing, but it reports IP1 and IP2 as successes and IP3 as an error.
        assertEquals(0, batch("0").length);
        assertEquals(2, validate.getInitOutParam().getSuccessMsgs().size());
        assertTrue(validate.getInitOutParam().getErrorMsgs().containsKey(45003L));

        PositionInitDomainDataServiceImpl save = service();
        save.save();
        InitOutParam out = save.getInitOutParam();
        // Each success entry's pk value is the stored id as a string.
        long ip1 = Long.parseLong(out.getSuccessMsgs().get(45001L).getPkValue());
        DynamicObject ip2 = rows("hbpm_positionhr", new QFilter("id", "=",
                Long.parseLong(out.getSuccessMsgs().get(45002L).getPkValue())))[0];
        assertEquals(ip1, ip2.getLong("parent.id"));
        assertEquals(1050L, ip2.getLong("changetype.id"));
        // A new row gets change type 1050 and takes its establishmentdate from bsed.
        assertEquals(ip2.getDate("bsed"), ip2.getDate("establishmentdate"));
        assertEquals(2, batch("0").length);

        PositionInitDomainDataServiceImpl change = service();
        // Moves the batch's rows from status "0" to "1", and the handled ids include IP1's stored
        // id.
        change.setSourceStatus("0");
        change.setTargetStatus("1");
        change.changeStatus();
        assertTrue(change.getInitOutParam().getHandleIdSet().contains(ip1));
        assertEquals(2, batch("1").length);

        PositionInitDomainDataServiceImpl rollback = service();
        // Rollback deletes every row of the batch and reports the ids it handled.
        rollback.rollback();
        assertTrue(rollback.getInitOutParam().getHandleIdSet().contains(ip1));
        assertEquals(0, rows("hbpm_positionhr", new QFilter("initbatch", "=", BATCH)).length);
    }
}
