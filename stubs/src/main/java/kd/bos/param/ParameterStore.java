// Stand-in for the platform's parameter storage behind kd.bos.param.ParameterReader/ParameterWriter: bill parameters kept in memory.
package kd.bos.param;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

final class ParameterStore {
    static final Map<String, Map<String, Object>> BILL = new HashMap<>();
    /** The value a bill parameter has before anything is saved. */
    private static final Map<String, Object> BILL_DEFAULTS = new LinkedHashMap<>();

    static {
        BILL_DEFAULTS.put("billuniquekeys", "");
    }

    private ParameterStore() {
    }

    static synchronized DynamicObject read(Map<String, Map<String, Object>> store, String key, boolean bill) {
        DynamicObject parameter = new DynamicObject(new DynamicObjectType(key + (bill ? "_billparameter" : "_appparameter")));
        if (bill) {
            BILL_DEFAULTS.forEach(parameter::set);
        }
        Map<String, Object> saved = store.get(key);
        if (saved != null) {
            saved.forEach(parameter::set);
        }
        return parameter;
    }

    static synchronized void write(Map<String, Map<String, Object>> store, String key, Map<String, Object> values) {
        if (values != null) {
            store.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(values);
        }
    }
}
