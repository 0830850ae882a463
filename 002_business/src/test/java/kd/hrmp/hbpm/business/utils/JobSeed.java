/*
 * Saves the job system rows that the util tests read, once per class load, in the static block
 * that runs on first use of any member. Calling the empty init() is enough to trigger it. Each
 * level and grade is saved as its own row and also added as an entry to its scheme, so the schemes
 * are saved only after the loop.
 */
package kd.hrmp.hbpm.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Job system data: level scheme 80100 (levels 80101-80105, seq 1-5), grade scheme 80200 (grades 80201-80203),
 *  job scheme 80300 over both, job 80400 with levels 2-4 and grades 1-2, org 80700. */
final class JobSeed {
    static {
        DynamicObject levelScm = object("hbjm_joblevelscmhr", 80100L, "LS");
        DynamicObject gradeScm = object("hbjm_jobgradescmhr", 80200L, "GS");
        // The number suffix of each level and grade equals its seq and the last digits of its id.
        // Levels run L1 to L5, and grades stop at seq 3, with G1 to G3.
        for (int seq = 1; seq <= 5; seq++) {
            item("hbjm_joblevelhr", 80100L + seq, "L" + seq, "joblevel", 80100L, seq, levelScm);
            if (seq <= 3) {
                item("hbjm_jobgradehr", 80200L + seq, "G" + seq, "jobgrade", 80200L, seq, gradeScm);
            }
        }
        new HRBaseServiceHelper("hbjm_joblevelscmhr").save(new DynamicObject[]{levelScm});
        new HRBaseServiceHelper("hbjm_jobgradescmhr").save(new DynamicObject[]{gradeScm});
        // The job scheme is saved after both schemes and refers to each of them by id.
        DynamicObject jobScm = object("hbjm_jobscmhr", 80300L, "JS");
        jobScm.set("joblevelscm", 80100L);
        jobScm.set("jobgradescm", 80200L);
        new HRBaseServiceHelper("hbjm_jobscmhr").save(new DynamicObject[]{jobScm});
        DynamicObject job = object("hbjm_jobhr", 80400L, "J1");
        job.set("jobscm", 80300L);
        job.set("lowjoblevel", 80102L);
        job.set("highjoblevel", 80104L);
        job.set("lowjobgrade", 80201L);
        job.set("highjobgrade", 80202L);
        new HRBaseServiceHelper("hbjm_jobhr").save(new DynamicObject[]{job});
        new HRBaseServiceHelper("bos_org").save(new DynamicObject[]{object("bos_org", 80700L, "BU")});
    }

    static void init() {
    }

    /**
     * Sets id, number and name, with the name equal to the number, and saves nothing; callers save
     * the object or use it in memory.
     */
    static DynamicObject object(String entity, long id, String number) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        object.set("id", id);
        object.set("number", number);
        object.set("name", number);
        return object;
    }

    /**
     * Field names are built from kind: joblevel gives joblevelscm and joblevelseq on the item. It
     * gives joblevel_number, joblevel_name and joblevel_seq on the entry row, whose id equals the
     * item's.
     */
    private static void item(String entity, long id, String number, String kind, long scm, int seq, DynamicObject scmObject) {
        DynamicObject item = object(entity, id, number);
        item.set(kind + "scm", scm);
        item.set(kind + "seq", seq);
        new HRBaseServiceHelper(entity).save(new DynamicObject[]{item});
        DynamicObjectCollection rows = scmObject.getDynamicObjectCollection("entryentity");
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        rows.add(row);
        row.set("id", id);
        row.set(kind + "_number", number);
        row.set(kind + "_name", number);
        row.set(kind + "_seq", seq);
    }
}
