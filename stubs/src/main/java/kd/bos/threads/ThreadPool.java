// Stand-in for the platform's kd.bos.threads.ThreadPool: a pool that runs submitted tasks.
package kd.bos.threads;

public interface ThreadPool {

    void execute(Runnable task);
}
