/*
 * Immutable event record that holds an id, type and source codes, timestamps and durations, and
 * two strings for parameter and device data. It comes with a mutable builder that assembles one.
 * Callers fill the builder through chained setters or its public fields, and can add key/value
 * parameters that are collected into one JSON object. They then call build, which freezes
 * everything into an EventInfo2.
 */
package app.device.model;

import android.text.TextUtils;

import app.device.info.JsonBuilder;

import org.json.JSONObject;

public class EventInfo2 {
    public final String eventId;
    public final int eventType;
    public final int eventSource;
    public final long time;
    public final long duration;
    public final long usingTime;
    public final long usingDuration;
    public final String params;
    public final String deviceInfo;

    public EventInfo2(String eventId, int eventType, int eventSource,
                      long time, long duration, long usingTime, long usingDuration, String params, String deviceInfo) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.eventSource = eventSource;
        this.time = time;
        this.duration = duration;
        this.usingTime = usingTime;
        this.usingDuration = usingDuration;
        this.params = params;
        this.deviceInfo = deviceInfo;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public long getDuration() {
        return duration;
    }

    public String getEventId() {
        return eventId;
    }

    public int getEventSource() {
        return eventSource;
    }

    public int getEventType() {
        return eventType;
    }

    public String getParams() {
        return params;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "EventInfo [" +
                "eventId=" + eventId +
                ", eventType=" + eventType +
                ", eventSource=" + eventSource +
                ", time=" + time +
                ", duration=" + duration +
                ", usingTime=" + usingTime +
                ", usingDuration=" + usingDuration +
                ", params=" + params +
                ", deviceInfo=" + deviceInfo +
                "]";
    }

    /**
     * Fields left unset keep Java defaults: zero for numbers and null for strings. params and
     * deviceInfo have no setter and are assigned directly as public fields.
     */
    public static final class EventInfoBuilder {
        public String eventId;
        public int eventType;
        public int eventSource;
        public long time;
        public long duration;
        public long usingTime;
        public long usingDuration;
        public String params;
        /**
         * Created lazily by the first putParam call, so it stays null in a builder that never
         * receives parameters.
         */
        public JsonBuilder.Builder paramsBuilder;
        public String deviceInfo;

        public EventInfoBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public EventInfoBuilder setEventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public EventInfoBuilder setEventSource(int eventSource) {
            this.eventSource = eventSource;
            return this;
        }

        public EventInfoBuilder setEventType(int eventType) {
            this.eventType = eventType;
            return this;
        }

        public EventInfoBuilder setTime(long time) {
            this.time = time;
            return this;
        }

        public EventInfoBuilder setUsingDuration(long usingDuration) {
            this.usingDuration = usingDuration;
            return this;
        }

        public EventInfoBuilder setUsingTime(long usingTime) {
            this.usingTime = usingTime;
            return this;
        }

        /**
         * The JSON object is created on the first call and reused by every later call, so all
         * parameters end up in one object.
         */
        public EventInfoBuilder putParam(String key, String value) {
            if (paramsBuilder == null) {
                paramsBuilder = JsonBuilder.newBuilder(new JSONObject());
            }
            paramsBuilder.putParam(key, value);
            return this;
        }

        public EventInfo2 build() {
            // An explicitly assigned non-empty params wins over putParam values: with params set
            // to "{}" and putParam("a","1") called, the built event keeps "{}". The accumulated
            // JSON is serialized into params only when params is null or empty.
            if (TextUtils.isEmpty(params) && paramsBuilder != null) {
                params = paramsBuilder.get().toString();
            }
            // usingTime and usingDuration have no getter, so they are readable only through the
            // public fields and toString.
            return new EventInfo2(eventId, eventType, eventSource, time, duration, usingTime, usingDuration, params, deviceInfo);
        }
    }
}
