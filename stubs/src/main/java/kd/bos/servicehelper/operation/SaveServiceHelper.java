// Stand-in for the platform's kd.bos.servicehelper.operation.SaveServiceHelper: writes objects to the store by their own entity.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.impl.Store;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            MainEntityType type = object.getDataEntityType() instanceof MainEntityType
                    ? (MainEntityType) object.getDataEntityType()
                    : EntityMetadataCache.getDataEntityType(object.getDataEntityType().getName());
            Store.get().save(type, new DynamicObject[]{object});
        }
        return objects;
    }
}
