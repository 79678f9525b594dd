/*
 * On process start, deletes old stored events through EventStore.deleteOldEvents. If any were
 * removed, it stores a "log_delete" event (type 3, priority 1) carrying the count and logs a
 * warning. It does nothing when the context check fails or TeemoContext has no instance.
 */
package analytics.collector;

import analytics.reporting.ErrorReporter;
import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;
import app.device.model.EventInfo2;
import teemo.sdk.analytics.core.base.observer.Callback;
import teemo.sdk.analytics.core.base.observer.ProcessStartObserver;
import teemo.database.EventStore;

public class EventCleaner implements ProcessStartObserver {

    @Override
    public void onProcessStart(Callback<String> currentSession) {
        if (!ErrorReporter.checkContext("EventCleaner", "onProcessStart")) return;
        TeemoContext coreManager = TeemoContext.getInstance();
        if (coreManager == null) {
            return;
        }
        int value = EventStore.deleteOldEvents(coreManager.getContext());
        // A count of zero or less means nothing was removed, so no log_delete event is written.
        if (value < 1) {
            return;
        }
        EventInfo2 event = new EventBuilder()
                .setEventName("log_delete")
                .setTimestamp(System.currentTimeMillis())
                .setEventType(3)
                .setPriority(1)
                .addParam("cnt", String.valueOf(value))
                .build();
        EventStore.insertEvent(coreManager.getContext(), event);
        TeemoLogger.warn("EventCleaner", "Clear event size:" + value);
    }
}
