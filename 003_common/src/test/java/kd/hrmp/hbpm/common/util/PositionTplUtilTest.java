/*
 * Tests PositionTplUtil's checks on a position template: a name with a separator in any of its
 * languages, a disabled template, and how a refused value becomes a tip on the form field.
 */
package kd.hrmp.hbpm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FieldTip;
import kd.bos.form.SimpleFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class PositionTplUtilTest {
    /**
     * The default-language text is 模板 and the en_US text is the given name, so any separator sits
     * only in the English value.
     */
    private static DynamicObject template(String name, String enable) {
        DynamicObject template = BusinessDataServiceHelper.newDynamicObject("hbpm_positiontpl");
        LocaleString names = new LocaleString("模板");
        names.put("en_US", name);
        template.set("name", names);
        template.set("enable", enable);
        return template;
    }

    @Test
    void nameWithSeparatorInAnyLanguageIsRefused() {
        assertEquals("", PositionTplUtil.checkNameValue(template("Sales", "1")));
        // A refusal starts with the offending name and a full-width colon; an accepted name gives
        // an empty string.
        assertTrue(PositionTplUtil.checkNameValue(template("Sales/East", "1")).startsWith("Sales/East："));
    }

    @Test
    void disabledTemplateCannotBeEdited() {
        assertEquals("", PositionTplUtil.checkEnableValue(template("Sales", "1")));
        assertEquals("数据已被禁用，不可修改。", PositionTplUtil.checkEnableValue(template("Sales", "0")));
    }

    @Test
    void refusedNameIsShownAsTipOnTheField() {
        SimpleFormView view = new SimpleFormView();
        // The two-argument form puts its tip on the name field; the three-argument form puts it on
        // the key it is given.
        PositionTplUtil.isNameEnableRe(view, PositionTplUtil.checkNameValue(template("A_B", "1")));
        PositionTplUtil.isNameEnableRe(view, "enable", PositionTplUtil.checkEnableValue(template("A", "0")));
        FieldTip nameTip = view.getFieldTips().get(0);
        assertEquals("name", nameTip.getFieldKey());
        assertTrue(nameTip.getTip().startsWith("A_B："));
        // Each tip's delete rule lists the same field the tip is shown on.
        assertEquals(List.of("name"), nameTip.getDeleteRule().getFields());
        assertEquals("enable", view.getFieldTips().get(1).getDeleteRule().getFields().get(0));
    }
}
