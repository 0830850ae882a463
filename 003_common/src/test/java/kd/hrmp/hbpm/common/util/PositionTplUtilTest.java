package kd.hrmp.hbpm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class PositionTplUtilTest {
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
        assertTrue(PositionTplUtil.checkNameValue(template("Sales/East", "1")).startsWith("Sales/East："));
    }

    @Test
    void disabledTemplateCannotBeEdited() {
        assertEquals("", PositionTplUtil.checkEnableValue(template("Sales", "1")));
        assertEquals("数据已被禁用，不可修改。", PositionTplUtil.checkEnableValue(template("Sales", "0")));
    }
}
