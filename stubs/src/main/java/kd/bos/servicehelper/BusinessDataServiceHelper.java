// Stand-in for the platform's kd.bos.servicehelper.BusinessDataServiceHelper: loads whole objects from the store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.impl.Query;
import kd.bos.orm.impl.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /**
     * selectProperties is ignored in this stub, and every property of the entity is loaded, unlike
     * the platform, which fills only the listed properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Query.objects(EntityMetadataCache.getDataEntityType(entityName), filters, null).toArray(new DynamicObject[0]);
    }

    /** The stored objects with these ids; ids not found are left out. */
    public static DynamicObject[] load(Object[] pkIds, DynamicObjectType type) {
        MainEntityType mainType = type instanceof MainEntityType ? (MainEntityType) type
                : EntityMetadataCache.getDataEntityType(type.getName());
        return Store.get().load(mainType, Arrays.stream(pkIds).map(DynamicObject::toLong).collect(Collectors.toList()))
                .toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject object : load(entityName, null, filters)) {
            result.put(object.getPkValue(), object);
        }
        return result;
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
