// Stand-in for the platform's kd.bos.threads.ThreadPools: makes pools that run each task at once on the caller's thread.
package kd.bos.threads;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ThreadPools {

    private static final Log LOG = LogFactory.getLog(ThreadPools.class);

    private ThreadPools() {
    }

    /**
     * A pool named as given. The sizes are ignored: each task runs to its end inside execute, on
     * the caller's thread. As with a real pool, a task's failure does not reach the caller; it is
     * logged.
     */
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return task -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOG.error("task of thread pool " + name + " failed", e);
            }
        };
    }
}
