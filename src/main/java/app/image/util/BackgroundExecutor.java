/*
 * Holds one app-wide fixed pool of six threads for background work; tasks past six wait in the
 * pool's unbounded queue.
 */
package app.image.util;

import android.annotation.SuppressLint;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class BackgroundExecutor {

    @SuppressLint("ThreadNameRequired ")
    public static final ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(6);

    public static void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }
}
