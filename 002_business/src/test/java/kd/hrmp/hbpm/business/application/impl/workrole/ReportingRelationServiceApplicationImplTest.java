/*
 * Tests the reporting-relation service that links work roles. It covers relations built from a
 * position's page entries, the type 1010 relation built from a position's parent, and how both
 * follow updates, revisions, imports, enabling and deletion. Positions and work roles come from
 * the helpers in WorkRoleServiceApplicationImplTest, so each test builds roles, then creates
 * relations, then changes positions. Finally it reads each role's current relations back as sorted
 * strings.
 */
package kd.hrmp.hbpm.business.application.impl.workrole;

import static kd.hrmp.hbpm.business.SeedRows.save;
import static kd.hrmp.hbpm.business.application.impl.workrole.WorkRoleServiceApplicationImplTest.position;
import static kd.hrmp.hbpm.business.application.impl.workrole.WorkRoleServiceApplicationImplTest.rolesOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.utils.NewHisUtils;
import kd.hrmp.hbpm.common.constants.EffectiveStatusEnum;

class ReportingRelationServiceApplicationImplTest {
    private static final HRBaseServiceHelper RELATIONS = new HRBaseServiceHelper("hbpm_reportingrelation");
    private final ReportingRelationServiceApplicationImpl app = new ReportingRelationServiceApplicationImpl();

    /** A row of the page's relation entry: type, target work role and the relation it stands for (0: new). */
    private static DynamicObjectCollection entries(long typeId, DynamicObject target, long boId) {
        // The reporting type row is saved so that reporttype refers to a stored type with number W
        // plus its id.
        DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("hbpm_reportingrelation");
        entry.set("reporttype", save("hbss_reportingtype", "id", typeId, "number", "W" + typeId));
        entry.set("targetworkrole", target);
        entry.set("boid", boId);
        // Returned as a one-row collection, the shape the service takes for each position number.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(entry);
        return rows;
    }

    /** "type>parent:enable" of the current relations of a role. */
    private static List<String> relationsOf(DynamicObject role) {
        // Only current versions count. Rows are sorted so the assertions do not depend on query
        // order; for example "50211>7:0" sorts before "50212>7:1".
        DynamicObject[] rows = RELATIONS.loadDynamicObjectArray(new QFilter[]{new QFilter("role", "=", role.getLong("id")),
                new QFilter("iscurrentversion", "=", "1")});
        return Arrays.stream(rows).map(r -> r.getLong("reportingtype.id") + ">" + r.getLong("parent.id") + ":"
                + r.getString("enable")).sorted().collect(Collectors.toList());
    }

    @Test
    void relationsOfTheEntriesAndTheParentFollowThePositions() {
        DynamicObject a = position(50201L, null, "1");
        DynamicObject b = position(50202L, a, "1");
        List<DynamicObject> roles = rolesOf(Arrays.asList(a, b));
        DynamicObject roleA = roles.get(0);
        DynamicObject roleB = roles.get(1);
        // Entries are keyed by position number, here W50201. Only a gets page entries, while b
        // gets only the relation to its parent.
        Map<String, DynamicObjectCollection> entries = new HashMap<>();
        entries.put(a.getString("number"), entries(50211L, roleB, 0L));
        // Creation stores a's entry relation (type 50211 to role B) and b's type 1010 relation to
        // role A, its parent's role.
        List<DynamicObject> created = app.createNewReportRelationAndSysReportRel(Arrays.asList(a, b), entries, roles);
        assertEquals(Arrays.asList("50211>" + roleB.getLong("id") + ":1"), relationsOf(roleA));
        assertEquals(Arrays.asList("1010>" + roleA.getLong("id") + ":1"), relationsOf(roleB));

        // From June the page holds a relation of another type instead: the old one ends, the new one starts.
        a.set("bsed", Date.valueOf("2024-06-01"));
        // Putting a different type under the same key with boId 0 is the June change: the old
        // relation ends with enable 0 and the new one starts.
        entries.put(a.getString("number"), entries(50212L, roleB, 0L));
        app.updateReportRelation(Arrays.asList(a), entries);
        assertEquals(Arrays.asList("50211>" + roleB.getLong("id") + ":0", "50212>" + roleB.getLong("id") + ":1"),
                relationsOf(roleA));
        // The relation first returned by creation, loaded by its id, now starts on 2024-06-01.
        assertEquals(Date.valueOf("2024-06-01"), WorkRoleServiceApplicationImplTest.current(RELATIONS,
                created.get(0).getLong("id")).getDate("bsed"));

        // Imported: a relation of a type the role already has replaces it.
        a.set("bsed", Date.valueOf("2024-08-01"));
        // Import takes the entries from the position's own entryentity, not from a map. The
        // imported type 50212 relation points at role A and the 50212 relation to B is disabled,
        // so three rows remain.
        a.set("entryentity", entries(50212L, roleA, 0L));
        app.importRelation(Arrays.asList(a));
        assertEquals(Arrays.asList("50211>" + roleB.getLong("id") + ":0", "50212>" + roleA.getLong("id") + ":1",
                "50212>" + roleB.getLong("id") + ":0"), relationsOf(roleA));
    }

    /** An entry whose relation has no live version on record is saved anew; a position without entries passes. */
    @Test
    void entriesOfNoLiveRelationAreCreatedAnew() {
        DynamicObject a = position(50241L, null, "1");
        DynamicObject b = position(50242L, null, "1");
        List<DynamicObject> roles = rolesOf(Arrays.asList(a, b));
        Map<String, DynamicObjectCollection> entries = new HashMap<>();
        // boId 50249 names a relation that was never stored, so the update saves the entry as new;
        // b has no entry in the map and must pass through.
        entries.put(a.getString("number"), entries(50243L, roles.get(1), 50249L));
        app.updateReportRelation(Arrays.asList(a, b), entries);
        assertEquals(Arrays.asList("50243>" + roles.get(1).getLong("id") + ":1"), relationsOf(roles.get(0)));
    }

    @Test
    void administrativeRelationFollowsAChangedOrRevisedParent() {
        DynamicObject a = position(50221L, null, "1");
        DynamicObject b = position(50222L, a, "1");
        DynamicObject c = position(50223L, null, "1");
        List<DynamicObject> positions = Arrays.asList(a, b, c);
        List<DynamicObject> roles = rolesOf(positions);
        app.createSysReportRel(roles);
        // Positions are stored so that b's current hbpm_positionhr row can be loaded later for the
        // revision.
        NewHisUtils.saveHis(positions);
        long roleA = roles.get(0).getLong("id");
        long roleC = roles.get(2).getLong("id");

        // Changed from June: B reports to C, C gets A as parent.
        b.set("parent", c);
        c.set("parent", a);
        b.set("bsed", Date.valueOf("2024-06-01"));
        c.set("bsed", Date.valueOf("2024-06-01"));
        // Work roles are updated first, then the system relations with CurrentEffective. The
        // assertions show B now reports to C, and C gains a relation to A.
        new WorkRoleServiceApplicationImpl().updateWorkRole(Arrays.asList(b, c));
        app.updateSysReportRel(Arrays.asList(b, c), EffectiveStatusEnum.CurrentEffective);
        assertEquals(Arrays.asList("1010>" + roleC + ":1"), relationsOf(roles.get(1)));
        assertEquals(Arrays.asList("1010>" + roleA + ":1"), relationsOf(roles.get(2)));

        // Revised over the stored version's whole span: B reports to A again.
        DynamicObject storedB = WorkRoleServiceApplicationImplTest.current(new HRBaseServiceHelper("hbpm_positionhr"), 50222L);
        storedB.set("parent", a);
        new WorkRoleServiceApplicationImpl().updateWorkRole(Arrays.asList(storedB));
        // Revising b's stored version back to parent A, after updating its work role, leaves b
        // with one current relation, to A.
        app.batchReviseSysReportRel(Arrays.asList(storedB));
        assertEquals(Arrays.asList("1010>" + roleA + ":1"), relationsOf(roles.get(1)));
    }

    /** The relation status takes "1" / "0" as its javadoc gives them. */
    @Test
    void relationsAreDisabledAndEnabledByTheirFlag() {
        DynamicObject a = position(92001L, null, "1");
        DynamicObject b = position(92002L, a, "1");
        List<DynamicObject> roles = rolesOf(Arrays.asList(a, b));
        List<DynamicObject> relations = app.createSysReportRel(roles);
        // Disabling from 2024-05-01 with "0" and then enabling from 2024-07-01 with "1" acts on
        // the same relation list, which keeps one current row each time.
        app.enableOrDisableReportRelations(relations, "0", Date.valueOf("2024-05-01"));
        assertEquals(Arrays.asList("1010>" + roles.get(0).getLong("id") + ":0"), relationsOf(roles.get(1)));
        app.enableOrDisableReportRelations(relations, "1", Date.valueOf("2024-07-01"));
        assertEquals(Arrays.asList("1010>" + roles.get(0).getLong("id") + ":1"), relationsOf(roles.get(1)));
    }

    @Test
    void onlyPendingRelationsAreDeleted() {
        // a and b are built with enable "10" and c with "1". Deleting the relations of all three
        // roles is refused because c is among them.
        DynamicObject a = position(50231L, null, "10");
        DynamicObject b = position(50232L, a, "10");
        DynamicObject c = position(50233L, a, "1");
        List<DynamicObject> roles = rolesOf(Arrays.asList(a, b, c));
        app.createSysReportRel(roles);
        List<Long> ids = roles.stream().map(role -> role.getLong("id")).collect(Collectors.toList());
        KDBizException refused = assertThrows(KDBizException.class, () -> app.deleteAllReportingRelationByWorkRoles(ids));
        assertEquals("只有待启用的数据才能删除", refused.getMessage());

        // subList(1, 2) is b's role id alone. Deleting its relations leaves c's relation to a in
        // place.
        app.deleteAllReportingRelationByWorkRoles(ids.subList(1, 2));
        assertFalse(RELATIONS.isExists(new QFilter("role", "=", ids.get(1))));
        assertEquals(Arrays.asList("1010>" + ids.get(0) + ":1"), relationsOf(roles.get(2)));
    }
}
