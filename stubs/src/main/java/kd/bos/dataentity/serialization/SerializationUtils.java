// Stand-in for the platform's kd.bos.dataentity.serialization.SerializationUtils: JSON text (fastjson) and Base64 of it.
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class SerializationUtils {

    private SerializationUtils() {
    }

    /**
     * The value as JSON. Maps, collections and arrays are written element by element; a data
     * object is written as a map of its properties, where a referenced object is written as its
     * primary key and entry rows as nested maps.
     */
    public static String toJsonString(Object value) {
        return JSON.toJSONString(toPlain(value));
    }

    /** The JSON of the value (as toJsonString), UTF-8 encoded and then Base64 encoded. */
    public static String serializeToBase64(Object value) {
        return Base64.getEncoder().encodeToString(toJsonString(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Object toPlain(Object value) {
        if (value instanceof DynamicObject) {
            return objectToMap((DynamicObject) value);
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(toPlain(element));
            }
            return list;
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Object[]) value) {
                list.add(toPlain(element));
            }
            return list;
        }
        return value;
    }

    private static Map<String, Object> objectToMap(DynamicObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            Object propertyValue = object.get(name);
            if (propertyValue instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) propertyValue) {
                    rows.add(objectToMap(row));
                }
                map.put(name, rows);
            } else if (propertyValue instanceof DynamicObject) {
                map.put(name, ((DynamicObject) propertyValue).getPkValue());
            } else {
                map.put(name, toPlain(propertyValue));
            }
        }
        return map;
    }
}
