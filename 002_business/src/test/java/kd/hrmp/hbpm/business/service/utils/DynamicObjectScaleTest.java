/*
 * Checks how balance() classifies an old and new value pair: equal, different, value to null, or
 * null to value.
 */
package kd.hrmp.hbpm.business.service.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class DynamicObjectScaleTest {
    @Test
    void oldAndNewValuesAreWeighed() {
        // BigDecimal 1.0 and long 1 count as equal, so numbers are compared by value, not by type
        // or scale.
        assertEquals(DynamicObjectScale.COMPARE_A_TO_A, new DynamicObjectScale(new BigDecimal("1.0"), 1L).balance());
        assertEquals(DynamicObjectScale.COMPARE_A_TO_A, new DynamicObjectScale(null, null).balance());
        assertEquals(DynamicObjectScale.COMPARE_A_TO_B, new DynamicObjectScale("a", "b").balance());
        assertEquals(DynamicObjectScale.COMPARE_A_TO_NULL, new DynamicObjectScale("a", null).balance());
        assertEquals(DynamicObjectScale.COMPARE_NULL_TO_A, new DynamicObjectScale(null, "a").balance());
    }
}
