// Stand-in for the platform's kd.bos.dataentity.entity.DynamicObject: an object of an entity type; names without case, dotted paths, references loaded from the store.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.impl.Store;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return property(name) != null || values.containsKey(name.toLowerCase());
    }

    public Object getPkValue() {
        Object pk = get("id");
        return pk == null ? 0L : pk;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    private DynamicProperty property(String name) {
        return type == null ? null : type.getProperty(name);
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(String name) {
        DynamicProperty property = property(name);
        if (property != null) {
            return get(property);
        }
        String key = name.toLowerCase();
        if (values.containsKey(key)) {
            return values.get(key);
        }
        if (key.endsWith("_id") && property(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
            return refId(property(name.substring(0, name.length() - 3)));
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            if (head instanceof DynamicObjectCollection && !((DynamicObjectCollection) head).isEmpty()) {
                return ((DynamicObjectCollection) head).get(0).get(name.substring(dot + 1));
            }
            return null;
        }
        throw new IllegalArgumentException("property " + name + " is not in " + (type == null ? "the object" : type.getName()));
    }

    private Object get(DynamicProperty property) {
        String key = property.getName().toLowerCase();
        Object value = values.get(key);
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = Store.get().loadReference(((BasedataProp) property).getBaseEntityId(), value);
            values.put(key, value);
        } else if (value == null && !values.containsKey(key) || value == null && property instanceof DynamicCollectionProperty) {
            if (property instanceof DynamicCollectionProperty) {
                value = new DynamicObjectCollection(((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType(), this);
                values.put(key, value);
            } else {
                value = property.getDefaultValue();
                if (property instanceof MuliLangTextProp) {
                    values.put(key, value);
                }
            }
        }
        return value;
    }

    private long refId(DynamicProperty property) {
        return toLong(values.get(property.getName().toLowerCase()));
    }

    public void set(String name, Object value) {
        DynamicProperty property = property(name);
        if (property != null) {
            values.put(property.getName().toLowerCase(), convert(property, value));
            return;
        }
        String key = name.toLowerCase();
        if (key.endsWith("_id") && property(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
            set(name.substring(0, name.length() - 3), value);
            return;
        }
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(key)) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            if (property(head) instanceof BasedataProp && "id".equalsIgnoreCase(rest)) {
                set(head, value);
                return;
            }
            if (get(head) instanceof DynamicObject) {
                ((DynamicObject) get(head)).set(rest, value);
                return;
            }
        }
        values.put(key, value);
    }

    private Object convert(DynamicProperty property, Object value) {
        try {
            if (value == null) {
                return null;
            }
            if (property instanceof BasedataProp) {
                if (value instanceof DynamicObject) {
                    return value;
                }
                if (value instanceof String && !((String) value).matches("-?\\d+")) {
                    return ((String) value).isEmpty() ? null : value;
                }
                long id = toLong(value);
                return id == 0 ? null : id;
            }
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = new DynamicObjectCollection(
                        ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType(), this);
                rows.addAll((Collection<DynamicObject>) value);
                return rows;
            }
            if (property instanceof MuliLangTextProp) {
                if (value instanceof OrmLocaleValue) {
                    return value;
                }
                OrmLocaleValue text = new OrmLocaleValue();
                if (value instanceof Map) {
                    text.putAll((Map<String, String>) value);
                } else {
                    text.put(LocaleString.CURRENT, String.valueOf(value));
                }
                return text;
            }
            if (property instanceof IntegerProp) {
                return (int) toLong(value);
            }
            if (property instanceof DecimalProp) {
                return toDecimal(value);
            }
            if (property instanceof LongProp) {
                return toLong(value);
            }
            if (property instanceof BooleanProp) {
                return toBoolean(value);
            }
            if (property instanceof DateTimeProp) {
                return value instanceof Date ? new Date(((Date) value).getTime()) : value;
            }
            if (property instanceof TextProp || property instanceof kd.bos.entity.property.ComboProp) {
                return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : String.valueOf(value);
            }
        } catch (RuntimeException e) {
            return value;
        }
        return value;
    }

    /** Ignores the third argument (a length of the form model). */
    public void set(String name, Object value, int length) {
        set(name, value);
    }

    public long getLong(String name) {
        DynamicProperty property = property(name);
        if (property instanceof BasedataProp) {
            return refId(property);
        }
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return toDecimal(get(name));
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Date ? new Date(((Date) value).getTime()) : null;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return String.valueOf(value);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(null, this);
        if (value instanceof Collection) {
            rows.addAll((Collection<DynamicObject>) value);
        }
        values.put(name.toLowerCase(), rows);
        return rows;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new OrmLocaleValue(value == null ? null : String.valueOf(value));
    }

    /** The values as held, by lower-case name (references may be ids not yet loaded). */
    public Map<String, Object> getValues() {
        return values;
    }

    public static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    private static BigDecimal toDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value == null ? "" : String.valueOf(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(type == null ? "" : type.getName()).append('{');
        values.forEach((key, value) -> {
            if (!(value instanceof DynamicObjectCollection) || !((DynamicObjectCollection) value).isEmpty()) {
                text.append(text.charAt(text.length() - 1) == '{' ? "" : ", ").append(key).append('=')
                        .append(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                                : value instanceof Date ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(value) : value);
            }
        });
        return text.append('}').toString();
    }
}
