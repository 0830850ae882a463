/*
 * Checks which position templates apply to an admin org, given the org id and its long number,
 * where org numbers are joined with "!". The seed builds the org chain P2A > P2B > P2C (ids 41000
 * > 41001 > 41002) and three templates. Template 41010 is scoped to P2A with subordinates but
 * excludes the P2C subtree. Template 41011 is scoped to P2B alone. Template 41012 is scoped to org
 * 41099, which is never seeded. Results pass through mine, so templates saved by other tests do
 * not affect the expected lists.
 */
package kd.hrmp.hbpm.business.service.position;

import static kd.hrmp.hbpm.business.SeedRows.org;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PositionTplApplicationScopeServiceImplTest {
    private final PositionTplApplicationScopeServiceImpl service = new PositionTplApplicationScopeServiceImpl();

    /**
     * Runs once before all the tests, so every test method reads the same seeded orgs and
     * templates.
     */
    @BeforeAll
    static void seed() {
        org(41000L, "P2A", 0L);
        org(41001L, "P2B", 41000L);
        org(41002L, "P2C", 41001L);
        template(41010L, 41000L, true, 41002L);
        template(41011L, 41001L, false, 0L);
        template(41012L, 41099L, true, 0L);
    }

    /**
     * Saves a template with one application-scope row; an exception row, which always includes
     * subordinates, is added only when exceptionOrg is non-zero.
     */
    private static void template(long id, long scopeOrg, boolean subordinates, long exceptionOrg) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_positiontpl");
        DynamicObject template = helper.generateEmptyDynamicObject();
        template.set("id", id);
        row(template, "applicationscope", "adminorg", scopeOrg, "containssubordinate", subordinates);
        if (exceptionOrg != 0L) {
            row(template, "exceptionscope", "exceptionadminorg", exceptionOrg, "excontainssubordinate", true);
        }
        helper.save(new DynamicObject[]{template});
    }

    /**
     * Appends one row of the named entry's own row type, setting its org reference and its boolean
     * flag.
     */
    private static void row(DynamicObject template, String entry, String org, long orgId, String flag, boolean value) {
        DynamicObjectCollection rows = template.getDynamicObjectCollection(entry);
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        row.set(org, orgId);
        row.set(flag, value);
        rows.add(row);
    }

    /**
     * Keeps only ids in the range 41000 to 41099 and sorts them, so assertions hold whatever else
     * is stored and whatever order the service returns.
     */
    private List<Long> mine(List<Long> ids) {
        return ids.stream().filter(id -> id >= 41000L && id < 41100L).sorted().collect(Collectors.toList());
    }

    @Test
    void scopeMatchesByLongNumberLessExceptions() {
        // For P2B, template 41010 matches through P2A's subordinates and 41011 matches directly;
        // 41012 does not match because its org has no long number.
        assertEquals(List.of(41010L, 41011L), mine(service.queryApplicationScope(41001L, "P2A!P2B")));
        // For P2C, the exception scope removes 41010, and 41011 does not include subordinates, so
        // nothing matches.
        assertEquals(List.of(), mine(service.queryApplicationScope(41002L, "P2A!P2B!P2C")));
        assertTrue(service.contansApplicationScope(41011L, 41001L, "P2A!P2B"));
        assertFalse(service.contansApplicationScope(41011L, 41002L, "P2A!P2B!P2C"));
    }

    @Test
    void subordinateScopeMatchesOnlyItsOwnSubtree() {
        // 41099 has no long number; "P2A" is only a text prefix of "P2AX".
        assertEquals(List.of(), mine(service.queryApplicationScope(41003L, "P2AX!P2B")));
    }

    @Test
    void subOrgsAreTheChildrenAndTheOrgItself() {
        // Only the direct child 41001 is listed, followed by the org itself; grandchild 41002 is
        // not included, and the list order is part of the assertion.
        assertEquals(List.of(41001L, 41000L), service.getSubOrgId(41000L));
    }
}
