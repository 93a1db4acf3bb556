/*
 * Holds one process-wide BackgroundExecutor, created on first request with three core threads,
 * three maximum and zero keep-alive.
 */
package com.ixtador.ocs.thread;

public class ThreadPoolHolder {

    private static volatile BackgroundExecutor pool = null;
    private static Object poolLock = new Object();

    private static Object spareLock = new Object();

    public static BackgroundExecutor getInstance() {
        // Double-checked locking; because pool is volatile, a thread that skips the lock still
        // sees a fully built executor.
        if (pool == null) {
            synchronized (poolLock) {
                if (pool == null) {
                    pool = new BackgroundExecutor(3, 3, 0);
                }
            }
        }
        return pool;
    }

}
