/*
 * Checks Map2Dy, which turns the field maps of a DyMapModel (an entity name plus rows) into
 * DynamicObjects of that entity. The cases cover multi-basedata id lists, entry lists, unknown
 * keys and null values. Basedata rows are saved first so their ids can be resolved.
 */
package kd.hrmp.hbpm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.common.model.DyMapModel;

class Map2DyTest {
    /**
     * Wraps one field map in a model for the entity and returns the converted objects, one per
     * map.
     */
    private static List<DynamicObject> convert(String entity, Map<String, Object> data) {
        DyMapModel model = new DyMapModel();
        model.setMetadata(entity);
        model.setData(new ArrayList<>(Collections.singletonList(data)));
        return new Map2Dy().map2DynamicObject(model);
    }

    @Test
    void entriesAndMultiBasedataAreLoadedByIdAndUnknownKeysRefused() {
        // Saves two template fields so the fieldrange ids below resolve to stored rows with
        // numbers F10201 and F10202.
        for (long id : new long[]{10201L, 10202L}) {
            DynamicObject field = new HRBaseServiceHelper("hbpm_positiontplfield").generateEmptyDynamicObject();
            field.set("id", id);
            field.set("number", "F" + id);
            new HRBaseServiceHelper("hbpm_positiontplfield").save(new DynamicObject[]{field});
        }
        Map<String, Object> data = new HashMap<>();
        // The ids mix Integer and Long. Both are expected to load their stored rows, in the given
        // order.
        data.put("fieldrange", Arrays.asList(10201, 10202L));
        // An entry is sent as a list of maps, and the entry row is expected to keep adminorg 10203
        // as a long.
        data.put("applicationscope", Arrays.asList(Collections.singletonMap("adminorg", 10203)));

        DynamicObject template = convert("hbpm_positiontpl", data).get(0);

        assertEquals(Arrays.asList("F10201", "F10202"), template.getDynamicObjectCollection("fieldrange").stream()
                .map(row -> row.getDynamicObject("fbasedataid").getString("number")).collect(Collectors.toList()));
        assertEquals(10203L, template.getDynamicObjectCollection("applicationscope").get(0).getLong("adminorg"));
        // A key that is not a field of the entity fails the whole conversion, and the message
        // names both the key and the entity.
        RuntimeException error = assertThrows(RuntimeException.class,
                () -> convert("hbpm_position_api", Collections.singletonMap("colour", "red")));
        assertEquals("convert dynamic object error: colour is not exist in hbpm_position_api", error.getMessage());
    }

    @Test
    void multiBasedataWithoutIdsGivesNoRows() {
        Map<String, Object> data = new HashMap<>();
        data.put("fieldrange", Collections.emptyList());
        assertEquals(0, convert("hbpm_positiontpl", data).get(0).getDynamicObjectCollection("fieldrange").size());
        data.put("fieldrange", null);
        assertEquals(0, convert("hbpm_positiontpl", data).get(0).getDynamicObjectCollection("fieldrange").size());
    }

    @Test
    void nullDateIsLeftEmpty() {
        assertNull(convert("hbpm_position_api", Collections.singletonMap("bsed", null)).get(0).getDate("bsed"));
    }
}
