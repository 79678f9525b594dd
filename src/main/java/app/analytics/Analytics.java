/*
 * Static entry points that forward events to MTAnalyticsAdapter; postEvent goes through the
 * adapter's default and so sends event type 3, while postEventDefault sends type 1 directly.
 */
package app.analytics;

import android.content.Context;

import java.util.HashMap;

import app.analytics.adapter.MTAnalyticsAdapter;

public class Analytics {
    public static void postEvent(Context context, int eventSource, String eventId,
                                 HashMap<String, String> eventParams) {
        MTAnalyticsAdapter.postEventDefault(context, eventSource, eventId, eventParams);
    }

    public static void postEventDefault(Context context, int eventSource, String eventId,
                                        HashMap<String, String> eventParams) {
        MTAnalyticsAdapter.postEventData(context, eventSource, eventId, 1, eventParams);
    }
}
