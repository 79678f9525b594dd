/*
 * Runs activity lifecycle notifications on the analytics queue rather than the caller's thread.
 * dispatch wraps a record and an integer code in a DispatchTask and posts it to the shared
 * AnalyticsExecutor. When the task runs, it maps codes 1 to 4 onto one of four methods, and each
 * of those notifies both the session cache and the event cache from the TeemoContext singleton.
 * The singleton is read when the task runs, not when dispatch is called.
 */
package analytics.dispatch;

import app.control.TeemoContext;
import analytics.executor.AnalyticsExecutor;
import analytics.model.activity.ActivityRecord;
import analytics.reporting.TeemoLogger;
import teemo.sdk.analytics.core.base.observer.Callback;

/**
 * Dispatches activity lifecycle records on the analytics thread
 */
public final class ActivityDispatcher {

    /**
     * Dispatch the event to the processor thread
     * some work needs to be done on other threads
     */
    public void dispatch(ActivityRecord data, int type) {
        DispatchTask task = new DispatchTask(data, type);
        // Only queues the task, so no cache has been notified yet when dispatch returns.
        AnalyticsExecutor.getInstance().post(task);
    }

    /**
     * A task for asynchronous execution, which
     * dispatches events to the cache.
     */
    public class DispatchTask implements Runnable {

        public Callback<ActivityRecord> data;
        public int type;

        /**
         * Wraps the record once, so every cache called from run receives the same Callback object.
         */
        public DispatchTask(ActivityRecord data, int type) {
            this.data = new Callback<>(data);
            this.type = type;
        }

        /**
         * DispatchTask is a non-static inner class, so run calls the enclosing dispatcher's
         * methods; a code outside 1 to 4 only logs at info level and notifies nothing.
         */
        @Override
        public void run() {
            // 1: created, 2: started, 3: stopped, 4: destroyed
            if (type == 1) {
                registerListener(data);
            } else if (type == 2) {
                removeCallbacks(data);
            } else if (type == 3) {
                addCallbacks(data);
            } else if (type == 4) {
                unregisterListener(data);
            } else {
                TeemoLogger.info("ActivityAsyncDispatcher", "What are you want todo?");
            }
        }
    }

    /**
     * Code 1: onUpdate goes to the session cache first, then the event cache.
     */
    public final void registerListener(Callback<ActivityRecord> receiver) {
        TeemoContext context = TeemoContext.getInstance();
        context.getSessionCache().onUpdate(receiver);
        context.getEventCache().onUpdate(receiver);
    }

    /**
     * Code 4: onClear goes to the event cache first, then the session cache.
     */
    public final void unregisterListener(Callback<ActivityRecord> receiver) {
        TeemoContext context = TeemoContext.getInstance();
        context.getEventCache().onClear(receiver);
        context.getSessionCache().onClear(receiver);
    }

    /**
     * Code 2: onRemove goes to the session cache first, then the event cache.
     */
    public final void removeCallbacks(Callback<ActivityRecord> receiver) {
        TeemoContext context = TeemoContext.getInstance();
        context.getSessionCache().onRemove(receiver);
        context.getEventCache().onRemove(receiver);
    }

    /**
     * Code 3: onAdd goes to the event cache first, then the session cache.
     */
    public final void addCallbacks(Callback<ActivityRecord> receiver) {
        TeemoContext context = TeemoContext.getInstance();
        context.getEventCache().onAdd(receiver);
        context.getSessionCache().onAdd(receiver);
    }
}
