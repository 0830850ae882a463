// Stand-in for the platform's kd.hr.hbp.business.init.InitInParam: one data-init batch (entity, batch number, source rows by source row id).
package kd.hr.hbp.business.init;

import java.util.LinkedHashMap;
import java.util.Map;

public class InitInParam {

    private final String entityNumber;
    private final Long batchNumber;
    private final Map<Long, Map<String, Object>> data = new LinkedHashMap<>();

    public InitInParam(String entityNumber, Long batchNumber) {
        this.entityNumber = entityNumber;
        this.batchNumber = batchNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Long getBatchNumber() {
        return batchNumber;
    }

    /**
     * Adds a source row under its id. Keys are field names; a reference field's value is the
     * referenced object's number (or its id as a number), a date is a Date or "yyyy-MM-dd[ HH:mm:ss]".
     */
    public void addData(Long sourceRowId, Map<String, Object> row) {
        data.put(sourceRowId, row);
    }

    /** The source rows by source row id, in the order added. */
    public Map<Long, Map<String, Object>> getData() {
        return data;
    }
}
