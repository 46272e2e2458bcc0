/*
 * A ThreadPoolExecutor whose factory makes daemon threads with the given priority and a numbered
 * name. The pool sizes, the keep-alive in seconds and the work queue pass straight to the
 * superclass.
 */
package app.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread pool whose threads are named daemon threads of the given priority.
 */
public class WorkerPool extends ThreadPoolExecutor {

    public WorkerPool(BlockingQueue<Runnable> queue, int corePoolSize, int maxPoolSize, long keepAliveSeconds,
                      final int threadPriority) {
        super(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, queue, new ThreadFactory() {
            // Numbering starts at 1 and counts per pool, so a pool with priority 3 names its
            // threads worker-p3-1, worker-p3-2 and so on.
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "worker-p" + threadPriority + "-" + count.getAndIncrement());
                // Daemon threads do not keep the JVM alive once only they remain.
                thread.setDaemon(true);
                thread.setPriority(threadPriority);
                return thread;
            }
        });
    }
}
