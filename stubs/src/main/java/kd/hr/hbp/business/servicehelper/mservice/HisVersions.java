// Stand-in for the hbjm and haos apps' history-model reads: picks the version of each business object that is valid on a date.
package kd.hr.hbp.business.servicehelper.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

final class HisVersions {
    private HisVersions() {
    }

    /**
     * For each business object id (boid), the flat row of entity valid on date: a history version
     * (iscurrentversion false) with bsed <= date <= bsled, else the current row (iscurrentversion true,
     * or id = boid) when its dates hold the date. Dates compare by day; an empty bsed/bsled is open.
     * The select list gets id, boid, iscurrentversion, bsed, bsled added. Boids without such a row are absent.
     */
    static Map<Long, DynamicObject> at(String entity, String select, Collection<Long> boids, Date date) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>();
        if (boids == null || boids.isEmpty()) {
            return result;
        }
        List<Long> idList = new ArrayList<>(boids);
        QFilter filter = new QFilter("boid", "in", idList).or(new QFilter("id", "in", idList));
        DynamicObject[] rows = new HRBaseServiceHelper(entity).queryOriginalArray(
                "id,boid,iscurrentversion,bsed,bsled" + (select == null || select.isEmpty() ? "" : "," + select),
                new QFilter[]{filter});
        Date day = startOfDay(date == null ? new Date() : date);
        for (Long boid : idList) {
            DynamicObject version = null;
            DynamicObject current = null;
            for (DynamicObject row : rows) {
                long rowBoid = row.getLong("boid");
                long rowId = row.getLong("id");
                if (rowBoid != boid && !(rowBoid == 0L && rowId == boid)) {
                    continue;
                }
                boolean isCurrent = row.getBoolean("iscurrentversion") || rowId == boid;
                if (!covers(row, day)) {
                    continue;
                }
                if (isCurrent) {
                    current = row;
                } else if (version == null || later(row, version)) {
                    version = row;
                }
            }
            DynamicObject pick = version != null ? version : current;
            if (pick != null) {
                result.put(boid, pick);
            }
        }
        return result;
    }

    static Date startOfDay(Date date) {
        return HRDateTimeUtils.truncateDate(date);
    }

    private static boolean covers(DynamicObject row, Date day) {
        Date bsed = row.getDate("bsed");
        Date bsled = row.getDate("bsled");
        return (bsed == null || !startOfDay(bsed).after(day)) && (bsled == null || !startOfDay(bsled).before(day));
    }

    private static boolean later(DynamicObject row, DynamicObject than) {
        Date a = row.getDate("bsed");
        Date b = than.getDate("bsed");
        return a != null && (b == null || a.after(b));
    }

    /** True for a row that is not an older history version (current row, or a row outside the history model). */
    static boolean isCurrentOrPlain(DynamicObject row) {
        long boid = row.getLong("boid");
        return boid == 0L || boid == row.getLong("id") || row.getBoolean("iscurrentversion");
    }
}
