// Stand-in for the platform's kd.bos.schedule.JobDao: the stored job definitions, kept in memory.
package kd.bos.schedule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.schedule.api.JobInfo;

public class JobDao {

    private final Map<String, JobInfo> jobs = new ConcurrentHashMap<>();

    /** A fresh copy of the stored job with the id (as if read from storage), or null when there is none. */
    public JobInfo get(String jobId) {
        JobInfo job = jobId == null ? null : jobs.get(jobId);
        return job == null ? null : job.copy();
    }

    /** Stores (a copy of) the job under its id, replacing any job with that id. */
    public void save(JobInfo job) {
        jobs.put(job.getId(), job.copy());
    }

    /** Marks the stored job disabled; false when no job has the id. */
    public boolean disable(String jobId) {
        JobInfo job = jobId == null ? null : jobs.get(jobId);
        if (job == null) {
            return false;
        }
        job.setEnable(false);
        return true;
    }
}
