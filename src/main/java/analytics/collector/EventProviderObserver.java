/*
 * Reacts to EventStore change notifications by re-querying the app global parameters and
 * installing the result as EventProvider's shared map.
 */
package analytics.collector;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import app.control.TeemoContext;
import teemo.database.EventStore;
import analytics.reporting.TeemoLogger;
import app.device.info.JsonParser2;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class EventProviderObserver extends ContentObserver {
    public final TeemoContext teemoContext;
    public final Context context;

    public EventProviderObserver(TeemoContext teemoContext, Context context) {
        // No Handler is passed, so onChange runs on the thread that delivers the notification
        // instead of being posted to a Looper.
        super(null);
        this.teemoContext = teemoContext;
        this.context = context;
    }


    @Override
    public void onChange(boolean selfChange) {
        // Takes the same lock EventProvider uses, so fillParams never reads a half-installed map
        // and registerObserver's initial load cannot interleave with this one.
        synchronized (EventProvider.class) {
            Map<String, String> appGlobalParams = EventStore.queryGlobalParams(
                    teemoContext,
                    context,
                    false
            );
            Intrinsics.checkNotNullExpressionValue(appGlobalParams, "getAppGlobalParams(teemoContext, context, false)");
            EventProvider.setGlobalParams(appGlobalParams);
        }

        // Dumps the new map as JSON only when the logger level is below Log.INFO.
        if (TeemoLogger.getLevel() < Log.INFO) {
            Map<String, String> appGlobalParams = EventProvider.getGlobalParams();
            String json = JsonParser2.toJson(appGlobalParams);
            TeemoLogger.debug("EventProviderObserver", json);
        }

    }

}
