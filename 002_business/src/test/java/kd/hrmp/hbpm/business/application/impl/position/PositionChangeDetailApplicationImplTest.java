/*
 * Tests getChangeDetail, which turns stored change detail rows into display text. For position
 * fields, the before and after values hold position ids, and the display shows that position's
 * name, org name or enable text. A reporting relation detail shows its type name and its parent
 * work role's name. A list naming no stored detail row gives null.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import static kd.hrmp.hbpm.business.SeedRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.hrmp.hbpm.business.domain.bo.position.ChangeDetailBo;

class PositionChangeDetailApplicationImplTest {

    /**
     * Before and after values are stored as ids in text, not as display values; the new row's id
     * is what getChangeDetail is asked for.
     */
    private static long detail(String entity, String prop, String before, String after) {
        return save("hbpm_chgrecorddetail", "changentity", entity, "propkey", prop, "beforevalue", before,
                "aftervalue", after).getLong("id");
    }

    /**
     * Every relation has reporting type 49300, named "Dotted", so only the parent work role tells
     * them apart.
     */
    private static void relation(long id, long parent, String enable) {
        save("hbpm_reportingrelation", "id", id, "reportingtype", 49300L, "parent", parent, "enable", enable);
    }

    @Test
    void detailsShowBeforeAndAfterTextOfPositionFieldsAndRelations() {
        save("haos_adminorghr", "id", 49080L, "name", "East");
        save("haos_adminorghr", "id", 49081L, "name", "West");
        save("hbpm_positionhr", "id", 49001L, "name", "Old", "adminorg", 49080L, "enable", "1");
        save("hbpm_positionhr", "id", 49002L, "name", "New", "adminorg", 49081L, "enable", "0");
        save("hbss_reportingtype", "id", 49300L, "name", "Dotted");
        save("hbpm_workroleshr", "id", 49201L, "name", "Boss A");
        save("hbpm_workroleshr", "id", 49202L, "name", "Boss B");
        relation(49101L, 49201L, "1");
        relation(49102L, 49202L, "1");
        relation(49103L, 49201L, "0");
        // The relation detail's after value lists 49102 and 49103, yet only 49102's parent appears
        // in the display; 49103 is the one with enable "0".
        List<Long> ids = List.of(detail("hbpm_positionhr", "name", "49001", "49002"),
                detail("hbpm_positionhr", "adminorg", "49001", "49002"),
                detail("hbpm_positionhr", "enable", "49001", "49002"),
                detail("hbpm_reportingrelation", "reportrelation", "49101", "49102,49103"));

        Map<String, ChangeDetailBo> bos = new PositionChangeDetailApplicationImpl().getChangeDetail(ids).stream()
                .collect(Collectors.toMap(ChangeDetailBo::getPropKey, bo -> bo));
        // Name text comes back with a locale suffix, here "(zh_CN)".
        assertEquals("Old(zh_CN)", bos.get("name").getBeforeValueDisplay());
        assertEquals("New(zh_CN)", bos.get("name").getAfterValueDisplay());
        assertEquals("West", bos.get("adminorg").getAfterValueDisplay());
        // The enable texts follow position 49001's "1" and 49002's "0", shown as enabled and
        // disabled.
        assertEquals("已启用", bos.get("enable").getBeforeValueDisplay());
        assertEquals("已禁用", bos.get("enable").getAfterValueDisplay());
        assertEquals("Dotted :Boss A  ", bos.get("reportrelation").getBeforeValueDisplay());
        assertEquals("Dotted :Boss B  ", bos.get("reportrelation").getAfterValueDisplay());

        assertNull(new PositionChangeDetailApplicationImpl().getChangeDetail(List.of(49999L)));
    }
}
