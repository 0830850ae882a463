/*
 * Tests PositionServiceApplicationImpl and PreviousPositionServiceApplication against stored rows.
 * Each test saves positions, runs one operation and reads back what it wrote. The operations are
 * save, change, main or org change, relation change, enable and disable, delete, revise, future
 * effect and revoke, and changes dated into an earlier version. The read-back covers positions,
 * their versions, work roles, duty work roles, reporting relations, change events, details and
 * messages. The static helpers build in-memory positions and relation entries and wrap
 * HRBaseServiceHelper queries; PositionImptServiceApplicationTest imports them. Each test keeps to
 * its own block of ids so rows left by other tests don't match its filters.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.SeedRows;
import kd.hr.hbp.business.servicehelper.mservice.HrpiServiceStandIn;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class PositionServiceApplicationImplTest {
    /**
     * Truncated to the day so it compares equal with stored bsed and bsled values, which carry no
     * time of day.
     */
    static final Date TODAY = HRDateTimeUtils.truncateDate(new Date());
    private final PositionServiceApplicationImpl app = new PositionServiceApplicationImpl();

    @BeforeAll
    static void presetData() {
        // These ids are referenced by position() and relationEntry(): position type 30003 is typed
        // by role type 30002, and reporting type 30004 and work role 30005 are relation targets.
        SeedRows.save("hbpm_roletype", "id", 30002L);
        SeedRows.save("hbpm_positiontype", "id", 30003L, "type", 30002L);
        SeedRows.save("hbss_reportingtype", "id", 30004L);
        SeedRows.save("hbpm_workroleshr", "id", 30005L);
        // Each of the five ids is saved as an operate, a scene and a type, so any of them can be
        // looked up under any of the three.
        for (long id : new long[]{1010L, 1020L, 1030L, 1040L, 1080L}) {
            SeedRows.save("hbpm_changeoperate", "id", id);
            SeedRows.save("hbpm_changescene", "id", id);
            SeedRows.save("hbpm_changetype", "id", id);
        }
    }

    /** A new position as the position bill hands it over. */
    static DynamicObject position(long id, String enable, DynamicObject parent) {
        // Number and name are both "P" plus the id, and the expected message titles depend on
        // this. Every position starts on TODAY in admin org 30001, with position type 30003 and
        // change type 1010.
        DynamicObject p = new HRBaseServiceHelper("hbpm_positionhr").generateEmptyDynamicObject();
        p.set("id", id);
        p.set("number", "P" + id);
        p.set("name", "P" + id);
        p.set("enable", enable);
        p.set("bsed", TODAY);
        p.set("adminorg", 30001L);
        p.set("isleader", "2");
        p.set("positiontype", 30003L);
        p.set("changetype", 1010L);
        p.set("initstatus", "2");
        // The parent is an object; null makes a root position with no parent role.
        p.set("parent", parent);
        return p;
    }

    static DynamicObjectCollection relationEntry(long boid, long targetWorkRole) {
        // reporttype and targetworkrole are loaded from storage, so the seeded rows must exist
        // when this runs.
        DynamicObject entry = new DynamicObject(new DynamicObjectType("reportrelationentry"));
        entry.set("boid", boid);
        entry.set("reporttype", load("hbss_reportingtype", 30004L));
        entry.set("targetworkrole", load("hbpm_workroleshr", targetWorkRole));
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.add(entry);
        return entries;
    }

    static <T> List<T> list(T... items) {
        // Copies into an ArrayList so the callee gets a resizable list; Arrays.asList alone is
        // fixed-size.
        return new ArrayList<>(Arrays.asList(items));
    }

    static DynamicObject load(String entity, long id) {
        // Returns null when no row matches, and the deletion tests rely on that.
        return new HRBaseServiceHelper(entity).loadDynamicObject(new QFilter("id", "=", id));
    }

    static DynamicObject[] rows(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(filters);
    }

    static QFilter eq(String field, Object value) {
        return new QFilter(field, "=", value);
    }

    /** The position's live version with the given data status. */
    static DynamicObject version(long boid, String datastatus) {
        // Filtering on iscurrentversion "0" skips the main row and finds the version rows. Taking
        // index 0 throws when no version has that status.
        return rows("hbpm_positionhr", eq("boid", boid), eq("iscurrentversion", "0"), eq("datastatus", datastatus))[0];
    }

    static DynamicObject[] events(long boid, long changeScene) {
        return rows("hbpm_changetransum", eq("targetposition", boid), eq("changescene", changeScene));
    }

    static DynamicObject message(long boid, long changeOperate) {
        DynamicObject[] messages = rows("hbpm_changemsg", eq("position.boid", boid), eq("changeoperate", changeOperate));
        // Answers the last matching message, or null when there is none.
        return messages.length == 0 ? null : messages[messages.length - 1];
    }

    private void save(DynamicObject... positions) {
        // An empty relation map means no extra reporting entries beyond the parent link.
        app.savePosition(list(positions), new HashMap<>());
    }

    @Test
    @SuppressWarnings("unchecked")
    void savePositionMakesVersionsRolesRelationsEventsAndMessages() {
        DynamicObject a = position(30101L, "1", null);
        DynamicObject b = position(30102L, "1", a);
        // b's parent a and its one entry to 30005 give b's role two current relations. One points
        // at a's role with reporting type 1010 and the other at 30005 with the seeded type 30004.
        Map<String, Object> result = app.savePosition(list(a, b),
                Collections.singletonMap("P30102", relationEntry(0L, 30005L)));

        Map<Long, DynamicObject> workRoles = (Map<Long, DynamicObject>) result.get("workRoleMap");
        long roleA = workRoles.get(30101L).getLong("id");
        long roleB = workRoles.get(30102L).getLong("id");
        assertEquals(roleB, load("hbpm_positionhr", 30102L).getLong("workrole.id"));
        assertEquals("1", version(30102L, "1").getString("enable"));
        assertEquals(roleA, load("hbpm_workroleshr", roleB).getLong("parentrole.id"));
        assertEquals("P30102", load("hbpm_dutyworkroles", 30102L).getString("name"));
        DynamicObject[] relations = rows("hbpm_reportingrelation", eq("role", roleB), eq("iscurrentversion", "1"));
        assertEquals(2, relations.length);
        assertTrue(Arrays.stream(relations).anyMatch(r -> r.getLong("parent.id") == roleA && r.getLong("reportingtype.id") == 1010L));
        assertTrue(Arrays.stream(relations).anyMatch(r -> r.getLong("parent.id") == 30005L && r.getLong("reportingtype.id") == 30004L));
        // The event is looked up by a's id 30101 under scene 1010, and exactly one is expected.
        assertEquals(1, events(30101L, 1010L).length);
        assertEquals("新增岗位（编码：P30102， 名称：P30102）", message(30102L, 1010L).getString("msgtitle"));
        assertEquals(1, rows("hbpm_chgrecord", eq("position", 30102L)).length);
    }

    @Test
    void changePositionWritesVersionAndRolesAndRecordsEventOnlyFromPage() {
        save(position(30111L, "1", null));
        // The live version before the change, kept to compare with the change detail's before
        // position.
        long before = version(30111L, "1").getLong("id");
        DynamicObject p = load("hbpm_positionhr", 30111L);
        p.set("name", "Renamed");
        p.set("sourcevid", 0L);
        // The flag is true here, so the change is recorded as an event, a detail and a message
        // under 1020.
        DynamicObject[] versions = app.changePosition(list(p), true);

        // The first returned version is the one that is now live with status "1".
        assertEquals(versions[0].getLong("id"), version(30111L, "1").getLong("id"));
        assertEquals("Renamed", load("hbpm_positionhr", 30111L).getString("name"));
        assertEquals("Renamed", load("hbpm_workroleshr", p.getLong("workrole.id")).getString("name"));
        assertEquals("Renamed", load("hbpm_dutyworkroles", 30111L).getString("name"));
        DynamicObject detail = rows("hbpm_changeoperdetail", eq("position", 30111L), eq("changeoperate", 1020L))[0];
        assertEquals(before, detail.getLong("beforeposition"));
        assertEquals(versions[0].getLong("id"), detail.getLong("afterposition"));
        assertEquals("变更岗位（编码：P30111， 名称：Renamed）", message(30111L, 1020L).getString("msgtitle"));

        p = load("hbpm_positionhr", 30111L);
        p.set("name", "Quiet");
        // With false the new name is still written, but no second event is recorded, so the count
        // stays 1.
        app.changePosition(list(p), false);
        assertEquals("Quiet", load("hbpm_positionhr", 30111L).getString("name"));
        assertEquals(1, events(30111L, 1020L).length);
    }

    @Test
    void integrationChangePositionAnswersTheNewVersions() {
        save(position(30121L, "1", null), position(30122L, "1", null));
        // The same ids are read through the hbpm_position_api entity that the integration call
        // takes.
        DynamicObject p = load("hbpm_position_api", 30121L);
        DynamicObject q = load("hbpm_position_api", 30122L);
        p.set("name", "Integrated");
        q.set("name", "Integrated2");
        List<DynamicObject> versions = app.integrationChangePosition(list(p, q));
        assertEquals(2, versions.size());
        assertEquals("Integrated", load("hbpm_positionhr", 30121L).getString("name"));
        // Each position in the batch gets its own event; the second one is checked.
        assertEquals(1, events(30122L, 1020L).length);
    }

    @Test
    void changeMainPositionLeavesRolesAndOrgSideAloneUnlessAsked() {
        save(position(30131L, "1", null));
        DynamicObject p = load("hbpm_positionhr", 30131L);
        long role = p.getLong("workrole.id");
        p.set("isleader", "1");
        p.set("name", "Lead");
        // With both flags false, isleader is written and an event recorded, but the work role
        // keeps its old name. No charge-person change is logged for 30131.
        app.changeMainPosition(list(p), false, false);
        assertEquals("1", load("hbpm_positionhr", 30131L).getString("isleader"));
        assertEquals(1, events(30131L, 1020L).length);
        assertEquals("P30131", load("hbpm_workroleshr", role).getString("name"));
        assertTrue(HrpiServiceStandIn.getChargePersonChanges().stream().noneMatch(c -> c.get("positionId").equals(30131L)));

        p = load("hbpm_positionhr", 30131L);
        p.set("isleader", "2");
        // With both flags true, the role takes the stored name "Lead". Because isleader is now
        // "2", a charge-person change with isleader false is logged.
        app.changeMainPosition(list(p), true, true);
        assertEquals("Lead", load("hbpm_workroleshr", role).getString("name"));
        assertTrue(HrpiServiceStandIn.getChargePersonChanges().stream()
                .anyMatch(c -> c.get("positionId").equals(30131L) && Boolean.FALSE.equals(c.get("isleader"))));
    }

    @Test
    void changePositionOrgRewritesTheVersionOrStartsANewOne() {
        save(position(30141L, "1", null));
        SeedRows.save("haos_adminorghr", "id", 30006L);
        DynamicObject v = version(30141L, "1");
        v.set("adminorg", 30006L);
        v.set("sourcevid", v.getLong("id"));
        // The call with (false, true) rewrites the same version in place (the id is unchanged) and
        // records an event.
        DynamicObject[] written = app.changePositionOrg(list(v), false, true);
        assertEquals(v.getLong("id"), written[0].getLong("id"));
        assertEquals(30006L, load("hbpm_positionhr", 30141L).getLong("adminorg.id"));
        assertEquals(1, events(30141L, 1020L).length);

        v = version(30141L, "1");
        v.set("adminorg", 30001L);
        v.set("sourcevid", v.getLong("id"));
        v.set("bsed", HRDateTimeUtils.addDay(TODAY, 1));
        // The call with (true, false) and a start date tomorrow creates a new version with status
        // "0" that holds org 30001. The live version now ends TODAY, the day before, and no
        // further event is added.
        written = app.changePositionOrg(list(v), true, false);
        assertNotEquals(v.getLong("id"), written[0].getLong("id"));
        assertEquals(30001L, version(30141L, "0").getLong("adminorg.id"));
        assertEquals(TODAY, version(30141L, "1").getDate("bsled"));
        assertEquals(1, events(30141L, 1020L).length);
    }

    @Test
    void changePositionRelationDisablesDroppedEntriesAndAddsNewOnes() {
        DynamicObject a = position(30151L, "1", null);
        app.savePosition(list(a, position(30152L, "1", null)), Collections.singletonMap("P30152", relationEntry(0L, 30005L)));
        DynamicObject b = load("hbpm_positionhr", 30152L);
        long roleA = load("hbpm_positionhr", 30151L).getLong("workrole.id");
        DynamicObject old = rows("hbpm_reportingrelation", eq("role", b.getLong("workrole.id")), eq("iscurrentversion", "1"))[0];

        // Replacing the entry target 30005 with roleA disables the old relation row and adds an
        // enabled one to roleA. An event under 1030 with change type 1030 is recorded, and the
        // 1020 detail has after position 0.
        app.changePositionRelation(list(b), Collections.singletonMap("P30152", relationEntry(0L, roleA)), true);
        assertEquals("0", load("hbpm_reportingrelation", old.getLong("id")).getString("enable"));
        DynamicObject[] added = rows("hbpm_reportingrelation", eq("role", b.getLong("workrole.id")), eq("parent", roleA),
                eq("iscurrentversion", "1"));
        assertEquals("1", added[0].getString("enable"));
        assertEquals(1030L, events(30152L, 1030L)[0].getLong("changetype.id"));
        assertEquals(0L, rows("hbpm_changeoperdetail", eq("position", 30152L), eq("changeoperate", 1020L))[0]
                .getLong("afterposition"));
    }

    @Test
    void changePositionEnableCarriesRolesAndRelationsAlong() {
        DynamicObject a = position(30161L, "1", null);
        save(a, position(30162L, "1", a));
        long role = load("hbpm_positionhr", 30162L).getLong("workrole.id");
        // Disabling reaches the work role, duty work role and current reporting relation, and
        // files a message under 1030.
        app.changePositionEnable(new DynamicObject[]{load("hbpm_positionhr", 30162L)}, "0");

        assertEquals("0", load("hbpm_positionhr", 30162L).getString("enable"));
        assertEquals("0", load("hbpm_workroleshr", role).getString("enable"));
        assertEquals("0", load("hbpm_dutyworkroles", 30162L).getString("enable"));
        assertEquals("0", rows("hbpm_reportingrelation", eq("role", role), eq("iscurrentversion", "1"))[0].getString("enable"));
        assertEquals("禁用岗位（编码：P30162， 名称：P30162）", message(30162L, 1030L).getString("msgtitle"));

        // Re-enabling turns the role back to "1" with one event under scene 1020.
        app.changePositionEnable(new DynamicObject[]{load("hbpm_positionhr", 30162L)}, "1");
        assertEquals("1", load("hbpm_workroleshr", role).getString("enable"));
        assertEquals(1, events(30162L, 1020L).length);
    }

    @Test
    void deletePositionRemovesPendingPositionsOnly() {
        // Status "10" is the state that deletePosition accepts. Both positions go, along with
        // their versions, duty roles, work role, relations and change events.
        DynamicObject a = position(30171L, "10", null);
        save(a, position(30172L, "10", a));
        long role = load("hbpm_positionhr", 30172L).getLong("workrole.id");
        app.deletePosition(new DynamicObject[]{load("hbpm_positionhr", 30171L), load("hbpm_positionhr", 30172L)});

        QFilter ours = new QFilter("boid", "in", Arrays.asList(30171L, 30172L));
        assertEquals(0, rows("hbpm_positionhr", ours).length);
        assertEquals(0, rows("hbpm_dutyworkroles", ours).length);
        assertNull(load("hbpm_workroleshr", role));
        assertEquals(0, rows("hbpm_reportingrelation", eq("role", role)).length);
        assertEquals(0, rows("hbpm_changetransum", new QFilter("targetposition", "in", Arrays.asList(30171L, 30172L))).length);

        save(position(30173L, "1", null));
        // A position with status "1" is rejected with the expected message and left unchanged.
        KDBizException error = assertThrows(KDBizException.class,
                () -> app.deletePosition(new DynamicObject[]{load("hbpm_positionhr", 30173L)}));
        assertEquals("只有待启用的数据才能删除", error.getMessage());
        assertEquals("1", load("hbpm_positionhr", 30173L).getString("enable"));
    }

    @Test
    void revisePositionLogsRevisedFieldsAndReLinksTheRelation() {
        save(position(30181L, "1", null), position(30182L, "1", null));
        DynamicObject v = version(30182L, "1");
        // The parent is set as a plain id. Revising should relink the role's parent role and
        // current relation to a's role and log "parent" as the revised field.
        v.set("parent", 30181L);
        app.revisePosition(new DynamicObject[]{v});

        long roleA = load("hbpm_positionhr", 30181L).getLong("workrole.id");
        long roleB = load("hbpm_positionhr", 30182L).getLong("workrole.id");
        assertEquals(30181L, load("hbpm_positionhr", 30182L).getLong("parent.id"));
        assertEquals(roleA, load("hbpm_workroleshr", roleB).getLong("parentrole.id"));
        assertEquals(roleA, rows("hbpm_reportingrelation", eq("role", roleB), eq("iscurrentversion", "1"))[0].getLong("parent.id"));
        DynamicObject log = rows("hbpm_reviselog", eq("positionbo", 30182L))[0];
        assertEquals("parent", log.getDynamicObjectCollection("entryentity").get(0).getString("revisefieldname"));
        DynamicObject msg = message(30182L, 1040L);
        // The message number is the revise log id, which ties the two together.
        assertEquals(log.getString("id"), msg.getString("number"));
        assertEquals("修订岗位（编码：P30182， 名称：P30182）", msg.getString("msgtitle"));

        // Revising an unchanged version adds no second log or message.
        app.revisePosition(new DynamicObject[]{version(30182L, "1")});
        assertEquals(1, rows("hbpm_reviselog", eq("positionbo", 30182L)).length);
        assertEquals(1, rows("hbpm_changemsg", eq("position.boid", 30182L), eq("changeoperate", 1040L)).length);
    }

    @Test
    void positionFutureEffectMakesDueVersionsEffective() {
        DynamicObject p = position(30191L, "1", null);
        p.set("bsed", HRDateTimeUtils.addDay(TODAY, -10));
        save(p);
        p = load("hbpm_positionhr", 30191L);
        p.set("name", "Future");
        p.set("bsed", HRDateTimeUtils.addDay(TODAY, 1));
        app.changePosition(list(p), true);
        // The change dated tomorrow leaves a version with status "0".
        DynamicObject future = version(30191L, "0");

        // Run while the version still starts tomorrow, it stays at "0" and no event is recorded.
        app.positionFutureEffect(new DynamicObject[]{load("homs_position_future", future.getLong("id"))});
        assertEquals("0", load("hbpm_positionhr", future.getLong("id")).getString("datastatus"));
        assertEquals(0, events(30191L, 1020L).length);

        // The live version is made to end yesterday and the later one to start today, saved
        // straight to storage. The next run turns it to "1", copies its name onto the main row and
        // names the former live version as the before position.
        DynamicObject current = version(30191L, "1");
        current.set("bsled", HRDateTimeUtils.addDay(TODAY, -1));
        future.set("bsed", TODAY);
        new HRBaseServiceHelper("hbpm_positionhr").save(new DynamicObject[]{current, future});
        app.positionFutureEffect(new DynamicObject[]{load("homs_position_future", future.getLong("id"))});
        assertEquals("1", load("hbpm_positionhr", future.getLong("id")).getString("datastatus"));
        assertEquals("Future", load("hbpm_positionhr", 30191L).getString("name"));
        assertEquals(current.getLong("id"), rows("hbpm_changeoperdetail", eq("position", 30191L), eq("changeoperate", 1020L))[0]
                .getLong("beforeposition"));
    }

    @Test
    void positionFutureRevokeLetsThePreviousVersionRunOn() {
        save(position(30201L, "1", null));
        DynamicObject p = load("hbpm_positionhr", 30201L);
        p.set("name", "Later");
        p.set("bsed", HRDateTimeUtils.addDay(TODAY, 1));
        app.changePosition(list(p), true);
        long future = version(30201L, "0").getLong("id");

        // Revoking with true marks the later version "-2", reopens the live version to 2999-12-31
        // and leaves the main row's name unchanged. 30299 is not a version of this position and
        // nothing is asserted about it.
        app.positionFutureRevoke(list(future, 30299L), true);
        assertEquals("-2", load("hbpm_positionhr", future).getString("datastatus"));
        assertEquals("2999-12-31", HRDateTimeUtils.format(version(30201L, "1").getDate("bsled"), "yyyy-MM-dd"));
        assertEquals("P30201", load("hbpm_positionhr", 30201L).getString("name"));

        p = load("hbpm_positionhr", 30201L);
        p.set("bsed", HRDateTimeUtils.addDay(TODAY, 2));
        app.changePosition(list(p), true);
        future = version(30201L, "0").getLong("id");
        // Revoking with false removes the later version row entirely.
        app.positionFutureRevoke(list(future), false);
        assertNull(load("hbpm_positionhr", future));
    }

    @Test
    void setFutureEffectChangePropMarksAnInfoChange() {
        DynamicObject p = position(30211L, "1", null);
        // Works on the in-memory object only; nothing is saved.
        app.setFutureEffectChangeProp(new DynamicObject[]{p});
        assertEquals(1020L, p.getLong("changeoperate.id"));
        assertEquals(1020L, p.getLong("changescene.id"));
    }

    @Test
    void setMustInputFieldDefaultValueFillsOnlyEmptyFields() {
        DynamicObject empty = position(30221L, "1", null);
        DynamicObject filled = position(30222L, "1", null);
        filled.set("establishmentdate", HRDateTimeUtils.addDay(TODAY, -3));
        filled.set("issensitive", "1");
        // Only empty fields are filled: TODAY for establishmentdate and "0" for issensitive; the
        // values already set on the second position stay.
        app.setMustInputFieldDefaultValue(new DynamicObject[]{empty, filled});
        assertEquals(TODAY, empty.getDate("establishmentdate"));
        assertEquals("0", empty.getString("issensitive"));
        assertEquals(HRDateTimeUtils.addDay(TODAY, -3), filled.getDate("establishmentdate"));
        assertEquals("1", filled.getString("issensitive"));
    }

    @Test
    void previousVariantFitsAChangeIntoAnEarlierVersion() {
        DynamicObject a = position(30231L, "1", null);
        DynamicObject p = position(30232L, "1", null);
        a.set("bsed", HRDateTimeUtils.addDay(TODAY, -10));
        p.set("bsed", HRDateTimeUtils.addDay(TODAY, -10));
        save(a, p);
        long old = version(30232L, "1").getLong("id");
        p = load("hbpm_positionhr", 30232L);
        p.set("parent", 30231L);
        p.set("bsed", HRDateTimeUtils.addDay(TODAY, -5));
        PreviousPositionServiceApplication previous = new PreviousPositionServiceApplication();
        // The version from day -10 is split at day -5. The new version points back to it through
        // sourcevid and stays open to 2999-12-31, while the old one now ends on day -6.
        DynamicObject[] versions = previous.changePosition(list(p), true);

        assertEquals(old, versions[0].getLong("sourcevid"));
        assertEquals("2999-12-31", HRDateTimeUtils.format(versions[0].getDate("bsled"), "yyyy-MM-dd"));
        assertEquals(HRDateTimeUtils.addDay(TODAY, -6), load("hbpm_positionhr", old).getDate("bsled"));
        assertEquals(old, rows("hbpm_changeoperdetail", eq("position", 30232L), eq("changeoperate", 1020L))[0]
                .getLong("beforeposition"));

        p = load("hbpm_positionhr", 30232L);
        p.set("name", "Mid");
        p.set("bsed", HRDateTimeUtils.addDay(TODAY, -8));
        // A change dated day -8 slots between them. It takes the new name but keeps the split
        // version's parent of 0 and ends on day -6, before the next version. The main row keeps
        // parent 30231 from the latest version.
        DynamicObject mid = previous.changePosition(list(p), true)[0];
        assertEquals("Mid", mid.getString("name"));
        assertEquals(0L, mid.getLong("parent.id"));
        assertEquals(HRDateTimeUtils.addDay(TODAY, -6), mid.getDate("bsled"));
        assertEquals(30231L, load("hbpm_positionhr", 30232L).getLong("parent.id"));
    }

    @Test
    void previousVariantChangesABatchWhereOnePositionHasNoVersionOnTheChangeDay() {
        DynamicObject a = position(30241L, "1", null);
        DynamicObject b = position(30242L, "1", null);
        a.set("bsed", HRDateTimeUtils.addDay(TODAY, -10));
        b.set("bsed", HRDateTimeUtils.addDay(TODAY, -10));
        save(a, b);
        a = load("hbpm_positionhr", 30241L);
        b = load("hbpm_positionhr", 30242L);
        a.set("name", "Covered");
        a.set("bsed", HRDateTimeUtils.addDay(TODAY, -5));
        b.set("name", "Earlier");
        b.set("bsed", HRDateTimeUtils.addDay(TODAY, -12));
        // a has a version covering day -5, while b's only version starts on day -10, after the
        // change date -12. The batch is still expected to write both names to the main rows.
        new PreviousPositionServiceApplication().changePosition(list(a, b), true);
        assertEquals("Covered", load("hbpm_positionhr", 30241L).getString("name"));
        assertEquals("Earlier", load("hbpm_positionhr", 30242L).getString("name"));
    }

    @Test
    void previousVariantTakesTheVersionEndingOnTheChangeDayAsBefore() {
        DynamicObject p = position(90201L, "1", null);
        p.set("bsed", HRDateTimeUtils.addDay(TODAY, -10));
        save(p);
        long first = version(90201L, "1").getLong("id");
        p = load("hbpm_positionhr", 90201L);
        p.set("bsed", HRDateTimeUtils.addDay(TODAY, -5));
        // Changing at day -5 without recording leaves the first version ending on day -6, which is
        // then the change day of the following call.
        app.changePosition(list(p), false);
        p = load("hbpm_positionhr", 90201L);
        p.set("name", "LastDay");
        p.set("bsed", HRDateTimeUtils.addDay(TODAY, -6));
        // The first version ends exactly on the change day -6 and is still expected as the before
        // position.
        new PreviousPositionServiceApplication().changePosition(list(p), true);
        assertEquals(first, rows("hbpm_changeoperdetail", eq("position", 90201L), eq("changeoperate", 1020L))[0]
                .getLong("beforeposition"));
    }
}
