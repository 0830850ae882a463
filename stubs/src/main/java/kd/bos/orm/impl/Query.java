// Stand-in helper of the platform's data layer: object and flat queries over the store, filtered and ordered in memory.
package kd.bos.orm.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;

public final class Query {
    private Query() {
    }

    /** The stored objects that pass every filter, in the given order. */
    public static List<DynamicObject> objects(MainEntityType type, QFilter[] filters, String orderBy) {
        List<QFilter> conditions = filters == null ? new ArrayList<>()
                : Arrays.stream(filters).filter(f -> f != null).collect(Collectors.toList());
        // Only a plain id filter narrows what is loaded. Otherwise every stored object of the type
        // is read and each filter is tested in Java, where the platform's data layer turns the
        // filters into a database query.
        List<DynamicObject> result = Store.get().load(type, ids(conditions)).stream()
                .filter(object -> conditions.stream().allMatch(f -> f.test(object, null)))
                .collect(Collectors.toList());
        result.sort(Values.order(orderBy, (object, field) -> first(Values.of(object, field, null))));
        return result;
    }

    /** The ids named by a plain "id =" / "id in" filter, else null (all rows). */
    private static Collection<Long> ids(List<QFilter> filters) {
        for (QFilter filter : filters) {
            if ("id".equalsIgnoreCase(filter.getProperty()) && filter.properties().size() == 1
                    && ("=".equals(filter.getCP()) || "in".equals(filter.getCP()))) {
                Object value = filter.getValue();
                Collection<?> items = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
                Set<Long> ids = new LinkedHashSet<>();
                for (Object item : items) {
                    try {
                        ids.add(DynamicObject.toLong(item));
                    } catch (RuntimeException e) {
                        return null;
                    }
                }
                return ids;
            }
        }
        return null;
    }

    /** One flat row per object (per entry row when an entry is named), keyed by the select items as written. */
    public static DynamicObjectCollection flat(MainEntityType type, String select, QFilter[] filters, String orderBy) {
        List<String> items = items(type, select);
        List<QFilter> conditions = filters == null ? new ArrayList<>()
                : Arrays.stream(filters).filter(f -> f != null).collect(Collectors.toList());
        String entry = null;
        List<String> paths = new ArrayList<>(items);
        conditions.forEach(f -> paths.addAll(f.properties()));
        for (String path : paths) {
            String head = path.split("\\.")[0].trim();
            if (type.getProperty(head) instanceof DynamicCollectionProperty && !(type.getProperty(head) instanceof MulBasedataProp)) {
                entry = head.toLowerCase();
                break;
            }
        }
        List<Object[]> matches = new ArrayList<>();
        for (DynamicObject object : objects(type, filters, null)) {
            if (entry == null) {
                matches.add(new Object[]{object, null});
                continue;
            }
            DynamicObjectCollection rows = object.getDynamicObjectCollection(entry);
            List<DynamicObject> bindings = rows.isEmpty() ? java.util.Collections.singletonList(null) : rows;
            for (DynamicObject row : bindings) {
                Map<String, DynamicObject> bound = new HashMap<>();
                bound.put(entry, row);
                if (conditions.stream().allMatch(f -> f.test(object, bound))) {
                    matches.add(new Object[]{object, bound});
                }
            }
        }
        matches.sort(Values.order(orderBy, (match, field) -> first(Values.of((DynamicObject) match[0], field,
                (Map<String, DynamicObject>) match[1]))));
        DynamicObjectType flatType = flatType(type, items);
        DynamicObjectCollection result = new DynamicObjectCollection(flatType, null);
        for (Object[] match : matches) {
            DynamicObject row = new DynamicObject(flatType);
            for (String item : items) {
                Object value = first(Values.of((DynamicObject) match[0], item, (Map<String, DynamicObject>) match[1]));
                if (value instanceof ILocaleString) {
                    value = ((ILocaleString) value).getLocaleValue();
                }
                if (value != null && !(value instanceof DynamicObjectCollection)) {
                    row.set(item, value);
                }
            }
            result.add(row);
        }
        return result;
    }

    private static List<String> items(MainEntityType type, String select) {
        Set<String> items = new LinkedHashSet<>();
        if (select == null || select.trim().isEmpty() || "*".equals(select.trim())) {
            type.getFields().keySet().forEach(items::add);
        } else {
            for (String item : select.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return new ArrayList<>(items);
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /** A type whose properties are the select items, each of the kind its path ends in (references as ids). */
    private static DynamicObjectType flatType(MainEntityType type, List<String> items) {
        DynamicObjectType flatType = new DynamicObjectType(type.getName());
        for (String item : items) {
            DynamicProperty leaf = leaf(type, item);
            if (leaf == null) {
                continue;
            }
            DynamicProperty property;
            if (leaf instanceof BasedataProp || leaf instanceof MulBasedataProp || leaf instanceof LongProp) {
                property = new LongProp();
            } else if (leaf instanceof MuliLangTextProp) {
                property = new TextProp();
            } else if (leaf instanceof ComboProp) {
                ComboProp combo = new ComboProp();
                combo.getComboItems().addAll(((ComboProp) leaf).getComboItems());
                property = combo;
            } else if (leaf instanceof DynamicCollectionProperty) {
                continue;
            } else {
                try {
                    property = leaf.getClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    continue;
                }
            }
            property.init(item, leaf.getDisplayName().getLocaleValue(), null, leaf instanceof BasedataProp ? Long.class
                    : leaf.getPropertyType());
            flatType.addProperty(property);
        }
        return flatType;
    }

    private static DynamicProperty leaf(DynamicObjectType type, String path) {
        DynamicObjectType current = type;
        DynamicProperty property = null;
        for (String segment : path.split("\\.")) {
            if (current == null) {
                return null;
            }
            property = current.getProperty(segment.trim());
            if (property == null && segment.toLowerCase().endsWith("_id")) {
                property = new LongProp();
            }
            if (property instanceof BasedataProp) {
                String entity = ((BasedataProp) property).getBaseEntityId();
                current = EntityMetadataCache.exists(entity) ? EntityMetadataCache.getDataEntityType(entity) : null;
            } else if (property instanceof MulBasedataProp) {
                String entity = ((MulBasedataProp) property).getRefBaseProp().getBaseEntityId();
                current = EntityMetadataCache.exists(entity) ? EntityMetadataCache.getDataEntityType(entity) : null;
            } else if (property instanceof DynamicCollectionProperty) {
                current = ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType();
            } else {
                current = null;
            }
        }
        return property;
    }

}
