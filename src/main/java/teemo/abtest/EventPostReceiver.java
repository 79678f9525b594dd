/*
 * Receives event-post broadcasts on LocalBroadcastManager and forwards them to
 * Teemo.trackEventFull. A single static instance is created through initInstance, which posts the
 * construction to AnalyticsExecutor. The constructor registers the receiver for the one action.
 * onReceive reads the event id, type, source, duration, flags and an optional parameter map from
 * the extras, drops events with invalid values, and turns the map into EventRecord.EventParam
 * entries.
 */
package teemo.abtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.core.Teemo;
import analytics.model.activity.EventRecord;
import analytics.executor.AnalyticsExecutor;
import analytics.reporting.TeemoLogger;

import java.io.Serializable;
import java.util.Map;

/**
 * event post 的广播接收
 */
public final class EventPostReceiver extends BroadcastReceiver {

    /**
     * The registered receiver; null until the posted construction has run.
     */
    public static EventPostReceiver instance;

    /**
     * Registers itself during construction, so creating an instance is enough to start receiving.
     */
    public EventPostReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvozo.library.analytics.ACTION_EVENT_POST");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        TeemoLogger.debug("TeemoBroadcastReceiver", "Initialization completed!");
    }

    public static EventPostReceiver getInstance() {
        return instance;
    }

    public static EventPostReceiver setInstance(EventPostReceiver instance) {
        EventPostReceiver.instance = instance;
        return instance;
    }

    //注册广播接收者
    public static void initInstance(final Context context) {
        // Returns early once an instance exists; the posted task checks getInstance() again before
        // constructing.
        if (instance != null) {
            return;
        }
        // Only the application context is captured by the posted task.
        final Context appContext = context.getApplicationContext();
        AnalyticsExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (EventPostReceiver.getInstance() == null) {
                    EventPostReceiver.setInstance(new EventPostReceiver(appContext));
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if ("com.renvozo.library.analytics.ACTION_EVENT_POST".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            Map<String, Object> paramMap = null;
            String eventId = null;
            // Defaults used when an extra is missing: type 1, source 3, duration 0, and flags 0
            // below.
            int type = 1;
            int source = 3;
            long duration = 0;
            int flags;
            // Invalid input returns silently. Missing extras, an empty event id, a type of 0 or
            // less, a negative source or a negative duration each drop the event; for example,
            // type -1 is dropped, while a missing type falls back to 1.
            if (bundle == null) {
                return;
            }
            eventId = bundle.getString("KEY_LOG_EVENT_ID", null);
            if (TextUtils.isEmpty(eventId)) {
                return;
            }
            type = bundle.getInt("KEY_LOG_EVENT_TYPE", type);
            if (type <= 0) {
                return;
            }
            source = bundle.getInt("KEY_LOG_EVENT_SOURCE", source);
            if (source < 0) {
                return;
            }
            duration = bundle.getLong("KEY_LOG_EVENT_DURATION", duration);
            if (duration < 0) {
                return;
            }
            flags = bundle.getInt("KEY_EVENT_FLAGS", 0);

            // The map is accepted only if every key is a String and every value a String or
            // String[]. One bad entry discards the whole map, but the event is still tracked
            // without params.
            Serializable serializable = bundle.getSerializable("KEY_LOG_EVENT_PARAMS");
            if (serializable != null) {
                if (serializable instanceof Map) {
                    // Anything thrown while walking the untyped map is printed, and the map is
                    // then treated as absent.
                    try {
                        Map<Object, Object> map = (Map<Object, Object>) serializable;
                        boolean isPassVerify = true;
                        for (Map.Entry<Object, Object> entry : map.entrySet()) {
                            Object key = entry.getKey();
                            Object value = entry.getValue();
                            if (String.class.isInstance(key)) {
                                if (String.class.isInstance(value) || String[].class.isInstance(value)) {
                                    continue;
                                } else {
                                    isPassVerify = false;
                                    break;
                                }
                            } else {
                                isPassVerify = false;
                                break;
                            }
                        }
                        if (isPassVerify) {
                            paramMap = (Map<String, Object>) serializable;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            EventRecord.EventParam[] eventParams = null;
            if (paramMap != null) {
                int i = 0;
                // The array is sized to the map, and every value already passed the type check
                // above, so each slot is filled.
                eventParams = new EventRecord.EventParam[paramMap.size()];
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    Object value = entry.getValue();
                    if (String.class.isInstance(value)) {
                        eventParams[i++] = new EventRecord.EventParam(entry.getKey(), (String) value);
                    } else if (String[].class.isInstance(value)) {
                        eventParams[i++] = new EventRecord.EventParam(entry.getKey(), (String[]) value);
                    }
                }
            }
            // eventParams is null when no valid map was sent.
            Teemo.trackEventFull(type, source, eventId, duration, flags, eventParams);//逻辑判断中已经空检查
            TeemoLogger.debug("TeemoBroadcastReceiver", "Receive event:%s T[%s] S[%s] D[%s] F[%s] P:%s", eventId, type, source, duration, flags, paramMap);
        }
    }
}
