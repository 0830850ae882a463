// Stand-in for the platform's kd.hr.hbp.business.servicehelper.HRBaseServiceHelper: reads and writes one entity's objects in the store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.impl.Query;
import kd.bos.orm.impl.RowSet;
import kd.bos.orm.impl.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private MainEntityType type() {
        return MetadataServiceHelper.getDataEntityType(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(type());
    }

    /** Inserts new objects (id 0 gets an id) and overwrites stored ones. */
    public Object[] save(DynamicObject[] objects) {
        Store.get().save(type(), objects);
        return objects;
    }

    public void update(DynamicObject[] objects) {
        Store.get().save(type(), objects);
    }

    public void delete(Object[] ids) {
        Store.get().delete(type(), Arrays.stream(ids).map(DynamicObject::toLong).collect(Collectors.toList()));
    }

    public int deleteByFilter(QFilter[] filters) {
        List<Long> ids = Query.objects(type(), filters, null).stream().map(o -> o.getLong("id")).collect(Collectors.toList());
        return Store.get().delete(type(), ids);
    }

    public boolean isExists(QFilter filter) {
        return !Query.objects(type(), new QFilter[]{filter}, null).isEmpty();
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        // The selectProperties argument is ignored in this stub, so every query and queryOne
        // overload that ends here returns whole objects with all their fields. The platform's
        // helper loads only the listed properties.
        return Query.objects(type(), filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters, null);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return queryOne(selectProperties, filters, null);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[]{filter}, null);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] found = query(selectProperties, filters, orderBy);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject queryOne(Object id) {
        return queryOne(null, new QFilter("id", "=", id));
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return queryOriginalArray(selectProperties, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBy) {
        return Query.flat(type(), selectProperties, filters, orderBy).toArray(new DynamicObject[0]);
    }


    public DynamicObject queryOriginalOne(String selectProperties, Object id) {
        DynamicObject[] found = queryOriginalArray(selectProperties, new QFilter[]{new QFilter("id", "=", id)});
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne(null, filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String selectProperties, String orderBy) {
        return queryDataSet(algoKey, selectProperties, null, orderBy, -1);
    }

    public DataSet queryDataSet(String algoKey, String selectProperties, QFilter[] filters, String orderBy, int top) {
        DynamicObjectCollection rows = Query.flat(type(), selectProperties, filters, orderBy);
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (top >= 0 && maps.size() >= top) {
                break;
            }
            Map<String, Object> map = new HashMap<>();
            row.getDataEntityType().getProperties().forEach(p -> map.put(p.getName().toLowerCase(), row.get(p.getName())));
            maps.add(map);
        }
        return new RowSet(maps);
    }
}
