/*
 * Keeps a process-wide map of app global parameters read through EventStore and copies them into
 * event builders. The first fillParams call registers an EventProviderObserver. The map is loaded
 * once at registration and reloaded whenever EventStore reports a change. Writers replace the
 * whole map under the EventProvider.class lock, and readers take a reference to the current map
 * under that same lock.
 */
package analytics.collector;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;

import app.control.TeemoContext;
import teemo.database.EventStore;
import analytics.reporting.TeemoLogger;
import app.device.model.EventInfo2;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class EventProvider {
    public static final EventProvider instance = new EventProvider();

    public static ContentObserver observer;

    /**
     * Replaced as a whole and never mutated here, so a reference taken under the class lock stays
     * a consistent snapshot. It is empty until the first query.
     */
    public static Map<String, String> globalParams = new HashMap<>(0);

    public final void fillParams(EventInfo2.EventInfoBuilder builder, Set<String> disabledParam) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        registerObserver();
        if (disabledParam == null) {
            disabledParam = new HashSet<>(0);
        }
        Map<String, String> appGlobalParams;
        synchronized (EventProvider.class) {
            appGlobalParams = globalParams;
        }

        if (appGlobalParams == null || appGlobalParams.isEmpty()) {
            return;
        }

        // Each key is written with an "@" prefix, and disabledParam is matched against the
        // prefixed form. For example, {"channel":"a"} becomes "@channel"="a" unless disabledParam
        // holds "@channel". Entries with an empty key or value are dropped.
        for (Map.Entry<String, String> entry : appGlobalParams.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }

            String globalKey = Intrinsics.stringPlus("@", key);
            if (disabledParam.contains(globalKey)) {
                continue;
            }
            builder.putParam(globalKey, value);
        }
    }

    public final void registerObserver() {
        String errMsg = "";
        // Unlocked fast path. The null check is repeated inside the synchronized block so that
        // only one observer is created and registered.
        if (observer != null) {
            return;
        }
        final TeemoContext teemoContext = TeemoContext.getInstance();
        if (teemoContext == null) {
            errMsg = "fatal error, tcontext is " + teemoContext + " when r abo";
        } else {
            Context context = teemoContext.getContext();
            if (context == null) {
                errMsg = "fatal error, context is " + context + " when r abo";
            } else {
                synchronized (EventProvider.class) {
                    if (observer == null) {
                        ContentObserver mObserver = new EventProviderObserver(teemoContext, context);
                        observer = mObserver;
                        EventStore.registerObserver(context, mObserver);
                        // Seeds the map right after registration, so params are present before the
                        // first change notification arrives.
                        Map<String, String> appGlobalParams = EventStore.queryGlobalParams(
                                teemoContext,
                                context,
                                false
                        );
                        Intrinsics.checkNotNullExpressionValue(appGlobalParams, "getAppGlobalParams(teemoContext, context, false)");
                        setGlobalParams(appGlobalParams);
                    }
                }
                return;
            }
        }

        // Reached only when TeemoContext or its Context is null. Nothing is registered, so the
        // next fillParams call tries again.
        TeemoLogger.error("EventProviderObserver", errMsg);
    }

    public static final Map getGlobalParams() {
        return globalParams;
    }

    public static final void setGlobalParams(Map params) {
        globalParams = params;
    }

}
