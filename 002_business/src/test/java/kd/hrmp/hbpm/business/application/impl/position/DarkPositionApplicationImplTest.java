/*
 * Drives the dark-position application against stored test data. Each test seeds orgs, main posts
 * and standard positions and creates dark positions for persons through the standard-position
 * application. It then calls leader, enable, disable or maintenance methods and checks each
 * position's stored leader flag and parent. Positions are read back after every call, so each
 * assertion sees what the last call saved. Each test uses its own id range, so their seed rows do
 * not overlap.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import static kd.hrmp.hbpm.business.SeedRows.day;
import static kd.hrmp.hbpm.business.application.impl.position.DarkPositionData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.mservice.HrpiServiceStandIn;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.service.impl.position.PositionServiceImpl;

class DarkPositionApplicationImplTest {
    private final DarkPositionApplicationImpl app = new DarkPositionApplicationImpl();

    /** Dark positions of the persons in org (effective 2022-01-01), in order of the persons. */
    private static long[] darkPositions(long org, long std, long... persons) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (long person : persons) {
            rows.add(row("org", org, "standardposition", std, "user", person, "effect", day("2022-01-01")));
        }
        // All persons go through one addDarkPosition call, and answer rows are read by index; with
        // no persons the result is an empty array and no data row is read.
        Map<String, Object> result = new StandardPositionApplicationImpl().addDarkPosition(rows);
        long[] ids = new long[persons.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = positionId(result, i);
        }
        return ids;
    }

    private static DynamicObject dark(long id) {
        // Returns the first row the query gives for that single id; the tests pass this object as
        // the map key to the leader and cancel calls.
        return PositionQueryRepository.getInstance().queryDarkPositionById(List.of(id))[0];
    }

    private static String leaderAndParent(long id) {
        DynamicObject position = position(id);
        // Joins the two fields as isleader:parent, for example "1:21011" for a leader under
        // position 21011 or "2:0" for an unlinked non-leader, so one assertion checks both.
        return position.getString("isleader") + ":" + position.getLong("parent");
    }

    @Test
    void leaderChangesRelinkTheDarkPositionsOfTheOrg() {
        org(21001L, 0L);
        org(21002L, 21001L);
        post(21011L, 21001L, "1");
        stdPosition(21021L, 21001L, true);
        // Two dark positions in sub-org 21002; the standard position belongs to 21001 and includes
        // subordinates, which lets it apply to 21002.
        long[] ids = darkPositions(21002L, 21021L, 21031L, 21032L);
        long leader = ids[0];
        long member = ids[1];

        // Making ids[0] leader links it to main post 21011 of the parent org and puts the other
        // dark position under it, also at work-role level, as the relation check shows.
        app.handleDarkPositionToBeLeader(Map.of(dark(leader), day("2023-01-01")));
        assertEquals("1:21011", leaderAndParent(leader));
        assertEquals("2:" + leader, leaderAndParent(member));
        assertEquals(position(leader).getLong("workrole"), relation(position(member).getLong("workrole")).getLong("parent"));
        // Disabling the leader clears both parents but keeps the leader flags, and enabling
        // restores the same links.
        app.disableDarkPosition(List.of(leader));
        assertEquals("0", position(leader).getString("enable"));
        assertEquals("1:0", leaderAndParent(leader));
        assertEquals("2:0", leaderAndParent(member));
        app.enableDarkPosition(List.of(leader));
        assertEquals("1:21011", leaderAndParent(leader));
        assertEquals("2:" + leader, leaderAndParent(member));
        // Cancelling the main duty drops the leader flag to "2" and unlinks both positions.
        app.cancelMainDutyDarkPosition(Map.of(dark(leader), day("2023-01-01")));
        assertEquals("2:0", leaderAndParent(leader));
        assertEquals("2:0", leaderAndParent(member));
    }

    @Test
    void aDarkPositionOfAnOrgWithoutMainPostIsEnabledAgain() {
        org(91001L, 0L);
        stdPosition(91021L, 91001L, false);
        // No post is seeded for 91001, so there is no main post for the position to link to when
        // it is enabled again.
        long dark = darkPositions(91001L, 91021L, 91031L)[0];
        app.disableDarkPosition(List.of(dark));
        app.enableDarkPosition(List.of(dark));
        assertEquals("1", position(dark).getString("enable"));
    }

    @Test
    void disablingAMainDarkPositionRelinksTheSubOrgLeaderFromToday() {
        org(91101L, 0L);
        org(91102L, 91101L);
        stdPosition(91121L, 91101L, true);
        long leader = darkPositions(91101L, 91121L, 91131L)[0];
        long subLeader = darkPositions(91102L, 91121L, 91132L)[0];
        app.handleDarkPositionToBeLeader(Map.of(dark(leader), day("2023-01-01")));
        app.handleDarkPositionToBeLeader(Map.of(dark(subLeader), day("2023-01-01")));
        // Main post 91111 is added only after both leaders exist, so disabling the top leader is
        // what moves the sub-org leader onto it.
        post(91111L, 91101L, "1");
        app.disableDarkPosition(List.of(leader));
        assertEquals("1:91111", leaderAndParent(subLeader));
        // The sub-org leader's new version starts on the same date as the disabled leader's.
        assertEquals(position(leader).getDate("bsed"), position(subLeader).getDate("bsed"));
    }

    @Test
    void aPositionBecomingMainPostTakesOverTheDarkPositionsAndIsChargePerson() {
        org(21101L, 0L);
        // Post 21111 starts with isleader "2", so at first the dark position has no parent.
        post(21111L, 21101L, "2");
        stdPosition(21121L, 21101L, false);
        long dark = darkPositions(21101L, 21121L, 21131L)[0];
        assertEquals(0L, position(dark).getLong("parent"));

        changeLeader(21111L, "1", "2023-01-01");
        assertEquals(21111L, position(dark).getLong("parent"));
        changeLeader(21111L, "2", "2024-01-01");
        assertEquals(0L, position(dark).getLong("parent"));
        // Both flag changes must be among the recorded charge person changes, each with its own
        // effective date; containsAll lets other recorded changes be present too.
        assertTrue(HrpiServiceStandIn.getChargePersonChanges().containsAll(List.of(
                Map.of("positionId", 21111L, "effdt", day("2023-01-01"), "isleader", true),
                Map.of("positionId", 21111L, "effdt", day("2024-01-01"), "isleader", false))));
    }

    /** A change of the position's main-post flag, as the position change saves it and then maintains the dark positions. */
    private void changeLeader(long id, String isleader, String bsed) {
        DynamicObject position = new HRBaseServiceHelper("hbpm_positionhr").loadDynamicObject(new QFilter("id", "=", id));
        position.set("isleader", isleader);
        position.set("bsed", day(bsed));
        // batchChange returns the saved versions, which are handed on wrapped in an ArrayList so
        // the callee gets a modifiable list.
        DynamicObject[] versions = new PositionServiceImpl().batchChange(new DynamicObject[]{position});
        app.maintainDarkPositionRelation(new ArrayList<>(List.of(versions)), true, false);
    }

    @Test
    void leaderChangeOfOneOrgRelinksItsDarkPositionsAndTheSubOrgLeaders() {
        org(21201L, 0L);
        org(21202L, 21201L);
        org(21203L, 21202L);
        post(21211L, 21201L, "1");
        stdPosition(21221L, 21201L, true);
        // The chain is 21201 above 21202 above 21203: two dark positions in the middle org and one
        // in the bottom org, all from the top org's standard position, which includes
        // subordinates.
        long[] ids = darkPositions(21202L, 21221L, 21231L, 21232L);
        long subLeader = darkPositions(21203L, 21221L, 21233L)[0];
        long leader = ids[0];
        // The bottom leader is made first, so it exists before the middle org has a leader.
        app.handleDarkPositionToBeLeaderV2(Map.of(dark(subLeader), day("2023-01-01")), 21203L);

        app.handleDarkPositionToBeLeaderV2(Map.of(dark(leader), day("2023-01-01")), 21202L);
        // After V2 the middle leader has no parent yet, though 21211 is the parent org's main
        // post; only handleLeaderDardPositionUpReport links it upward, with the 2024-01-01 date
        // becoming its bsed.
        assertEquals("1:0", leaderAndParent(leader));
        assertEquals("2:" + leader, leaderAndParent(ids[1]));
        // The bottom org's leader is relinked under the new middle leader.
        assertEquals("1:" + leader, leaderAndParent(subLeader));
        app.handleLeaderDardPositionUpReport(21202L, day("2024-01-01"));
        assertEquals("1:21211", leaderAndParent(leader));
        assertEquals(day("2024-01-01"), position(leader).getDate("bsed"));
        // Cancelling through V2 unlinks the middle org's positions and the sub-org leader, which
        // keeps its leader flag "1".
        app.cancelMainDutyDarkPositionV2(Map.of(dark(leader), day("2024-01-01")), 21202L);
        assertEquals("2:0", leaderAndParent(leader));
        assertEquals("2:0", leaderAndParent(ids[1]));
        assertEquals("1:0", leaderAndParent(subLeader));
    }

    @Test
    void fixAndClearPointDarkPositionsAtTheSoleMainPostAndPendingOnesAreDeleted() {
        org(21301L, 0L);
        stdPosition(21321L, 21301L, false);
        long[] ids = darkPositions(21301L, 21321L, 21331L, 21332L, 21333L);
        // The main post is seeded after the dark positions exist, so they start unlinked and only
        // fixDarkPositionRelation attaches them.
        post(21311L, 21301L, "1");

        app.fixDarkPositionRelation(Set.of(21301L));
        assertEquals(21311L, position(ids[0]).getLong("parent"));
        assertEquals(21311L, position(ids[1]).getLong("parent"));
        // A second main post 21315 makes the org's main post no longer single; clearing then
        // unlinks only the dark position passed in the list, and ids[1] keeps its parent.
        post(21315L, 21301L, "1");
        app.clearDarkPositionRelation(Set.of(21301L), Map.of(), new ArrayList<>(List.of(dark(ids[0]))));
        assertEquals(0L, position(ids[0]).getLong("parent"));
        assertEquals(21311L, position(ids[1]).getLong("parent"));
        // A pending position is removed on disable rather than set to "0": neither its position
        // row nor its duty role row is left.
        pending(ids[2]);
        app.disableDarkPosition(List.of(ids[2]));
        assertNull(position(ids[2]));
        assertNull(stored("hbpm_dutyworkroles", "id", ids[2]));
    }
}
