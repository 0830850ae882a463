// Stand-in for the platform's kd.bos.param.ParameterReader: reads bill (per entity) parameters saved through ParameterWriter.
package kd.bos.param;

import kd.bos.dataentity.entity.DynamicObject;

public class ParameterReader {

    /** The bill parameters of the entity: what was saved, over the defaults (billuniquekeys ""). */
    public static DynamicObject getBillParameter(String entityNumber) {
        return ParameterStore.read(ParameterStore.BILL, entityNumber, true);
    }
}
