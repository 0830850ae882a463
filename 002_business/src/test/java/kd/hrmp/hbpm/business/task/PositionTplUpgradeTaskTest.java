/*
 * Runs the template upgrade task once over seeded rows and reads back what it stored. The template
 * and the template type start without any org, and each gets the org-tree root as its org. The
 * template also gets status C, a field range holding the preset field and a root scope that
 * includes subordinates. The type gets control strategy 5, and the task's job and schedule end up
 * disabled.
 */
package kd.hrmp.hbpm.business.task;

import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PositionTplUpgradeTaskTest {

    /**
     * Reads the stored row by id, so the assertions see what the task saved.
     */
    private static DynamicObject load(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadDynamicObject(new QFilter("id", "=", id));
    }

    @Test
    void templatesWithoutOrgGetRootOrgScopeAndFieldsThenJobIsDisabled() {
        save("haos_adminorghr", "id", 70200L, "boid", 70200L, "number", "T3", "enable", "1", "iscurrentversion", "1");
        // Only this field is marked preset, and the template's field range must come to contain
        // it.
        save("hbpm_positiontplfield", "id", 70201L, "number", "name", "issyspreset", "1");
        save("hbpm_positiontpl", "id", 70202L, "number", "T3", "name", "T3");
        save("hbpm_positiontpltype", "id", 70203L, "number", "T3", "name", "T3");
        new PositionTplUpgradeTask().execute(RequestContext.get(), new HashMap<>());

        // The expected org is the root of the org tree, read with default parameters, and every
        // org check below compares against it.
        Object root = OrgUnitServiceHelper.getTreeRootNodeMapById(new OrgTreeParam()).get("id");
        DynamicObject tpl = load("hbpm_positiontpl", 70202L);
        assertEquals(root, tpl.getLong("org"));
        assertEquals("C", tpl.getString("status"));
        assertTrue(tpl.getDynamicObjectCollection("fieldrange").stream().anyMatch(f -> f.getLong("fbasedataid_id") == 70201L));
        DynamicObject scope = tpl.getDynamicObjectCollection("applicationscope").get(0);
        assertEquals(root, scope.getLong("adminorg"));
        assertTrue(scope.getBoolean("containssubordinate"));
        DynamicObject type = load("hbpm_positiontpltype", 70203L);
        assertEquals(root, type.getLong("useorg"));
        assertEquals("5", type.getString("ctrlstrategy"));
        ScheduleManager manager = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        assertTrue(manager.isJobDisabled("3QR42V9Z8FSZ") && manager.isScheduleDisabled("3QR47UQ=613Y"));
    }
}
