/*
 * Tests ScheduleUpgradeServiceImpl.upgrade in three steps: it seeds jobs, then a schedule whose
 * entry rows name those jobs by number, then reads what JobClient recorded as dispatched. The job
 * helper stores each job twice, once as a sch_job row and once through the schedule service's job
 * DAO. The upgrade helper saves the schedule, runs the upgrade by schedule number and returns only
 * the dispatches whose job ids start with that number and a dash. The first test covers which jobs
 * are sent at all, and the second covers how sharded jobs split into one dispatch per shard.
 */
package kd.hrmp.hbpm.business.domain.service.impl.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.RouteMode;
import kd.bos.schedule.executor.JobClient;
import kd.bos.schedule.server.ScheduleService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class ScheduleUpgradeServiceImplTest {

    /**
     * When shares is not null, it becomes the SHAREPARAMS entry of the job params; otherwise
     * params stay unset. The sharding test passes a JSON array of key/value objects in one case
     * and a plain JSON object in the other.
     */
    private static JobInfo job(String id, String appId, boolean enable, RouteMode mode, String shares) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("sch_job");
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("id", id);
        row.set("number", id);
        helper.save(new DynamicObject[]{row});
        JobInfo job = new JobInfo();
        job.setId(id);
        job.setAppId(appId);
        job.setEnable(enable);
        job.setRouteMode(mode);
        if (shares != null) {
            job.setParams(Collections.singletonMap("SHAREPARAMS", shares));
        }
        ScheduleService.getInstance().getObjectFactory().getJobDao().save(job);
        return job;
    }

    /**
     * Each job id becomes a jobnumber entry row of the schedule. The entry type comes from the
     * collection itself, so new rows match the schedule's entry entity.
     */
    private static List<JobClient.Dispatch> upgrade(String number, long id, String... jobIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("sch_schedule");
        DynamicObject schedule = helper.generateEmptyDynamicObject();
        schedule.set("id", id);
        schedule.set("number", number);
        DynamicObjectCollection entries = schedule.getDynamicObjectCollection("entryentity");
        for (String jobId : jobIds) {
            DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
            entry.set("jobnumber", jobId);
            entries.add(entry);
        }
        helper.save(new DynamicObject[]{schedule});
        new ScheduleUpgradeServiceImpl().upgrade(number);
        // The dispatch record holds dispatches from every test, so the prefix keeps them apart:
        // "T5S-A" does not start with "T5-", so the first test never counts the sharding test's
        // jobs.
        return JobClient.getDispatched().stream().filter(d -> d.getJob().getId().startsWith(number + "-"))
                .collect(Collectors.toList());
    }

    @Test
    void enabledJobsOfKnownAppsAreDispatched() {
        job("T5-A", "bos", true, RouteMode.RAMDOM, null);
        job("T5-B", "bos", false, RouteMode.RAMDOM, null);
        job("T5-C", "nosuchapp", true, RouteMode.RAMDOM, null);
        // Only T5-A should go out: T5-B is disabled and T5-C names an app id that is not
        // registered.
        List<JobClient.Dispatch> sent = upgrade("T5", 70300L, "T5-A", "T5-B", "T5-C");
        assertEquals(1, sent.size());
        assertEquals("T5-A", sent.get(0).getJob().getId());
        // The dispatched job carries the schedule id as the string form of the long passed to
        // upgrade.
        assertEquals("70300", sent.get(0).getJob().getScheduleId());
        assertTrue(sent.get(0).isToMaster());
    }

    @Test
    void shardedJobIsSentOncePerShard() {
        // Registers hbpm as an application row so that jobs with that app id are dispatched.
        HRBaseServiceHelper apps = new HRBaseServiceHelper("bos_devportal_bizapp");
        DynamicObject app = apps.generateEmptyDynamicObject();
        app.set("id", 70310L);
        app.set("number", "hbpm");
        apps.save(new DynamicObject[]{app});
        job("T5S-A", "hbpm", true, RouteMode.SHARDINGTASK, "[{\"key\":\"a\",\"value\":\"1\"},{\"key\":\"b\",\"value\":\"2\"}]");
        job("T5S-B", "hbpm", true, RouteMode.SHARDINGTASK, "{\"c\":\"3\"}");
        List<JobClient.Dispatch> sent = upgrade("T5S", 70311L, "T5S-A", "T5S-B");
        // Three dispatches are expected. The two-element array of T5S-A gives two shards, a=1 and
        // b=2, and the one-key object of T5S-B gives one shard, c=3.
        assertEquals(3, sent.size());
        JobInfo second = sent.get(1).getJob();
        assertEquals("b=2", second.getShardingParam().toString());
        // The second shard of T5S-A reports 2 for both its share index and its execute time.
        assertEquals(2, second.getShareIndex());
        assertEquals(2, second.getExecuteTime());
        // Sharded dispatches carry a positive group id and are not sent to master, unlike the
        // plain job in the first test.
        assertTrue(second.getGroupId() > 0 && !sent.get(1).isToMaster());
        assertEquals("c=3", sent.get(2).getJob().getShardingParam().toString());
    }
}
