// Stand-in helper of the platform's data layer: reads property paths off objects and compares values by kind ('1', "1", 1 and true are one value).
package kd.bos.orm.impl;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.MulBasedataProp;

/**
 * Walks dotted paths over objects, fanning out through entry collections and turning reached
 * objects into their primary keys. Values are compared after numbers, booleans, texts and enums
 * are normalized, and a null, or a date that can't be parsed, gives NONE.
 */
public final class Values {
    public static final int NONE = Integer.MIN_VALUE;

    private Values() {
    }

    /** The values at a dotted path; entries fan out (or give the bound row), references are followed. */
    public static List<Object> of(DynamicObject root, String path, Map<String, DynamicObject> bound) {
        String[] segments = path.trim().split("\\.");
        List<Object> current = Collections.singletonList(root);
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (!(item instanceof DynamicObject)) {
                    next.add("id".equalsIgnoreCase(segment) ? item : null);
                    continue;
                }
                DynamicObject object = (DynamicObject) item;
                if (i == 0 && bound != null && bound.containsKey(segment.toLowerCase())) {
                    next.add(bound.get(segment.toLowerCase()));
                    continue;
                }
                DynamicProperty property = object.getDataEntityType() == null ? null
                        : object.getDataEntityType().getProperty(segment);
                Object value = object.get(segment);
                if (value instanceof DynamicObjectCollection) {
                    boolean toReference = property instanceof MulBasedataProp && (i + 1 == segments.length
                            || !MulBasedataProp.BASEDATA_ID.equalsIgnoreCase(segments[i + 1]));
                    for (DynamicObject row : (DynamicObjectCollection) value) {
                        next.add(toReference ? row.get(MulBasedataProp.BASEDATA_ID) : row);
                    }
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        List<Object> result = new ArrayList<>();
        for (Object value : current) {
            result.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return result;
    }

    /** A value in comparable form: numbers as BigDecimal, booleans as "1"/"0", texts as their current language. */
    public static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Character) {
            return String.valueOf(value);
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    public static boolean equal(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            return isBlank(a) && isBlank(b);
        }
        return compare(a, b) == 0;
    }

    private static boolean isBlank(Object value) {
        return value == null || "".equals(value) || value instanceof BigDecimal && ((BigDecimal) value).signum() == 0;
    }

    /** Negative, zero or positive; NONE when the two can't be compared (a null among them). */
    public static int compare(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            return NONE;
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a);
            Date y = toDate(b);
            return x == null || y == null ? NONE : x.compareTo(y);
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = toDecimal(a);
            BigDecimal y = toDecimal(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        String text = String.valueOf(value).trim();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Orders by "field [asc|desc], ..." evaluated with the given reader; nulls first. */
    public static <T> java.util.Comparator<T> order(String orderBy, java.util.function.BiFunction<T, String, Object> reader) {
        java.util.Comparator<T> comparator = (x, y) -> 0;
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return comparator;
        }
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            java.util.Comparator<T> one = (x, y) -> {
                Object a = reader.apply(x, words[0]);
                Object b = reader.apply(y, words[0]);
                int result = compare(a, b);
                if (result == NONE) {
                    result = a == null ? (b == null ? 0 : -1) : 1;
                }
                return desc ? -result : result;
            };
            comparator = comparator.thenComparing(one);
        }
        return comparator;
    }
}
