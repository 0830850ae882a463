/*
 * Drives one init batch of standard positions through validate, save, changeStatus and rollback.
 * Each stage uses a new service built by service() over the same InitInParam. The batch holds two
 * source rows, and row 22152 carries masterid "no number". Validation accepts both rows and writes
 * nothing. Save stores 22151 and reports 22152 as an error. changeStatus moves the stored row from
 * status 0 to 1, and rollback deletes it.
 */
package kd.hrmp.hbpm.business.service.position;

import static kd.hrmp.hbpm.business.SeedRows.save;
import static kd.hrmp.hbpm.business.application.impl.position.DarkPositionData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.InitInParam;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class StandardPositionInitServiceImplTest {

    /**
     * Configures a fresh service for one stage; the source and target statuses matter only to the
     * changeStatus stage here.
     */
    private static StandardPositionInitServiceImpl service(InitInParam batch, String source, String target) {
        StandardPositionInitServiceImpl service = new StandardPositionInitServiceImpl();
        service.setInitInParam(batch);
        service.setSourceStatus(source);
        service.setTargetStatus(target);
        return service;
    }

    /**
     * Builds a mutable copy of the default source row, then applies extra key/value pairs taken
     * two at a time, which may override a default; an odd-length argument list would index past
     * its end.
     */
    private static Map<String, Object> source(String number, Object... more) {
        Map<String, Object> row = new HashMap<>(Map.of("number", number, "name", number, "bsed", "2023-01-01",
                "positiontype", "PT22101", "enable", "1"));
        for (int i = 0; i < more.length; i += 2) {
            row.put((String) more[i], more[i + 1]);
        }
        return row;
    }

    @Test
    void anInitBatchIsValidatedSavedMovedOnAndRolledBack() {
        save("hbpm_positiontype", "id", 22101L, "number", "PT22101");
        InitInParam batch = new InitInParam("hbpm_stposition", 22181L);
        batch.addData(22151L, source("SI22151"));
        batch.addData(22152L, source("SI22152", "masterid", "no number"));
        StandardPositionInitServiceImpl validate = service(batch, null, null);
        validate.validate();
        // Validation reports both record ids as successes, including 22152 with its unusable
        // masterid.
        assertEquals(Set.of(22151L, 22152L), validate.getInitOutParam().getSuccessMsgs().keySet());
        // Validation writes no rows for the batch.
        assertEquals(false, new HRBaseServiceHelper("hbpm_stposition").isExists(new QFilter("initbatch", "=", 22181L)));

        StandardPositionInitServiceImpl save = service(batch, null, null);
        save.save();
        assertEquals(Set.of(22152L), save.getInitOutParam().getErrorMsgs().keySet());
        // The success message carries the new primary key as a string, which is parsed back into
        // the stored id.
        long id = Long.parseLong(save.getInitOutParam().getSuccessMsgs().get(22151L).getPkValue());
        DynamicObject std = stored("hbpm_stposition", "number,initbatch,initstatus,positiontype", id);
        // The stored row keeps its number and batch id, starts with initstatus "0", and has its
        // position type resolved from number PT22101 to id 22101.
        assertEquals("SI22151/22181/0/22101", std.getString("number") + "/" + std.getLong("initbatch") + "/"
                + std.getString("initstatus") + "/" + std.getLong("positiontype"));

        StandardPositionInitServiceImpl changeStatus = service(batch, "0", "1");
        changeStatus.changeStatus();
        assertTrue(changeStatus.getInitOutParam().getHandleIdSet().contains(id));
        assertEquals("1", stored("hbpm_stposition", "initstatus", id).getString("initstatus"));
        StandardPositionInitServiceImpl rollback = service(batch, null, null);
        rollback.rollback();
        // Rollback handles exactly the one saved id, and the assertion below shows that the row is
        // gone afterwards.
        assertEquals(Set.of(id), rollback.getInitOutParam().getHandleIdSet());
        assertNull(stored("hbpm_stposition", "id", id));
    }
}
