// Stand-in for the platform's kd.bos.entity.property.MulBasedataProp: references to several objects of another entity, one row each (fbasedataid).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;


public class MulBasedataProp extends DynamicCollectionProperty {
    public static final String BASEDATA_ID = "fbasedataid";

    public BasedataProp getRefBaseProp() {
        return (BasedataProp) getDynamicCollectionItemPropertyType().getProperty(BASEDATA_ID);
    }
}
