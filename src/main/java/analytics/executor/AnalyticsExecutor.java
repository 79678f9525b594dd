/*
 * A shared task queue backed by a dedicated, named ReadyHandlerThread; it reports itself ready
 * only when a TeemoContext exists and is initialized.
 */
package analytics.executor;

import app.control.TeemoContext;
import app.thread.AbstractTaskQueue;
import app.thread.ReadyHandlerThread;
import app.thread.TaskQueue;

/**
 * Task queue running on the analytics worker thread
 */
public final class AnalyticsExecutor extends AbstractTaskQueue {

    /**
     * Created eagerly at class load; getInstance exposes it only as a TaskQueue.
     */
    public static final AnalyticsExecutor INSTANCE = new AnalyticsExecutor();

    public AnalyticsExecutor() {
        super(new ReadyHandlerThread("MTAnalytics-Thread"));
    }

    public static TaskQueue getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isContextReady() {
        TeemoContext context = TeemoContext.getInstance();
        return context != null && context.isInitialized();
    }
}
