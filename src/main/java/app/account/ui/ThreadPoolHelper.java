/*
 * Provides a shared background executor for account work. execute passes tasks to a
 * ThreadPoolExecutor that ExecutorHolder creates on first use. Its threads come from
 * AccountThreadFactory, which gives them numbered names, non-daemon status and normal priority.
 */
package app.account.ui;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolHelper {

    public static class AccountThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories, so each new factory takes the next pool number for its thread
         * names.
         */
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final String namePrefix;
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final ThreadGroup threadGroup;

        public AccountThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            this.threadGroup = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // Threads of the first factory are named MTAccount-1-thread-1, MTAccount-1-thread-2
            // and so on.
            this.namePrefix = "MTAccount-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 means the platform default.
            Thread thread = new Thread(this.threadGroup, runnable, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset here: non-daemon, and priority 5 (Thread.NORM_PRIORITY).
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != 5) {
                thread.setPriority(5);
            }
            return thread;
        }
    }

    /**
     * The holder class is initialised on first access, which builds the executor lazily and
     * exactly once.
     */
    public static final class ExecutorHolder {
        public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        /**
         * Because the queue is unbounded, tasks wait behind the single core thread instead of
         * starting extra threads up to the maximum of 4.
         */
        public static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 4, 10, TimeUnit.SECONDS, workQueue, new AccountThreadFactory());

        static {
            // Lets even the core thread exit after 10 idle seconds, so an idle pool holds no
            // threads.
            executor.allowCoreThreadTimeOut(true);
        }

        public static ThreadPoolExecutor getExecutor() {
            return executor;
        }
    }

    public static void execute(Runnable runnable) {
        getThreadPool().execute(runnable);
    }

    public static Executor getThreadPool() {
        return ExecutorHolder.getExecutor();
    }
}
