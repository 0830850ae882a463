/*
 * Checks that ProRoleServiceImpl.getProRoleVersionInfoByVidSet returns only the stored versions
 * among the ids asked for, each with its own boid, name, datastatus and bsed. Three versions of
 * role 69001 are saved, and the lookup asks for 69002 and for 69004, which does not exist.
 */
package kd.hrmp.hbpm.business.domain.service.impl.projectrole;

import static kd.hrmp.hbpm.business.ProRoleData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/** R9: project role versions by their ids. */
class ProRoleServiceImplTest {
    @Test
    void versionsAreReadByVid() {
        save(dy(ROLES, "id", 69001L, "boid", 69001L, "iscurrentversion", true, "name", "V2", "sourcevid", 69003L),
                dy(ROLES, "id", 69002L, "boid", 69001L, "iscurrentversion", false, "name", "V1", "bsed", d("2024-01-01"), "datastatus", "2"),
                dy(ROLES, "id", 69003L, "boid", 69001L, "iscurrentversion", false, "name", "V2", "bsed", d("2024-03-01"), "sourcevid", 69002L));
        // 69004 is never saved, so one row comes back, for 69002.
        DynamicObject[] versions = ProRoleServiceImpl.getInstance().getProRoleVersionInfoByVidSet(Set.of(69002L, 69004L));
        assertEquals(1, versions.length);
        assertEquals("69001:V1:2", versions[0].getLong("boid") + ":" + versions[0].getString("name") + ":" + versions[0].getString("datastatus"));
        assertEquals(d("2024-01-01"), versions[0].getDate("bsed"));
    }
}
