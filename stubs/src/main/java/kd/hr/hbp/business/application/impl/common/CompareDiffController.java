// Stand-in for the platform's kd.hr.hbp.business.application.impl.common.CompareDiffController: tells which rows differ from their stored current versions.
package kd.hr.hbp.business.application.impl.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.domain.model.newhismodel.api.comparediff.CompareDiffApiInputParam;
import kd.hr.hbp.business.domain.model.newhismodel.api.comparediff.CompareDiffApiOutPutParam;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;

public class CompareDiffController {

    /**
     * Compares each row with the stored current version of its business object (boid, else id) on the fields that
     * both the entity and the row's type hold, ignore fields, id and boid left out. Every row new or changed:
     * success with an empty list. Otherwise not success, and the data lists the unchanged rows (getDyOriginal is
     * the input instance), in input order.
     */
    public HrApiResponse<List<CompareDiffApiOutPutParam>> isNewData(CompareDiffApiInputParam param) {
        DynamicObject[] rows = param.getDynamicObjects();
        List<CompareDiffApiOutPutParam> unchanged = new ArrayList<>();
        if (rows == null || rows.length == 0) {
            return new HrApiResponse<>(true, null, unchanged);
        }
        String entityNumber = param.getEntityNumber() != null ? param.getEntityNumber()
                : rows[0].getDynamicObjectType().getName();
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityNumber);
        Set<String> ignore = new HashSet<>();
        ignore.add("id");
        ignore.add("boid");
        if (param.getIgnoreFields() != null) {
            param.getIgnoreFields().forEach(field -> ignore.add(field.toLowerCase(Locale.ROOT)));
        }

        List<Long> boIds = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            boIds.add(boId(row));
        }
        DynamicObject[] stored = new HRBaseServiceHelper(entityNumber).loadDynamicObjectArray(new QFilter[]{
                new QFilter("boid", "in", boIds), new QFilter("iscurrentversion", "=", "1")});
        Map<Long, DynamicObject> storedByBoId = new HashMap<>();
        for (DynamicObject current : stored) {
            storedByBoId.put(current.getLong("boid"), current);
        }

        for (DynamicObject row : rows) {
            DynamicObject current = storedByBoId.get(boId(row));
            if (current != null && sameValues(type, row, current, ignore)) {
                unchanged.add(new CompareDiffApiOutPutParam(row));
            }
        }
        return new HrApiResponse<>(unchanged.isEmpty(), unchanged.isEmpty() ? null : "unchanged data found", unchanged);
    }

    private static long boId(DynamicObject row) {
        long boId = row.getDynamicObjectType().getProperty("boid") != null ? row.getLong("boid") : 0L;
        return boId != 0L ? boId : row.getLong("id");
    }

    private static boolean sameValues(MainEntityType type, DynamicObject row, DynamicObject current, Set<String> ignore) {
        DynamicObjectType rowType = row.getDynamicObjectType();
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            if (ignore.contains(name.toLowerCase(Locale.ROOT)) || rowType.getProperty(name) == null) {
                continue;
            }
            boolean same = property instanceof BasedataProp
                    ? row.getLong(name) == current.getLong(name)
                    : HistoryEntityUtils.compareValues(row.get(name), current.get(name));
            if (!same) {
                return false;
            }
        }
        return true;
    }
}
