package apm.upload.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The one background thread of the APM uploads. */
public final class ApmExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> new Thread(r, "apm-upload"));

    private ApmExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
