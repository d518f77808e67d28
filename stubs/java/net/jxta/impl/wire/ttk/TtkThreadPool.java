/*
 * Stand-in for net.jxta.impl.wire.ttk.TtkThreadPool, a class of an older JXTA release that no jxta
 * jar on Maven Central has. Written from its caller (the server's JXTAConnectionServer): runs the
 * queued tasks on at most maxThreads threads.
 */
package net.jxta.impl.wire.ttk;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TtkThreadPool {

    private final ThreadPoolExecutor executor;

    /**
     * @param maxThreads the most threads that run tasks at the same time
     */
    public TtkThreadPool(int maxThreads) {
        executor = new ThreadPoolExecutor(maxThreads, maxThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(),
                new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "TtkThreadPool");
                        t.setDaemon(true);
                        return t;
                    }
                });
        // idle threads end, so a pool that is no longer used holds none
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues a task; it runs as soon as a thread is free.
     *
     * @param task the task
     */
    public void enqueue(Runnable task) {
        executor.execute(task);
    }
}
