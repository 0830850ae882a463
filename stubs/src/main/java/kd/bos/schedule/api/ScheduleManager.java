// Stand-in for the platform's kd.bos.schedule.api.ScheduleManager: enables/disables jobs and schedules; keeps what was disabled in memory.
package kd.bos.schedule.api;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.schedule.server.ScheduleService;

public class ScheduleManager {

    private final Set<String> disabledJobs = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Set<String> disabledSchedules = Collections.synchronizedSet(new LinkedHashSet<>());

    /** Disables the job: it is marked disabled here, and in the job store if it holds the job. */
    public void disableJob(String jobId) {
        disabledJobs.add(jobId);
        ScheduleService.getInstance().getObjectFactory().getJobDao().disable(jobId);
    }

    public void disableSchedule(String scheduleId) {
        disabledSchedules.add(scheduleId);
    }

    public boolean isJobDisabled(String jobId) {
        return disabledJobs.contains(jobId);
    }

    public boolean isScheduleDisabled(String scheduleId) {
        return disabledSchedules.contains(scheduleId);
    }
}
