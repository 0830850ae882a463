/*
 * Saves project roles through ProjectRoleApplicationImpl and disables them, which creates new
 * versions. It then passes those versions to handleChangeEvent and reads the event summary,
 * operation detail and event detail rows, filtered by projrole. The checks compare creator, change
 * type, date and scene with the values passed in. They also check that all three rows share one
 * event, and that the before and after roles match each role's sourcevid before and after the
 * change.
 */
package kd.hrmp.hbpm.business.service.projectrole;

import static kd.hrmp.hbpm.business.ProRoleData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbpm.business.application.impl.projectrole.ProjectRoleApplicationImpl;

/** R5: event summary, detail and operation detail rows for the new versions of a change, made by the current user. */
class ProjRoleChangeEventTest {
    @Test
    void disableWritesOneEventPerNewVersion() {
        team(65002L, 65001L);
        List<DynamicObject> roles = new ArrayList<>(List.of(role("E65", 65002L, 0L, false, "2024-02-01"), role("F65", 65002L, 0L, false, "2024-02-01")));
        ProjectRoleApplicationImpl app = ProjectRoleApplicationImpl.getInstance();
        app.saveProjectRoles(roles);
        // Records each role's sourcevid before disabling it; these values are the expected
        // beforerole of each operation detail.
        List<Long> before = new ArrayList<>();
        for (DynamicObject role : roles) {
            before.add(current(ROLES, role.getLong("id")).getLong("sourcevid"));
        }
        // The original user is kept so that the finally block can restore it after the second
        // event is written as user 65099.
        long user = RequestContext.get().getCurrUserId();
        // the shared instance writes a record for the first role before the user changes
        ProjRoleChangeEvent.handleChangeEvent(app.disableProjectRoles(List.of(dy(ROLES, "boid", roles.get(0).getLong("id"),
                "bsed", d("2024-06-01")))), 1040L, 1040L, 1030L, 0L);
        RequestContext.get().setCurrUserId(65099L);
        // try/finally puts the original user back even if the disable or the event write throws,
        // so later tests run as the usual user.
        try {
            ProjRoleChangeEvent.handleChangeEvent(app.disableProjectRoles(List.of(dy(ROLES, "boid", roles.get(1).getLong("id"),
                    "bsed", d("2024-06-01")))), 1040L, 1040L, 1030L, 0L);
        } finally {
            RequestContext.get().setCurrUserId(user);
        }
        // The expected creator for each role, by index: role 0 is written as the original user and
        // role 1 as 65099.
        List<Long> creators = List.of(user, 65099L);
        for (int i = 0; i < 2; i++) {
            long id = roles.get(i).getLong("id");
            QFilter mine = new QFilter("projrole", "=", id);
            DynamicObject sum = rows("hbpm_rolecheventsum", "event,creator,sourcetype,changetype,changedate,changescene", mine)[0];
            // The summary carries sourcetype "20", the 1040 and 1030 passed to handleChangeEvent,
            // and the disable date 2024-06-01 as its change date.
            assertEquals(List.of(creators.get(i), "20", 1040L, d("2024-06-01"), 1030L), List.of(sum.getLong("creator"), sum.getString("sourcetype"),
                    sum.getLong("changetype"), sum.getDate("changedate"), sum.getLong("changescene")));
            DynamicObject op = rows("hbpm_rolechopdetail", "event,changeoperate,beforerole,afterrole", mine)[0];
            // The operation detail points to the summary's event; its before role is the saved
            // sourcevid and its after role is the sourcevid current after the disable.
            assertEquals(List.of(sum.getLong("event"), 1040L, before.get(i), current(ROLES, id).getLong("sourcevid")),
                    List.of(op.getLong("event"), op.getLong("changeoperate"), op.getLong("beforerole"), op.getLong("afterrole")));
            assertEquals(sum.getLong("event"), rows("hbpm_rolecheventdetail", "event", mine)[0].getLong("event"));
        }
    }

    @Test
    void disableWithoutChangeReasonWritesItsEvent() {
        team(65012L, 65001L);
        DynamicObject role = role("G65", 65012L, 0L, false, "2024-02-01");
        ProjectRoleApplicationImpl app = ProjectRoleApplicationImpl.getInstance();
        app.saveProjectRoles(new ArrayList<>(List.of(role)));
        // The last argument is null here instead of 0L, and exactly one summary row is still
        // written.
        ProjRoleChangeEvent.handleChangeEvent(app.disableProjectRoles(List.of(dy(ROLES, "boid", role.getLong("id"),
                "bsed", d("2024-06-01")))), 1040L, 1040L, 1030L, null);
        assertEquals(1, rows("hbpm_rolecheventsum", "event", new QFilter("projrole", "=", role.getLong("id"))).length);
    }

    /** A first version has no source version: it is the after record, and the before role is 0. */
    @Test
    void firstVersionEventHasNoBeforeRole() {
        team(65022L, 65001L);
        DynamicObject role = role("H65", 65022L, 0L, false, "2024-02-01");
        DynamicObject[] first = ProjectRoleApplicationImpl.getInstance().saveProjectRoles(new ArrayList<>(List.of(role)))
                .getData().getNewDynamicObjects();
        ProjRoleChangeEvent.handleChangeEvent(first, 1010L, 1010L, 1010L, null);
        DynamicObject op = rows("hbpm_rolechopdetail", "beforerole,afterrole", new QFilter("projrole", "=", role.getLong("id")))[0];
        // The before role is 0 and the after role is the saved version's own id.
        assertEquals(List.of(0L, first[0].getLong("id")), List.of(op.getLong("beforerole"), op.getLong("afterrole")));
    }
}
