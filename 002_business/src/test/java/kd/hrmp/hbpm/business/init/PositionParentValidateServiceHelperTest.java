/*
 * Saves an init batch through PositionInitDomainDataServiceImpl in which parents are given by
 * position number. It checks that a parent found in the same batch resolves to its saved id, while
 * an unknown parent number makes that row an error.
 */
package kd.hrmp.hbpm.business.init;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.InitInParam;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.service.position.PositionInitDomainDataServiceImpl;

class PositionParentValidateServiceHelperTest {

    /**
     * Builds a row map as the init service reads it: the number doubles as the name, bsed is a
     * date string, and parent is a number or null.
     */
    private static Map<String, Object> row(String number, String parent) {
        Map<String, Object> row = new HashMap<>();
        row.put("number", number);
        row.put("name", number);
        row.put("bsed", "2024-01-01");
        row.put("parent", parent);
        return row;
    }

    @Test
    void parentIsTakenByNumberFromTheBatch() {
        PositionInitDomainDataServiceImpl service = new PositionInitDomainDataServiceImpl();
        InitInParam in = new InitInParam("hbpm_positionhr", 70400L);
        in.addData(70401L, row("T6-P", null));
        in.addData(70402L, row("T6-C", "T6-P"));
        in.addData(70403L, row("T6-O", "T6-X"));
        service.setInitInParam(in);
        service.save();
        // Only row 70403 fails, as its parent T6-X is not in the batch, while T6-C's parent T6-P
        // is.
        assertEquals(Collections.singleton(70403L), service.getInitOutParam().getErrorMsgs().keySet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_positionhr");
        DynamicObject parent = helper.queryOne("id", new QFilter[]{new QFilter("number", "=", "T6-P"),
                new QFilter("initbatch", "=", 70400L), new QFilter("iscurrentversion", "=", "1")});
        DynamicObject child = helper.queryOne("parent", new QFilter[]{new QFilter("number", "=", "T6-C"),
                new QFilter("initbatch", "=", 70400L), new QFilter("iscurrentversion", "=", "1")});
        // The child's parent holds the id of T6-P's current version saved under batch 70400.
        assertEquals(parent.getLong("id"), child.getLong("parent"));
    }
}
