/*
 * Runs tasks on one shared pool of 5 threads; further tasks wait in the queue. The Future from
 * submit is dropped, so exceptions stay inside it.
 */
package com.ixtador.ocs.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    public static void execute(ResponseTask task) {
        executor.submit(task);
    }

}
