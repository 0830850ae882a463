/*
 * Checks the import path for positions, which saves positions with version rows that the caller
 * has already built and passes to the constructor. Each test builds positions in memory, or stores
 * them first through PositionServiceApplicationImpl. It then calls savePosition or modifyPosition
 * and reads back work roles, duty work roles, reporting relations, change details and messages.
 * Seed rows and query helpers come from PositionServiceApplicationImplTest, so its presetData must
 * run before any test here.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import static kd.hrmp.hbpm.business.application.impl.position.PositionServiceApplicationImplTest.eq;
import static kd.hrmp.hbpm.business.application.impl.position.PositionServiceApplicationImplTest.events;
import static kd.hrmp.hbpm.business.application.impl.position.PositionServiceApplicationImplTest.list;
import static kd.hrmp.hbpm.business.application.impl.position.PositionServiceApplicationImplTest.load;
import static kd.hrmp.hbpm.business.application.impl.position.PositionServiceApplicationImplTest.position;
import static kd.hrmp.hbpm.business.application.impl.position.PositionServiceApplicationImplTest.relationEntry;
import static kd.hrmp.hbpm.business.application.impl.position.PositionServiceApplicationImplTest.rows;
import static kd.hrmp.hbpm.business.application.impl.position.PositionServiceApplicationImplTest.version;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

class PositionImptServiceApplicationTest {

    /**
     * Reuses the shared seeding, so the position type, reporting type, target work role 30005 and
     * change ids 1010 to 1080 exist before any position is saved.
     */
    @BeforeAll
    static void presetData() {
        PositionServiceApplicationImplTest.presetData();
    }

    /** The version the import writes for a position (it saves the versions itself). */
    static DynamicObject importedVersion(DynamicObject position, long id, String datastatus) {
        // Starting from an empty hbpm_positionhr object lets copy carry over every field of the
        // position. The id is then replaced by the version id and boid points back at the
        // position, so position 30301 is paired with version 30311.
        DynamicObject version = new HRBaseServiceHelper("hbpm_positionhr").generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(position, version);
        version.set("id", id);
        version.set("boid", position.getLong("id"));
        version.set("datastatus", datastatus);
        return version;
    }

    @Test
    @SuppressWarnings("unchecked")
    void savePositionBuildsRolesAndRelationsAndRecordsTheImportedVersions() {
        // b has a as its parent; c's version carries status "0" instead of "1", and the last
        // assertion relies on that difference.
        DynamicObject a = position(30301L, "1", null);
        DynamicObject b = position(30302L, "1", a);
        DynamicObject c = position(30303L, "1", null);
        DynamicObject[] versions = {importedVersion(a, 30311L, "1"), importedVersion(b, 30312L, "1"),
                importedVersion(c, 30313L, "0")};
        // Only P30302 gets a relation entry, aimed at seeded role 30005. Together with the
        // relation to a's role, that gives b's role the two current relations counted below.
        Map<String, Object> result = new PositionImptServiceApplication(versions)
                .savePosition(list(a, b, c), Collections.singletonMap("P30302", relationEntry(0L, 30005L)));

        // workRoleMap is keyed by position id; the role id found there must also have been written
        // into the in-memory object a.
        long roleA = ((Map<Long, DynamicObject>) result.get("workRoleMap")).get(30301L).getLong("id");
        long roleB = b.getLong("workrole");
        assertEquals(roleA, a.getLong("workrole"));
        assertEquals(roleA, load("hbpm_workroleshr", roleB).getLong("parentrole.id"));
        assertEquals(2, rows("hbpm_reportingrelation", eq("role", roleB), eq("iscurrentversion", "1")).length);
        // The duty work role row shares the position id and takes the position's name.
        assertEquals("P30303", load("hbpm_dutyworkroles", 30303L).getString("name"));
        // The change detail's after position must be the supplied version 30312, which shows the
        // import records the versions it was given.
        assertEquals(30312L, rows("hbpm_changeoperdetail", eq("position", 30302L))[0].getLong("afterposition"));
        assertEquals("新增岗位（编码：P30301， 名称：P30301）", rows("hbpm_changemsg", eq("position", 30311L))[0].getString("msgtitle"));
        // No change event is expected under scene 1010 for c, whose imported version has status
        // "0".
        assertEquals(0, events(30303L, 1010L).length);
    }

    @Test
    void modifyPositionMakesRolesFollowAndRecordsTheChange() {
        DynamicObject a = position(30321L, "1", null);
        // Storing the pair first through the regular service gives position 30322 a live version,
        // a work role and a reporting relation to its parent's role for modifyPosition to update.
        new PositionServiceApplicationImpl().savePosition(list(a, position(30322L, "1", a)), new HashMap<>());
        long before = version(30322L, "1").getLong("id");
        DynamicObject p = load("hbpm_positionhr", 30322L);
        p.set("name", "Moved");
        // Clearing the parent should reset the role's parent role to 0 and disable the reporting
        // relation that pointed at the former parent.
        p.set("parent", null);
        new PositionImptServiceApplication(new DynamicObject[]{importedVersion(p, 30333L, "1")}).modifyPosition(list(p));

        long role = p.getLong("workrole.id");
        assertEquals("Moved", load("hbpm_workroleshr", role).getString("name"));
        assertEquals(0L, load("hbpm_workroleshr", role).getLong("parentrole.id"));
        assertEquals("Moved", load("hbpm_dutyworkroles", 30322L).getString("name"));
        assertEquals("0", rows("hbpm_reportingrelation", eq("role", role), eq("iscurrentversion", "1"))[0].getString("enable"));
        // Under operate 1020 the detail pairs the live version read before the change with the
        // supplied version 30333.
        DynamicObject detail = rows("hbpm_changeoperdetail", eq("position", 30322L), eq("changeoperate", 1020L))[0];
        assertEquals(before, detail.getLong("beforeposition"));
        assertEquals(30333L, detail.getLong("afterposition"));
    }
}
