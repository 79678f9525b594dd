/*
 * Turns a string map of event parameters into an EventRecord.EventParam array and passes it, with
 * the event type, source and id, to Teemo.trackEventShort, writing a debug line first when
 * download logging is on.
 */
package app.analytics.adapter;

import android.content.Context;

import com.renvozo.mtcpdownload.util.DownloadLogUtils;

import analytics.core.Teemo;
import analytics.model.activity.EventRecord;

import java.util.HashMap;
import java.util.Map;

public class MTAnalyticsAdapter {
    /**
     * Copied from DownloadLogUtils.isEnabled once, when this class is initialised.
     */
    public static final boolean enabled = DownloadLogUtils.isEnabled;

    public static void postEventData(Context context, int eventSource, String eventId,
                                      int eventType, HashMap<String, String> eventParams) {
        if (enabled) {
            DownloadLogUtils.d("MTAnalyticsAdapter",
                    "postEventData() called with: context = [" + context + "], eventSource = [" +
                            eventSource + "], eventId = [" + eventId + "], eventType = [" +
                            eventType + "], eventParams = [" + eventParams + "]");
        }

        // A null map is passed on as a null array; an empty map gives a zero-length array.
        EventRecord.EventParam[] paramArray = null;
        if (eventParams != null) {
            paramArray = new EventRecord.EventParam[eventParams.size()];
            int i = 0;

            // Array order is the HashMap's iteration order, not insertion order.
            for (Map.Entry<String, String> entry : eventParams.entrySet()) {
                paramArray[i] = new EventRecord.EventParam(entry.getKey(),
                        entry.getValue());
                ++i;
            }
        }

        // The context only appears in the log line above.
        Teemo.trackEventShort(eventType, eventSource, eventId, paramArray);
    }

    public static void postEventDefault(Context context, int eventSource, String eventId,
                                        HashMap<String, String> eventParams) {
        postEventData(context, eventSource, eventId, 3, eventParams);
    }
}
