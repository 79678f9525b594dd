package app.puff.upload.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the small background jobs of the uploads (e.g. computing a file key) one after another.
 */
public final class TaskDispatcher {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskDispatcher() {
    }

    public static void post(Runnable task) {
        EXECUTOR.execute(task);
    }
}
