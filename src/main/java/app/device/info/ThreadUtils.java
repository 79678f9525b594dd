/*
 * Holds a handler on the main looper and a cached pool of background threads, both created when
 * the class loads. Calls that post, delay or remove callbacks go to the main thread; execute and
 * runInBackground go to the pool.
 */
package app.device.info;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's main-thread handler and background worker. */
public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Threads are daemons, so idle workers never keep the process alive, and each is named
     * device-info so it can be found in thread dumps.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "device-info");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void execute(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    /**
     * The delayed task runs on the main thread, not in the background pool.
     */
    public static void executeDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    /**
     * Removes only tasks posted through the main handler; work already handed to the background
     * pool cannot be withdrawn here.
     */
    public static void removeCallbacks(Runnable task) {
        MAIN.removeCallbacks(task);
    }
}
