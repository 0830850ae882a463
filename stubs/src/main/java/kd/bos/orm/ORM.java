// Stand-in for the platform's kd.bos.orm.ORM: id generation for entities.
package kd.bos.orm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityNumber, int count) {
        return DB.genGlobalLongIds(count);
    }

    public long[] genLongIds(DynamicObjectType type, int count) {
        return DB.genGlobalLongIds(count);
    }

    public long genLongId(String entityNumber) {
        return DB.genLongId(entityNumber);
    }
}
