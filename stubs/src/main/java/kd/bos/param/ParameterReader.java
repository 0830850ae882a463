// Stand-in for the platform's kd.bos.param.ParameterReader: reads bill (per entity) and app parameters saved through ParameterWriter.
package kd.bos.param;

import kd.bos.dataentity.entity.DynamicObject;

public class ParameterReader {

    /** The bill parameters of the entity: what was saved, over the defaults (billuniquekeys ""). */
    public static DynamicObject getBillParameter(String entityNumber) {
        return ParameterStore.read(ParameterStore.BILL, entityNumber, true);
    }

    /** The app parameters of the app (e.g. the switch that disabling an org disables its positions); unset ones read null. */
    public static DynamicObject getAppParameter(String appNumber) {
        return ParameterStore.read(ParameterStore.APP, appNumber, false);
    }
}
