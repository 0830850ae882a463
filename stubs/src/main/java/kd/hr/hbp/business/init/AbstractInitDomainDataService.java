// Stand-in for the platform's kd.hr.hbp.business.init.AbstractInitDomainDataService: base of a data-init service; turns a batch's source rows into data objects.
package kd.hr.hbp.business.init;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.lang.Lang;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * The platform sets the batch (setInitInParam) and, for a status change, the statuses, then calls
 * validate, save, changeStatus or rollback. Results go to getInitOutParam().
 */
public abstract class AbstractInitDomainDataService {

    /** initstatus of rows written by a data-init save (the batch is later moved on by changeStatus). */
    private static final String INIT_STATUS_SAVED = "0";

    private InitInParam initInParam;
    private final InitOutParam initOutParam = new InitOutParam();
    private String sourceStatus;
    private String targetStatus;
    /** Source row id -> primary key given to its object, so repeated reads give the same keys. */
    private final Map<Long, Long> sourceRowPks = new HashMap<>();

    protected AbstractInitDomainDataService() {
    }

    public abstract void validate();

    public abstract void save();

    public abstract void changeStatus();

    public abstract void rollback();

    public InitInParam getInitInParam() {
        return initInParam;
    }

    public void setInitInParam(InitInParam initInParam) {
        this.initInParam = initInParam;
    }

    public InitOutParam getInitOutParam() {
        return initOutParam;
    }

    public String getSourceStatus() {
        return sourceStatus;
    }

    public void setSourceStatus(String sourceStatus) {
        this.sourceStatus = sourceStatus;
    }

    public String getTargetStatus() {
        return targetStatus;
    }

    public void setTargetStatus(String targetStatus) {
        this.targetStatus = targetStatus;
    }

    /** {"data": the source rows as maps (copies), in order}. */
    public Map<String, Object> getInfoWithMap() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : initInParam.getData().values()) {
            rows.add(new LinkedHashMap<>(row));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", rows);
        return result;
    }

    /**
     * {"data": List<DynamicObject>, one new object of the batch's entity per source row,
     * "idmapping": Map<Object, Set<Long>>, primary key -> ids of the source rows behind it}.
     * Each row's fields are set on its object: a reference given by number is looked up in the
     * store (left empty when not found), date text is parsed, plain text goes to a
     * multi-language field as its zh_CN value (a map as its language values); unknown fields, entries and multi-select references
     * are skipped. A row that cannot be converted gets an error in getInitOutParam() and no object.
     */
    public Map<String, Object> getInfoWithDynamicObject() {
        String entityNumber = initInParam.getEntityNumber();
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        List<DynamicObject> data = new ArrayList<>();
        Map<Object, Set<Long>> idMapping = new LinkedHashMap<>();
        for (Map.Entry<Long, Map<String, Object>> entry : initInParam.getData().entrySet()) {
            Long sourceRowId = entry.getKey();
            DynamicObject object = new DynamicObject(entityType);
            String error = fill(object, entityType, entry.getValue());
            if (error != null) {
                initOutParam.addErrorMsg(sourceRowId, error);
                continue;
            }
            Long pk = sourceRowPks.computeIfAbsent(sourceRowId, id -> ORM.create().genLongId(entityNumber));
            object.set("id", pk);
            data.add(object);
            idMapping.computeIfAbsent(pk, key -> new LinkedHashSet<>()).add(sourceRowId);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", data);
        result.put("idmapping", idMapping);
        return result;
    }

    /** Marks the objects as written by this batch: initbatch = the batch number, initstatus = "0". */
    public void setInitDefalutValue(List<DynamicObject> objects) {
        if (objects == null) {
            return;
        }
        for (DynamicObject object : objects) {
            object.set("initbatch", initInParam.getBatchNumber());
            object.set("initstatus", INIT_STATUS_SAVED);
        }
    }

    private String fill(DynamicObject object, MainEntityType entityType, Map<String, Object> row) {
        for (Map.Entry<String, Object> field : row.entrySet()) {
            String name = field.getKey();
            Object value = field.getValue();
            if (value == null || "id".equalsIgnoreCase(name)) {
                continue;
            }
            IDataEntityProperty property = entityType.getProperties().get(name);
            if (property == null) {
                continue;
            }
            if (property instanceof BasedataProp) {
                Long id = referenceId((BasedataProp) property, value);
                if (id != null) {
                    object.set(name, id);
                }
            } else if (property instanceof DateTimeProp) {
                if (value instanceof String) {
                    try {
                        object.set(name, HRDateTimeUtils.parseDate((String) value));
                    } catch (ParseException e) {
                        return name + ": " + e.getMessage();
                    }
                } else if (value instanceof Date) {
                    object.set(name, value);
                }
            } else if (property instanceof MuliLangTextProp) {
                LocaleString text = new LocaleString();
                if (value instanceof Map) {
                    for (Map.Entry<?, ?> item : ((Map<?, ?>) value).entrySet()) {
                        text.put(String.valueOf(item.getKey()), item.getValue() == null ? null : item.getValue().toString());
                    }
                } else {
                    text.put(Lang.zh_CN.name(), value.toString());
                }
                object.set(name, text);
            } else if (!(value instanceof Iterable) && !(value instanceof Map) && !(value instanceof Object[])) {
                object.set(name, value);
            }
        }
        return null;
    }

    /** The id of the referenced object: a number is the id, text or a map's "number" is looked up by number. */
    private Long referenceId(BasedataProp property, Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Object number = value;
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.get("id") instanceof Number) {
                return ((Number) map.get("id")).longValue();
            }
            number = map.get("number");
        }
        if (number == null || number.toString().isEmpty()) {
            return null;
        }
        String baseEntity = property.getBaseEntityId();
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("number", "=", number.toString()));
        MainEntityType baseType = MetadataServiceHelper.getDataEntityType(baseEntity);
        if (baseType != null && baseType.getProperties().get("iscurrentversion") != null) {
            filters.add(new QFilter("iscurrentversion", "=", "1"));
        }
        DynamicObject found = new HRBaseServiceHelper(baseEntity).queryOne("id", filters.toArray(new QFilter[0]));
        return found == null ? null : found.getLong("id");
    }
}
