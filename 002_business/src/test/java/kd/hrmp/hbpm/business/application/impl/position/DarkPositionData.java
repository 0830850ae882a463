package kd.hrmp.hbpm.business.application.impl.position;

import static kd.hrmp.hbpm.business.SeedRows.day;
import static kd.hrmp.hbpm.business.SeedRows.save;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Seeds orgs, main posts, standard positions and jobs for the dark-position tests, and reads back stored rows. */
public final class DarkPositionData {
    static final long POSITION_TYPE = 20001L;

    private DarkPositionData() {
    }

    /** An admin org valid from 2000 on; parent 0 for a root. */
    static void org(long id, long parent) {
        save("haos_adminorghr", "id", id, "boid", id, "iscurrentversion", true, "number", "O" + id, "name", "O" + id,
                "org", 20003L, "parentorg", parent, "enable", "1", "bsed", day("2000-01-01"), "bsled", day("2999-12-31"));
    }

    /**
     * A position of the org from 2021: current row id, version id + 2, work role id + 1; isleader "1" makes it
     * the org's main post.
     */
    static void post(long id, long org, String isleader) {
        for (long row : new long[]{id, id + 2}) {
            save("hbpm_positionhr", "id", row, "boid", id, "iscurrentversion", row == id, "sourcevid", row == id ? id + 2 : 0L,
                    "number", "P" + id, "name", "P" + id, "adminorg", org, "workrole", id + 1, "isleader", isleader,
                    "enable", "1", "datastatus", "1", "bsed", day("2021-01-01"), "bsled", day("2999-12-31"));
        }
        save("hbpm_workroleshr", "id", id + 1, "boid", id + 1, "iscurrentversion", true, "number", "W" + id,
                "adminorg", org, "position", id, "enable", "1", "bsed", day("2021-01-01"), "bsled", day("2999-12-31"));
    }

    /** A standard position from 2020 that applies to org (and its subordinates when containsSub). */
    static void stdPosition(long id, long org, boolean containsSub) {
        save("hbpm_roletype", "id", 20002L, "number", "RT20002");
        save("hbpm_positiontype", "id", POSITION_TYPE, "number", "PT20001", "type", 20002L);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_stposition");
        DynamicObject std = helper.generateEmptyDynamicObject();
        Object[] fields = {"id", id, "boid", id, "iscurrentversion", true, "number", "S" + id, "name", "S" + id,
                "positiontype", POSITION_TYPE, "initstatus", "2", "enable", "1", "firstbsed", day("2020-01-01"),
                "bsed", day("2020-01-01"), "bsled", day("2999-12-31")};
        for (int i = 0; i < fields.length; i += 2) {
            std.set((String) fields[i], fields[i + 1]);
        }
        DynamicObjectCollection entries = std.getDynamicObjectCollection("entryentity");
        DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
        entry.set("adminorg", org);
        entry.set("iscontainsu", containsSub);
        entries.add(entry);
        helper.save(new DynamicObject[]{std});
    }

    /** A job (current row id, version id + 1) with its business event (id + 2), history event (id + 3) and event (id + 4). */
    static void job(long id) {
        if (new HRBaseServiceHelper("hbpm_positiontype").queryOriginalOne("id", 1001L) == null) {
            // the type the code gives every standard position built from a job
            save("hbpm_roletype", "id", 20002L, "number", "RT20002");
            save("hbpm_positiontype", "id", 1001L, "number", "1001", "type", 20002L);
        }
        for (long row = id; row <= id + 1; row++) {
            save("hbjm_jobhr", "id", row, "boid", id, "iscurrentversion", row == id, "number", "J" + id, "name", "J" + id,
                    "bsed", day("2020-01-01"), "bsled", day("2999-12-31"), "firstbsed", day("2020-01-01"),
                    "initstatus", "2", "enable", "1", "datastatus", "1", "sourcevid", row == id ? id + 1 : 0L);
        }
        save("hbjm_jobbizevent", "id", id + 2, "boid", id, "event", id + 4);
        save("hbjm_jobhisevent", "id", id + 3, "vid", id + 1, "busievent", id + 2);
        save("hbjm_jobevent", "id", id + 4, "eventtype", "new");
    }

    static Map<String, Object> row(Object... fields) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            row.put((String) fields[i], fields[i + 1]);
        }
        return row;
    }

    @SafeVarargs
    static List<Map<String, Object>> rows(Map<String, Object>... rows) {
        return new ArrayList<>(List.of(rows));
    }

    /** The i-th answer row of a {code, ErrMsg, data} result. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> data(Map<String, Object> result, int i) {
        return ((List<Map<String, Object>>) result.get("data")).get(i);
    }

    static long positionId(Map<String, Object> result, int i) {
        return (Long) data(result, i).get("position");
    }

    /** The stored row of entity with that id (the current row of a versioned entity). */
    public static DynamicObject stored(String entity, String select, long id) {
        return new HRBaseServiceHelper(entity).queryOriginalOne(select, id);
    }

    static DynamicObject position(long id) {
        return stored("hbpm_positionhr", "id,number,parent,adminorg,stposition,job,person,isleader,enable,bsed,workrole,"
                + "createmode,initstatus,initbatch", id);
    }

    /** Makes a dark position pending ("10"): all rows of it, its duty role, its work role and their relations. */
    static void pending(long position) {
        long workRole = position(position).getLong("workrole");
        pending("hbpm_positionhr", new QFilter("boid", "=", position));
        pending("hbpm_dutyworkroles", new QFilter("boid", "=", position));
        pending("hbpm_workroleshr", new QFilter("boid", "=", workRole));
        pending("hbpm_reportingrelation", new QFilter("role", "=", workRole));
    }

    private static void pending(String entity, QFilter filter) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter[]{filter});
        for (DynamicObject row : rows) {
            row.set("enable", "10");
        }
        helper.save(rows);
    }

    /** The current reporting relation of a work role. */
    static DynamicObject relation(long workRole) {
        DynamicObject[] found = new HRBaseServiceHelper("hbpm_reportingrelation").queryOriginalArray("id,parent,enable",
                new QFilter[]{new QFilter("role", "=", workRole), new QFilter("iscurrentversion", "=", true)});
        return found.length == 0 ? null : found[0];
    }
}
