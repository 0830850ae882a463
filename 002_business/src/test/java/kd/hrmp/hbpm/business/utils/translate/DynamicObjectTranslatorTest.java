/*
 * Checks that DynamicObjectTranslator turns field maps into hbpm_positionhr objects, pairing each
 * map with the model at the same index and turning reference numbers into ids. A row whose lookups
 * find nothing comes back unsuccessful, with one error per field. A key that is not a field makes
 * translate throw.
 */
package kd.hrmp.hbpm.business.utils.translate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class DynamicObjectTranslatorTest {
    private static void seed(String entity, long id, String number) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        object.set("id", id);
        object.set("number", number);
        // Positions also get boid and the current version flag; the parent lookup by number below
        // resolves to this row.
        if (entity.equals("hbpm_positionhr")) {
            object.set("boid", id);
            object.set("iscurrentversion", true);
        }
        new HRBaseServiceHelper(entity).save(new DynamicObject[]{object});
    }

    @Test
    void mapsBecomePositionsWithReferencesByNumber() {
        seed("hbpm_positiontype", 80800L, "PT80800");
        seed("hbpm_positionhr", 80801L, "P80801");
        List<Map<String, Object>> rows = List.of(
                Map.of("number", "P80802", "name", Map.of("zh_CN", "岗位"), "enable", "1", "positiontype", "PT80800", "parent", "P80801"),
                Map.of("id", 80803L, "enable", "9", "adminorg", "NONE"));
        // The two rows pair with models a and b in order.
        List<TranslateResult<String>> results = new DynamicObjectTranslator<>(List.of("a", "b"), "hbpm_positionhr", String.class, rows).translate();

        DynamicObject first = results.get(0).getDynamicObject();
        assertTrue(results.get(0).isSuccess());
        assertEquals("岗位", first.getLocaleString("name").get("zh_CN"));
        assertEquals(80800L, first.getLong("positiontype"));
        assertEquals(80801L, first.getLong("parent"));
        assertEquals("1", first.getString("enable"));
        assertFalse(results.get(1).isSuccess());
        // A failed row still carries its model and an object with the id given in its map.
        assertEquals("b", results.get(1).getModel());
        assertEquals(80803L, results.get(1).getDynamicObject().getPkValue());
        // Map.of gives no key order, so the errors are compared as a set.
        assertEquals(Set.of("属性[enable]的值[9]查询结果不存在,请修改", "属性[adminorg]的值[NONE]查询结果不存在,请修改"), Set.copyOf(results.get(1).getErrors()));

        assertThrows(IllegalArgumentException.class, () -> new DynamicObjectTranslator<>(List.of("a"), "hbpm_positionhr", String.class,
                List.of(Map.of("nofield", "x"))).translate());
    }
}
