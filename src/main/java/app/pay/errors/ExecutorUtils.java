/*
 * Provides one shared background pool for fire-and-forget tasks. The LinkedBlockingQueue is
 * unbounded, so once two threads are busy, new work waits in the queue instead of starting a third
 * thread. allowCoreThreadTimeOut lets even those two threads end after 15 idle seconds.
 */
package app.pay.errors;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorUtils {
    public static final AtomicInteger threadCounter = new AtomicInteger(1);
    public static final ThreadPoolExecutor executor;

    static {
        executor = new ThreadPoolExecutor(
                2,
                3,
                15L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                runnable -> {
                    // Thread names run mtpay1, mtpay2 and so on from the shared counter. The
                    // daemon flag inherited from the creating thread is cleared.
                    Thread thread = new Thread(null, runnable, "mtpay" + threadCounter.getAndIncrement(), 0);
                    if (thread.isDaemon()) {
                        thread.setDaemon(false);
                    }
                    thread.setPriority(Thread.NORM_PRIORITY);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
