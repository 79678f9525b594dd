/*
 * Event record passed to the client's track methods. The short constructor fixes flow id 1 and
 * page id 0, and passes everything else to EventRecord unchanged.
 */
package analytics.core;

import androidx.annotation.RestrictTo;

import analytics.model.activity.EventRecord;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TrackEvent extends EventRecord{

    public TrackEvent(int flowId, int pageId, String eventId, long duration, int status, EventParam... params) {
        super(flowId, pageId, eventId, duration, status, params);
    }

    public TrackEvent(String eventId, long duration, int status, EventParam... params) {
        super(1, 0, eventId, duration, status, params);
    }

}
