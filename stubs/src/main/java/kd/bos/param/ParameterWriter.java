// Stand-in for the platform's kd.bos.param.ParameterWriter: saves bill (per entity) parameters, in memory.
package kd.bos.param;

import java.util.Map;

public class ParameterWriter {

    /** Saves the given bill parameters of the entity; others keep their values. */
    public static void saveBillParameter(String entityNumber, Map<String, Object> values) {
        ParameterStore.write(ParameterStore.BILL, entityNumber, values);
    }
}
