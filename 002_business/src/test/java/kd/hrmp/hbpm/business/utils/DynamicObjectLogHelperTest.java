/*
 * Checks that the log helper turns each object into a map of the chosen fields as text. An unset
 * reference gives "0", a set one gives its id, an entry collection gives "not supported" and an
 * empty description gives "". A null object gives an empty map.
 */
package kd.hrmp.hbpm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class DynamicObjectLogHelperTest {
    @Test
    void chosenFieldsAreLoggedAsText() {
        PositionHisQueryPageUtilTest.version("haos_adminorghr", 80900L, 80900L, "Org");
        DynamicObject stPosition = JobSeed.object("hbpm_stposition", 80940L, "S1");
        DynamicObject other = JobSeed.object("hbpm_stposition", 80941L, "S2");
        other.set("job", 80400L);
        JobSeed.init();
        // Asking for number twice still yields only one number key.
        assertEquals(Arrays.asList(Map.of("number", "S1", "job", "0", "entryentity", "not supported", "description", ""),
                        Map.of("number", "S2", "job", "80400", "entryentity", "not supported", "description", ""), Map.of()),
                DynamicObjectLogHelper.convertDynamicObject2Map(Arrays.asList(stPosition, other, null), "number", "job", "entryentity", "description", "number"));
    }
}
