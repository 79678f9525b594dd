/*
 * Keeps a process-wide cache of idle executors keyed by thread count. obtainService takes one for
 * that count or makes a new one, and returnService puts it back for the next caller. Both methods
 * are synchronized on the singleton.
 */
package app.puff.upload.service;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lends fixed-size executors to chunked uploads and keeps returned ones for the next upload with
 * the same thread count.
 */
public final class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final Map<Integer, ArrayDeque<ExecutorService>> idle = new HashMap<>();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public synchronized ExecutorService obtainService(int threadCount) {
        ArrayDeque<ExecutorService> pool = idle.get(threadCount);
        ExecutorService service = pool != null ? pool.poll() : null;
        // A cached executor that was shut down in the meantime has already been polled out, so it
        // is dropped, and a fresh pool of threadCount threads is made instead.
        return service != null && !service.isShutdown() ? service : Executors.newFixedThreadPool(threadCount);
    }

    public synchronized void returnService(ExecutorService service, int threadCount) {
        ArrayDeque<ExecutorService> pool = idle.get(threadCount);
        if (pool == null) {
            pool = new ArrayDeque<>();
            idle.put(threadCount, pool);
        }
        pool.offer(service);
    }
}
