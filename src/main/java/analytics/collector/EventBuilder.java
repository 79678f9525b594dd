/*
 * Fluent builder whose setters forward to EventInfo2.EventInfoBuilder under that builder's own
 * field names. For example, setLongValue goes to setDuration, setPriority to setEventSource,
 * setExtraTime to setUsingDuration and setExtraLong to setUsingTime. Param keys accumulate for the
 * builder's whole life, so one instance serves one event.
 */
package analytics.collector;

import android.content.ContentValues;
import android.text.TextUtils;

import app.device.model.EventInfo2;
import app.component.event.CaseConfig;
import kotlin.jvm.internal.ArrayIteratorKt;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Wraps EventInfo2.EventInfoBuilder and records which param keys were set, so build can hand them to
 * EventProvider.fillParams.
 */
public final class EventBuilder {

    public final EventInfo2.EventInfoBuilder builder = new EventInfo2.EventInfoBuilder();
    /**
     * Only keys added with both key and value non-null are recorded; a repeated key is kept once.
     */
    public final HashSet<String> paramKeys = new HashSet<>(8);

    public final EventBuilder setLongValue(long longValue) {
        builder.setDuration(longValue);
        return this;
    }

    public final EventBuilder setEventName(String eventName) {
        builder.setEventId(eventName);
        return this;
    }

    public final EventBuilder setPriority(int priority) {
        builder.setEventSource(priority);
        return this;
    }

    public final EventBuilder setEventType(int eventType) {
        builder.setEventType(eventType);
        return this;
    }

    public final EventBuilder setTimestamp(long timestamp) {
        builder.setTime(timestamp);
        return this;
    }

    public final EventBuilder setExtraTime(long extraTime) {
        builder.setUsingDuration(extraTime);
        return this;
    }

    public final EventBuilder setExtraLong(long extraLong) {
        builder.setUsingTime(extraLong);
        return this;
    }

    /**
     * A null key or value is still passed to putParam but is not recorded, so fillParams never
     * sees it among the set keys.
     */
    public final EventBuilder addParam(String key, String value) {
        if (key != null && value != null) {
            paramKeys.add(key);
        }
        builder.putParam(key, value);
        return this;
    }

    /**
     * A null or empty array leaves the builder unchanged. Null entries and entries with an empty
     * key or value are skipped.
     */
    public final EventBuilder addParams(CaseConfig.CaseParam[] params) {
        if (params != null && !(params.length == 0)) {
            Iterator iterator = ArrayIteratorKt.iterator(params);
            while (iterator.hasNext()) {
                CaseConfig.CaseParam param = (CaseConfig.CaseParam) iterator.next();
                if (param != null && !TextUtils.isEmpty(param.key) && !TextUtils.isEmpty(param.value)) {
                    addParam(param.key, param.value);
                }
            }
        }
        return this;
    }

    /**
     * Each value is turned into a string with toString. For example, Integer 5 becomes "5". Null
     * values, empty strings and empty keys are skipped.
     */
    public final EventBuilder addContentValues(ContentValues values) {
        if (!(values == null || values.size() == 0)) {
            Set<Map.Entry<String, Object>> entrySet = values.valueSet();
            Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                Object keyValue = entry.getValue();
                String key = (String) entry.getKey();
                String stringValue = null;
                if (keyValue != null) {
                    stringValue = keyValue.toString();
                }
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(stringValue)) {
                    addParam(key, stringValue);
                }
            }
        }
        return this;
    }

    /**
     * fillParams works on the same EventInfoBuilder before build, so whatever it adds is in the
     * returned EventInfo2. Calling build again runs fillParams again on that builder.
     */
    public final EventInfo2 build() {
        EventProvider eventProvider = EventProvider.instance;
        EventInfo2.EventInfoBuilder eventInfo = builder;
        eventProvider.fillParams(eventInfo, paramKeys);
        return eventInfo.build();
    }
}
