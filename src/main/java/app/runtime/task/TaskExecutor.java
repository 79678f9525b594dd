/*
 * Every submit hands its task to one static pool and returns its Future.
 */
package app.runtime.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks off the main thread on a shared pool.
 */
public final class TaskExecutor {

    /**
     * Threads are made on demand and reused when idle, and as daemons they never hold up process
     * exit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "TaskExecutor");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    public static Future<?> submit(Task task) {
        return EXECUTOR.submit(task);
    }
}
