// Stand-in for the platform's kd.bos.schedule.executor.JobClient: dispatches jobs; here it keeps each dispatch in memory for reading back.
package kd.bos.schedule.executor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;

public class JobClient {

    private static final Log LOG = LogFactory.getLog(JobClient.class);

    /** One dispatch: a snapshot of the job as it was sent, and whether it went to the master. */
    public static final class Dispatch {
        private final JobInfo job;
        private final boolean toMaster;

        Dispatch(JobInfo job, boolean toMaster) {
            this.job = job;
            this.toMaster = toMaster;
        }

        public JobInfo getJob() {
            return job;
        }

        public boolean isToMaster() {
            return toMaster;
        }
    }

    private static final List<Dispatch> DISPATCHED = Collections.synchronizedList(new ArrayList<>());

    private JobClient() {
    }

    public static void dispatch(JobInfo jobInfo) {
        record(jobInfo, false);
    }

    public static void dispatchToMaster(JobInfo jobInfo) {
        record(jobInfo, true);
    }

    /** The dispatches so far, in order. */
    public static List<Dispatch> getDispatched() {
        synchronized (DISPATCHED) {
            return new ArrayList<>(DISPATCHED);
        }
    }

    private static void record(JobInfo jobInfo, boolean toMaster) {
        DISPATCHED.add(new Dispatch(jobInfo.copy(), toMaster));
        LOG.info("job dispatched" + (toMaster ? " to master: " : ": ") + jobInfo);
    }
}
