// Stand-in for the platform's kd.bos.schedule.dao.dbImpl.DbJobOperation: hands out job group ids, each larger than the last.
package kd.bos.schedule.dao.dbImpl;

import java.util.concurrent.atomic.AtomicLong;

public class DbJobOperation {

    private static final AtomicLong GROUP_MAX = new AtomicLong();

    private DbJobOperation() {
    }

    /** A new group id: one more than the largest given so far (the first is 1). */
    public static long getGroupMax() {
        return GROUP_MAX.incrementAndGet();
    }
}
