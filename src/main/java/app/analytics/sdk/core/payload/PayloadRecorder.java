/*
 * Each process start inserts one session row, keyed by the given pid, through the shared analytics
 * context. Nothing is written when the context or the pid is missing. The id of the new row is
 * only logged.
 */
package app.analytics.sdk.core.payload;

import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;
import teemo.database.EventStore;
import teemo.sdk.analytics.core.base.observer.Callback;
import teemo.sdk.analytics.core.base.observer.ProcessStartObserver;

/**
 * Records a new session, keyed by the pid, when the process starts.
 */
public class PayloadRecorder implements ProcessStartObserver {
    @Override
    public void onProcessStart(Callback<String> pid) {
        TeemoContext tc = TeemoContext.getInstance();
        if (tc == null || pid == null) {
            return;
        }
        long row = EventStore.insertSession(tc.getContext(), pid.value);
        TeemoLogger.debug("PayloadRecorder", "session " + pid.value + " -> " + row);
    }
}
