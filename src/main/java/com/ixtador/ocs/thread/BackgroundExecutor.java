/*
 * Wraps a lazily created ThreadPoolExecutor. execute builds the pool on first use, or again after
 * it has been shut down, then hands the task to it. Null tasks are ignored.
 */
package com.ixtador.ocs.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {

    private ThreadPoolExecutor executor;

    /**
     * These defaults are always replaced by the constructor's arguments.
     */
    private int corePoolSize = 3;
    private int maxPoolSize = 5;
    private long keepAliveMillis = 5000;

    public BackgroundExecutor(int corePoolSize, int maxPoolSize, long keepAliveMillis) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.keepAliveMillis = keepAliveMillis;
    }

    /**
     * Synchronized so that two threads calling execute at once cannot each build a pool.
     */
    private synchronized void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            ThreadFactory threadFactory = Executors.defaultThreadFactory();
            // The LinkedBlockingQueue has no bound, so the pool never starts threads beyond
            // corePoolSize and extra tasks wait in the queue. DiscardPolicy silently drops any
            // task the executor rejects.
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory, new ThreadPoolExecutor.DiscardPolicy());
        }
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            ensureExecutor();
            executor.execute(runnable);
        }

    }

}
