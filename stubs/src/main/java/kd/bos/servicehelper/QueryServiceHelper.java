// Stand-in for the platform's kd.bos.servicehelper.QueryServiceHelper: flat rows of the select items.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.impl.Query;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Query.flat(EntityMetadataCache.getDataEntityType(entityName), selectFields, filters, null);
    }
}
