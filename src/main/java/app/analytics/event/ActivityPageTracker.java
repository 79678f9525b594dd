/*
 * Emits page_start and page_end events for activities that have a page name and saves them through
 * EventStore. onRemove handles the start side and remembers its time and using time per activity
 * hash. onAdd handles the stop side: it pairs with those values to compute the page durations and
 * then forgets them. onUpdate and onClear do nothing.
 */
package app.analytics.event;

import android.text.TextUtils;
import android.util.SparseArray;

import teemo.sdk.analytics.core.base.observer.Callback;
import app.component.event.CaseConfig.CaseParam;
import app.device.model.EventInfo2;
import analytics.model.activity.ActivityRecord;
import analytics.collector.EventBuilder;
import app.control.TeemoContext;
import teemo.database.EventStore;
import analytics.reporting.TeemoLogger;
import lib.sdk.analytics.core.runtime.contract.NodeSink;

public class ActivityPageTracker implements NodeSink<Callback<ActivityRecord>> {

    /**
     * Both arrays are keyed by ActivityRecord hash and hold an entry only between a start and its
     * matching stop.
     */
    public final SparseArray<Long> startTimes = new SparseArray<>();
    public final SparseArray<Long> usingTimes = new SparseArray<>();

    @Override
    public void onUpdate(Callback<ActivityRecord> record) {
    }

    @Override
    public void onClear(Callback<ActivityRecord> record) {

    }

    @Override
    public void onAdd(Callback<ActivityRecord> stop) {
        String pageId = stop.data.tag;
        if (TextUtils.isEmpty(pageId)) {
            return;
        }

        final int hash = stop.data.hash;
        // When no start was stored, the stop's own values become the defaults, so both durations
        // come out as 0.
        long startTime = startTimes.get(hash, stop.time);
        long usingTime = usingTimes.get(hash, stop.usingTime);

        // Entries are removed before the event is built, so a repeated stop for the same hash also
        // falls back to zero durations.
        startTimes.remove(hash);
        usingTimes.remove(hash);

        EventBuilder builder = new EventBuilder();
        builder.setEventName("page_end");
        builder.setTimestamp(stop.time);
        builder.setExtraLong(stop.usingTime);
        builder.setEventType(4);
        builder.setPriority(1);
        // For example, a start at 1000 and a stop at 4000 give a long value of 3000. The using
        // times are subtracted the same way.
        builder.setLongValue(stop.time - startTime);
        builder.setExtraTime(stop.usingTime - usingTime);

        CaseParam[] params = stop.data.stopParams;
        if (params != null) {
            builder.addParams(params);
        }

        builder.addParam("page_id", pageId);
        builder.addParam("data_type", "0");
        builder.addParam("using_time", Long.toString(stop.usingTime));
        builder.addParam("using_duration", Long.toString(stop.usingTime - usingTime));

        EventInfo2 event = builder.build();
        EventStore.insertEvent(TeemoContext.getInstance().getContext(), event);
        TeemoLogger.debug("ActivityPageInscriber", "Track stop page:" + pageId);
    }

    @Override
    public void onRemove(Callback<ActivityRecord> start) {
        String pageId = start.data.tag;
        if (TextUtils.isEmpty(pageId)) {
            return;
        }

        EventBuilder builder = new EventBuilder();
        builder.setEventName("page_start");
        builder.setTimestamp(start.time);
        builder.setExtraLong(start.usingTime);
        builder.setEventType(4);
        builder.setPriority(1);

        CaseParam[] params = start.data.startParams;
        if (params != null) {
            builder.addParams(params);
        }

        builder.addParam("page_id", pageId);
        builder.addParam("data_type", "0");
        builder.addParam("using_time", Long.toString(start.usingTime));

        EventInfo2 event = builder.build();

        // These are stored after the event is built and before it is saved. A second start for the
        // same hash overwrites the first.
        startTimes.put(start.data.hash, start.time);
        usingTimes.put(start.data.hash, start.usingTime);

        EventStore.insertEvent(TeemoContext.getInstance().getContext(), event);
        TeemoLogger.debug("ActivityPageInscriber", "Track start page:" + pageId);
    }
}
