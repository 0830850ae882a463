/*
 * Checks that the group key builder puts rows with equal values of the listed fields into one
 * group. Each group is keyed by text that joins the values with "+", writes the org as Org, a
 * missing org as 空值 and the name in its Chinese text. An empty field list gives null instead of a
 * map.
 */
package kd.hrmp.hbpm.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ExtendedDataEntity;

class HbpmGroupKeyBuilderTest {
    private static ExtendedDataEntity row(int index, String number, Long org, String zh, String en) {
        DynamicObject position = JobSeed.object("hbpm_positionhr", 80930L + index, number);
        LocaleString name = new LocaleString(zh);
        name.put("en_US", en);
        position.set("name", name);
        position.set("adminorg", org);
        return new ExtendedDataEntity(position, index);
    }

    @Test
    void rowsWithTheSameValuesShareOneGroup() {
        PositionHisQueryPageUtilTest.version("haos_adminorghr", 80900L, 80900L, "Org");
        // Rows 0 and 1 differ only by a trailing space in the number and by the Chinese name, yet
        // they share a group whose key shows row 0's values. Row 3 differs from them in both names
        // and gets its own group.
        ExtendedDataEntity[] rows = {row(0, "N1 ", 80900L, "甲", "A"), row(1, "N1", 80900L, "乙", "A"),
                row(2, "N1", null, "甲", "A"), row(3, "N1", 80900L, "丙", "C")};
        Map<GroupKey, List<ExtendedDataEntity>> groups = HbpmGroupKeyBuilder.newInstance(rows, List.of("number", "adminorg", "name")).buildKeys();
        assertEquals(3, groups.size());
        groups.forEach((key, members) -> {
            switch (key.toString()) {
                case "N1 +Org+甲": assertEquals(List.of(rows[0], rows[1]), members); break;
                case "N1+空值+甲": assertEquals(List.of(rows[2]), members); break;
                default: assertEquals("N1+Org+丙", key.toString()); assertEquals(List.of(rows[3]), members);
            }
        });
        assertNull(HbpmGroupKeyBuilder.newInstance(rows, List.of()).buildKeys());
    }
}
