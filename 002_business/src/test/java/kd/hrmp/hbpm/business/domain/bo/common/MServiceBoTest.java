/*
 * Checks that MServiceBo.toMap turns a list of business objects into one map per object, with keys
 * taken from getter property names, using a subclass declared inside the test. The success entry
 * is expected to be true even though the test never sets it.
 */
package kd.hrmp.hbpm.business.domain.bo.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MServiceBoTest {
    public static class NamedBo extends MServiceBo {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    void aNestedBoIsMappedByItsGetters() {
        NamedBo bo = new NamedBo();
        bo.setName("A");
        Map<String, Object> map = MServiceBo.toMap(Arrays.asList(bo)).get(0);
        assertEquals("A", map.get("name"));
        assertEquals(true, map.get("success"));
    }
}
