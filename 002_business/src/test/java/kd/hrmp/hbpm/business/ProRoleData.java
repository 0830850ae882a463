/*
 * Builds project role test data through the platform API and reads it back. Rows are filled from
 * alternating field and value arguments, so team and role are thin presets over dy. role returns
 * an unsaved object that tests can extend with cooperation entries before saving it, while team
 * stores its org at once. Stored rows come back either as raw query arrays ordered by id or as one
 * loaded object.
 */
package kd.hrmp.hbpm.business;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Seed data and reads for the project role tests. */
public final class ProRoleData {
    public static final String ROLES = "hbpm_projectroles";

    private ProRoleData() {
    }

    public static Date d(String day) {
        return SeedRows.day(day);
    }

    public static DynamicObject dy(String entity, Object... keyValues) {
        DynamicObject dy = BusinessDataServiceHelper.newDynamicObject(entity);
        // Pairs are read as key then value; an odd count of arguments makes the last key read past
        // the array and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            dy.set((String) keyValues[i], keyValues[i + 1]);
        }
        return dy;
    }

    public static void save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            // Each row is saved on its own, with a helper named by that row's entity type, so rows
            // of different entities can be passed together.
            new HRBaseServiceHelper(row.getDynamicObjectType().getName()).save(new DynamicObject[]{row});
        }
    }

    /** A current project team (established 2024-01-01) under parent. */
    public static void team(long id, long parent) {
        save(dy("haos_adminorghr", "id", id, "boid", id, "iscurrentversion", true, "name", "T" + id, "enable", "1",
                "parentorg", parent, "establishmentdate", d("2024-01-01"), "firstbsed", d("2024-01-01"), "org", 1L));
    }

    /** A new project role as the form hands it over; superRole is an id or a role object. */
    public static DynamicObject role(String name, long team, Object superRole, boolean main, String day) {
        // The main flag picks the role type, 1010 when main and 1030 otherwise; the design and
        // effective dates both take the given day.
        return dy(ROLES, "number", "N" + name, "name", name, "projteam", team, "superroles", superRole, "isdutypers", main,
                "enable", "1", "design", d(day), "bsed", d(day), "rolestype", main ? 1010L : 1030L, "org", 1L);
    }

    public static void addCoop(DynamicObject role, Object coopRole, long type) {
        DynamicObjectCollection entries = role.getDynamicObjectCollection("entryentity");
        DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
        entry.set("parent", coopRole);
        entry.set("reportcoreltype", type);
        entries.add(entry);
    }

    public static DynamicObject[] rows(String entity, String select, QFilter... filters) {
        return new HRBaseServiceHelper(entity).queryOriginalArray(select, filters, "id");
    }

    public static DynamicObject current(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadDynamicObject(new QFilter("id", "=", id));
    }
}
