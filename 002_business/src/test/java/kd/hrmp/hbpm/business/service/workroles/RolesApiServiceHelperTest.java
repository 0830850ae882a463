/*
 * Calls the report-relation, work-role and duty-role API helpers and checks their ApiResult. For
 * valid input, it checks success and what is then stored. For bad input, it checks the failure
 * message. A list whose isEmpty throws is used to trace how a delete failure is turned into a
 * result.
 */
package kd.hrmp.hbpm.business.service.workroles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class RolesApiServiceHelperTest {
    /**
     * A shared helper for loading and querying reporting relations after the API calls.
     */
    private static final HRBaseServiceHelper RELATIONS = new HRBaseServiceHelper("hbpm_reportingrelation");

    /**
     * Builds an unsaved, enabled relation from role to parent, with reporting type 50409 and start
     * date 2024-01-01.
     */
    private static DynamicObject relation(long role, long parent) {
        DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("hbpm_reportingrelation");
        relation.set("role", role);
        relation.set("parent", parent);
        relation.set("reportingtype", 50409L);
        relation.set("enable", "1");
        relation.set("bsed", Date.valueOf("2024-01-01"));
        return relation;
    }

    @Test
    void relationsAreAddedChangedAndDisabledThroughTheOperations() {
        // Saves bare work roles 50401 to 50403 so that both relations point to stored roles.
        for (long id = 50401L; id <= 50403L; id++) {
            DynamicObject role = BusinessDataServiceHelper.newDynamicObject("hbpm_workroleshr");
            role.set("id", id);
            new HRBaseServiceHelper("hbpm_workroleshr").save(new DynamicObject[]{role});
        }
        List<DynamicObject> relations = Arrays.asList(relation(50401L, 50402L), relation(50402L, 50403L));
        assertTrue(ReportRelationApiServiceHelper.addReportRelations(relations).getSuccess());
        // The id is read from the list element after the add, so the add call must leave the new
        // id on that object.
        long first = relations.get(0).getLong("id");

        DynamicObject changed = RELATIONS.loadDynamicObject(new QFilter[]{new QFilter("id", "=", first)});
        changed.set("parent", 50403L);
        changed.set("bsed", Date.valueOf("2024-06-01"));
        // Operation "2" saves the loaded relation with its new parent 50403 and new start date.
        assertTrue(ReportRelationApiServiceHelper.changeReportRelationsProp("2", Arrays.asList(changed)).getSuccess());
        // Disabling the second relation as of 2024-09-01 sets its enable to "0" and makes that
        // date its start date.
        assertTrue(ReportRelationApiServiceHelper.changeReportRelationsStatus("disable", relations.subList(1, 2),
                Date.valueOf("2024-09-01")).getSuccess());

        // Rows are ordered by id, so index 0 is expected to be the first relation.
        DynamicObject[] current = RELATIONS.query("parent,bsed,enable", new QFilter[]{new QFilter("id", "in",
                Arrays.asList(first, relations.get(1).getLong("id")))}, "id");
        assertEquals(50403L, current[0].getLong("parent.id"));
        assertEquals(Date.valueOf("2024-06-01"), current[0].getDate("bsed"));
        assertEquals("0", current[1].getString("enable"));
        assertEquals(Date.valueOf("2024-09-01"), current[1].getDate("bsed"));
    }

    @Test
    void badRequestsFailWithTheirMessage() {
        ApiResult empty = WorkRolesApiServiceHelper.addWorkRoles(Collections.emptyList());
        assertFalse(empty.getSuccess());
        assertEquals("param is empty.", empty.getMessage());
        DynamicObject role = BusinessDataServiceHelper.newDynamicObject("hbpm_workroleshr");
        ApiResult badOp = WorkRolesApiServiceHelper.changeWorkRolesProp("3", Arrays.asList(role));
        assertFalse(badOp.getSuccess());
        // An undefined operation "3" fails, and its message starts with the operation code.
        assertEquals("3no defined", badOp.getMessage());
        assertFalse(DutyRolesApiServiceHelper.changeDutyWorkStatus("off", Arrays.asList(role)).getSuccess());
    }

    /**
     * A list of one id whose isEmpty throws ClassCastException with the given message, so the
     * delete fails as soon as it checks the list.
     */
    private static List<Long> unreadable(String message) {
        return new ArrayList<Long>(Arrays.asList(50411L)) {
            @Override
            public boolean isEmpty() {
                throw new ClassCastException(message);
            }
        };
    }

    @Test
    void aDutyRoleDeleteThatThrowsIsAFailure() {
        ApiResult result = DutyRolesApiServiceHelper.deleteDutyRoles(unreadable("ids: unsupported type casts"));
        assertFalse(result.getSuccess());
        assertEquals("fail", result.getErrorCode());
        // A message containing "unsupported type casts" is reported as "unsupported type." with
        // error code "fail"; the next line shows another message passed through unchanged.
        assertEquals("unsupported type.", result.getMessage());
        assertEquals("ids unreadable", DutyRolesApiServiceHelper.deleteDutyRoles(unreadable("ids unreadable")).getMessage());
    }
}
