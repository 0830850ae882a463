package kd.hrmp.hbpm.business;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Test data through the platform API: save(entity, "field", value, ...) and the stored rows of a filter. */
public final class SeedRows {
    private SeedRows() {
    }

    public static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.save(new DynamicObject[]{row});
        return row;
    }

    /** The date of a "yyyy-MM-dd" text, at the start of the day. */
    public static Date day(String text) {
        return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** A current admin org (its own boid) valid from 2000 on. */
    public static DynamicObject org(long id, String number, long parent) {
        return save("haos_adminorghr", "id", id, "boid", id, "number", number, "name", number, "parentorg", parent,
                "iscurrentversion", true, "enable", "1", "bsed", day("2000-01-01"), "bsled", day("2999-12-31"));
    }

    public static DynamicObject[] rows(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(filters);
    }
}
