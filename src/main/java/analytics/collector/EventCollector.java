/*
 * Turns CaseConfig events into stored EventInfo2 records through TrackTask. onEventAdded runs the
 * task inline when the caller is already on the AnalyticsExecutor thread; otherwise it calls
 * onEventRemoved, which only posts a new TrackTask to that executor. The task drops type 2 events
 * whose name is not in the memory store. It builds the rest with EventBuilder and inserts them,
 * choosing the last insert argument by isInstant.
 */
package analytics.collector;

import android.text.TextUtils;

import analytics.executor.AnalyticsExecutor;
import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;
import app.device.model.EventInfo2;
import teemo.sdk.analytics.core.base.observer.Callback;
import teemo.sdk.analytics.core.base.observer.CallbackFactory;
import teemo.sdk.analytics.core.base.observer.CallbackHolder;
import teemo.sdk.analytics.core.base.observer.Event;
import app.component.event.CaseConfig;
import storage.listener.EventSink;
import teemo.database.EventStore;

import java.util.HashSet;
import java.util.Set;

public class EventCollector implements EventSink, CallbackFactory<Event> {

    @Override
    public void onEventAdded(CaseConfig event) {
        // Compared by identity with the executor's thread, so only a call made on that exact
        // thread skips posting.
        Thread t = AnalyticsExecutor.getInstance().getThread();
        if (Thread.currentThread() == t) {
            TrackTask task = new TrackTask(event);
            task.run();
        } else {
            // onEventRemoved here only posts a TrackTask for this event; nothing is removed.
            onEventRemoved(event);
        }
    }

    /**
     * Empty: a holder passed in is ignored.
     */
    @Deprecated
    @Override
    public void setCallback(CallbackHolder<Event> callbackHolder) {
    }

    @Override
    public void onEventRemoved(CaseConfig eventHolder) {
        AnalyticsExecutor.getInstance().post(new TrackTask(eventHolder));
    }

    public class TrackTask implements Runnable {

        /**
         * The event time comes from this Callback's timestamp field, not from the clock when run
         * executes.
         */
        public Callback<CaseConfig> eventHolder;

        public TrackTask(CaseConfig event) {
            this.eventHolder = new Callback<>(event);
        }

        @Override
        public void run() {
            TeemoContext coreManager = TeemoContext.getInstance();
            CaseConfig event = eventHolder.value;

            // Type 2 events are kept only when the memory store has a key equal to the event name;
            // otherwise they are logged and dropped.
            if (event.type == 2 &&
                    !coreManager.getMemoryStore().hasKey(event.eventName)) {
                TeemoLogger.warn("EventCollector", "Disallow track debug event:%s", event.eventName);
                return;
            }

            EventBuilder builder = new EventBuilder()
                    .setEventName(event.eventName)
                    .setTimestamp(eventHolder.timestamp)
                    .setEventType(event.type)
                    .setPriority(event.priority)
                    .setLongValue(event.longValue);
            CaseConfig.CaseParam[] params = event.params;
            Set<String> whiteKeys = new HashSet<>(8);
            if (params != null && params.length > 0) {
                for (CaseConfig.CaseParam param : params) {
                    if (param != null && !TextUtils.isEmpty(param.key) && !TextUtils.isEmpty(param.value)) {
                        whiteKeys.add(param.key);
                        builder.addParam(param.key, param.value);
                    }
                }
            }
            try {
                EventInfo2 eventInfo = builder.build();
                // Instant events are inserted with 103 as the last argument and all others with 0;
                // the returned value is only logged.
                long ret = EventStore.insertEventInternal(coreManager.getContext(), eventInfo, false, event.isInstant() ? 103 : 0);
                TeemoLogger.debug("EventCollector", "event added: %s, ret=%d", eventInfo.toString(), ret);
            } catch (Exception e) {
                // Any failure in build or insert is logged and swallowed, so the event is lost but
                // the task still ends normally.
                TeemoLogger.error("EventCollector", "", e);
            }
        }
    }
}
