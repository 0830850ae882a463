// Stand-in for the platform's kd.bos.param.ParameterWriter: saves bill (per entity) and app parameters, in memory.
package kd.bos.param;

import java.util.Map;

public class ParameterWriter {

    /** Saves the given bill parameters of the entity; others keep their values. */
    public static void saveBillParameter(String entityNumber, Map<String, Object> values) {
        ParameterStore.write(ParameterStore.BILL, entityNumber, values);
    }

    /** Saves the given app parameters of the app; others keep their values. */
    public static void saveAppParameter(String appNumber, Map<String, Object> values) {
        ParameterStore.write(ParameterStore.APP, appNumber, values);
    }

    /** Forgets every saved parameter (bill and app). */
    public static void clearAll() {
        ParameterStore.clear();
    }
}
