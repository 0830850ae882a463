/*
 * Drives the form-side range util against a plain data model and view for the position entity,
 * using the JobSeed rows. The first test follows a chosen job through picker filters, range texts,
 * the level range picker and what its return sets. The second covers a position without a job
 * scheme and the import hook.
 */
package kd.hrmp.hbpm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.SimpleDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.SimpleFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.MetadataServiceHelper;

class JobLevelGradeRangeUtilTest {
    private final MainEntityType type = MetadataServiceHelper.getDataEntityType("hbpm_positionhr");
    private final SimpleDataModel model = new SimpleDataModel(type);
    private final SimpleFormView view = new SimpleFormView();
    private final AbstractFormPlugin plugin = new AbstractFormPlugin() { };
    /**
     * JUnit makes a new test instance per test, so model, view and plugin start empty each time,
     * while the util is shared.
     */
    private final JobLevelGradeRangeUtil util = JobLevelGradeRangeUtil.getInstance();

    /**
     * Lets the util adjust an F7 event for one field; callers then read the event's cancel flag
     * and list parameter.
     */
    private BeforeF7SelectEvent f7(String field) {
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(type.getProperty(field), new ListShowParameter());
        util.beforeF7Select(evt, model, view);
        return evt;
    }

    @Test
    void rangesFollowTheJobAndThePicker() {
        JobSeed.init();
        for (String key : List.of("jobscm", "job", "jobgradescm", "joblevelscm", "orgdesignbu")) {
            view.addControl(key, new BasedataEdit());
        }
        util.registerListener(view, plugin, evt -> { });
        // Only the two range fields get click listeners.
        assertEquals(List.of("joblevelrange", "jobgraderange"), plugin.getClickListenerKeys());
        // Without a job scheme, the job picker is cancelled and a tip is shown.
        assertTrue(f7("job").isCancel());
        assertEquals(List.of("请先选择职位体系方案。"), view.getTipNotifications());
        // Once scheme 80300 is set, the job list carries it both as a custom parameter and as its
        // filter value.
        model.setValue("jobscm", 80300L);
        ListShowParameter jobList = (ListShowParameter) f7("job").getFormShowParameter();
        assertEquals(80300L, jobList.getCustomParam("selectedJobscmid"));
        assertEquals(80300L, jobList.getListFilterParameter().getFilter().getValue());

        model.setValue("job", 80400L);
        // Choosing job 80400 fills the range texts from its bounds, L2 to L4 and G1 to G2.
        util.propertyChanged(model, view, "job");
        assertEquals("L2-L4", model.getValue("joblevelrange"));
        assertEquals("G1-G2", model.getValue("jobgraderange"));
        // The picker opens with the scheme, the job and the current bounds, and it returns through
        // the hjm_joblevelrange callback.
        util.click(model, view, "joblevelrange", plugin);
        FormShowParameter picker = view.getShownForms().get(0);
        assertEquals("hjm_joblevelrange", picker.getCloseCallBack().getActionId());
        assertEquals(Map.of("jobscmid", 80300L, "job", 80400L, "lowjoblevel", 80102L, "highjoblevel", 80104L), picker.getCustomParams());
        Map<String, Object> chosen = new HashMap<>();
        // A return holding only a low level, here L4, shows that single level and stores it as the
        // low bound.
        chosen.put("lowjoblevel", model.getDataEntity().getDynamicObject("highjoblevel"));
        util.closedCallBack(model, chosen, "hjm_joblevelrange");
        assertEquals("L4", model.getValue("joblevelrange"));
        assertEquals(80104L, model.getDataEntity().getLong("lowjoblevel"));
        // Again only a low level is returned, L3, while the high bound is 80104; the text becomes
        // L3 and the high bound is cleared.
        chosen.put("lowjoblevel", JobSeed.object("hbjm_joblevelhr", 80103L, "L3"));
        model.setValue("highjoblevel", 80104L);
        util.closedCallBack(model, chosen, "hjm_joblevelrange");
        assertEquals("L3", model.getValue("joblevelrange"));
        assertNull(model.getValue("highjoblevel"));

        // Changing the job scheme clears the job and the high grade and hides the level scheme
        // field.
        util.propertyChanged(model, view, "jobscm");
        assertNull(model.getValue("job"));
        assertNull(model.getValue("highjobgrade"));
        assertFalse(view.getVisible("joblevelscm"));
    }

    @Test
    void withoutJobSchemeTheRangeSchemesComeFromTheBounds() {
        JobSeed.init();
        // Clicking the grade range with no scheme shows a tip asking for a job or grade scheme.
        util.click(model, view, "jobgraderange", plugin);
        assertEquals(List.of("请先选择职位体系方案或者职等方案。"), view.getTipNotifications());
        assertTrue(f7("joblevelscm").isCancel());
        ListShowParameter buList = (ListShowParameter) f7("orgdesignbu").getFormShowParameter();
        assertEquals("hbpm_burenamelistf7", buList.getFormId());

        DynamicObject position = model.getDataEntity();
        // Equal grade bounds, both G2, give grade scheme 80200 and the one-grade text G2, and the
        // model is not marked changed.
        position.set("lowjobgrade", 80202L);
        position.set("highjobgrade", 80202L);
        util.afterBindData(model, view);
        assertEquals(80200L, position.getLong("jobgradescm"));
        assertEquals("G2", position.getString("jobgraderange"));
        assertTrue(view.getVisible("jobgradescm"));
        assertFalse(model.isDataChanged());

        Map<String, Object> imported = new HashMap<>();
        imported.put("highjobleveltext", null);
        imported.put("lowjobgradetext", "G1");
        // An import with a null high level text and a low grade text sets levelgradetext to hlt.
        util.beforeImportData(position, imported);
        assertEquals("hlt", position.getString("levelgradetext"));
    }
}
