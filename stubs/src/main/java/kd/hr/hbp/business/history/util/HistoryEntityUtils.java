// Stand-in for the platform's kd.hr.hbp.business.history.util.HistoryEntityUtils: copying, listing and comparing the fields of versioned objects.
package kd.hr.hbp.business.history.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

public class HistoryEntityUtils {

    private HistoryEntityUtils() {
    }

    /**
     * A new object of the source's type holding the source's values, except the keys given (compared without
     * case). Entry and multi-basedata rows are copied into new rows without their ids, so saving the copy adds rows.
     */
    public static DynamicObject copyHisDynamicObjectWithIgnoreKeySet(DynamicObject source, Set<Object> ignoreKeys) {
        Set<String> ignore = new HashSet<>();
        if (ignoreKeys != null) {
            ignoreKeys.forEach(key -> ignore.add(String.valueOf(key).toLowerCase(Locale.ROOT)));
        }
        DynamicObject copy = new DynamicObject(source.getDynamicObjectType());
        copyValues(source, copy, ignore);
        return copy;
    }

    /** The names of the entity's own fields, entries and multi-basedata included, its primary key left out. */
    public static List<String> getFieldsNameList(MainEntityType entityType) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty property : entityType.getProperties()) {
            if (!"id".equalsIgnoreCase(property.getName())) {
                names.add(property.getName());
            }
        }
        return names;
    }

    /**
     * Whether two field values are the same: references and rows by id, numbers by value, dates by time,
     * multi-language texts by their text, booleans against '1'/'0', null the same as "" and as id 0.
     */
    public static boolean compareValues(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            return a == null && b == null;
        }
        return a.equals(b);
    }

    /** True when every row has a non-null, non-empty value (id not 0) for each of the keys. */
    public static boolean checkNullInDynamicCollection(DynamicObjectCollection rows, ArrayList<String> keys) {
        if (rows == null) {
            return false;
        }
        for (DynamicObject row : rows) {
            for (String key : keys) {
                if (normalize(row.get(key)) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies, by property name, the values of `from` that the type of `to` also holds, except the ignored names
     * (lower case). References are copied as held (a loaded object stays the same object, an id stays an id); entry and multi-basedata rows into new rows of `to`'s row type,
     * without their ids.
     */
    public static void copyValues(DynamicObject from, DynamicObject to, Set<String> ignore) {
        DynamicObjectType fromType = from.getDynamicObjectType();
        for (IDataEntityProperty property : to.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if (ignore.contains(name.toLowerCase(Locale.ROOT)) || fromType.getProperty(name) == null) {
                continue;
            }
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectType rowType = ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType();
                DynamicObjectCollection target = to.getDynamicObjectCollection(name);
                target.clear();
                Set<String> rowIgnore = new HashSet<>();
                rowIgnore.add("id");
                rowIgnore.add("pkid");
                for (DynamicObject row : from.getDynamicObjectCollection(name)) {
                    DynamicObject newRow = new DynamicObject(rowType);
                    copyValues(row, newRow, rowIgnore);
                    target.add(newRow);
                }
            } else if (property instanceof BasedataProp) {
                Object held = from.getValues().get(name.toLowerCase(Locale.ROOT));
                long refId = from.getLong(name);
                to.set(name, held instanceof DynamicObject ? held : refId == 0L ? null : refId);
            } else {
                Object value = from.get(name);
                if (value instanceof ILocaleString) {
                    OrmLocaleValue text = new OrmLocaleValue();
                    text.putAll((ILocaleString) value);
                    value = text;
                }
                to.set(name, value);
            }
        }
    }

    /** A comparable form of a value: null for empty ones, ids for references, sorted ids for multi-basedata. */
    private static Object normalize(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return normalize(pk);
        }
        if (value instanceof DynamicObjectCollection) {
            return normalizeRows((DynamicObjectCollection) value);
        }
        if (value instanceof ILocaleString) {
            return normalize(((ILocaleString) value).getLocaleValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Character) {
            return normalize(value.toString());
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Number) {
            BigDecimal decimal = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
            return decimal.signum() == 0 ? null : decimal.stripTrailingZeros();
        }
        if (value instanceof String) {
            String text = (String) value;
            if (text.isEmpty()) {
                return null;
            }
            if ("true".equalsIgnoreCase(text)) {
                return "1";
            }
            if ("false".equalsIgnoreCase(text)) {
                return "0";
            }
            return text;
        }
        if (value instanceof Collection && ((Collection<?>) value).isEmpty()) {
            return null;
        }
        if (value instanceof Map && ((Map<?, ?>) value).isEmpty()) {
            return null;
        }
        return value;
    }

    /** Multi-basedata: the set of referenced ids; entry rows: per row, its field values without ids. */
    private static Object normalizeRows(DynamicObjectCollection rows) {
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObjectType rowType = rows.getDynamicObjectType() != null ? rows.getDynamicObjectType()
                : rows.get(0).getDynamicObjectType();
        if (rowType.getProperty(MulBasedataProp.BASEDATA_ID) != null) {
            Set<Object> ids = new HashSet<>();
            for (DynamicObject row : rows) {
                Object id = normalize(row.getLong(MulBasedataProp.BASEDATA_ID));
                if (id != null) {
                    ids.add(id);
                }
            }
            return ids.isEmpty() ? null : ids;
        }
        List<List<Object>> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            List<Object> rowValues = new ArrayList<>();
            for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
                String name = property.getName();
                if (!"id".equalsIgnoreCase(name) && !"seq".equalsIgnoreCase(name) && !"pkid".equalsIgnoreCase(name)) {
                    rowValues.add(normalize(property instanceof BasedataProp ? row.getLong(name) : row.get(name)));
                }
            }
            values.add(rowValues);
        }
        return values;
    }
}
