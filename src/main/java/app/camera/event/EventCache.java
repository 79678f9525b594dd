package app.camera.event;

import camera.statistics.FpsStatsSource;

import java.util.Map;

/**
 * Keyed store of long values used by events, which also serves as an FpsStatsSource.
 */
public interface EventCache extends FpsStatsSource {
    void remove(String eventId);

    void putLong(String name, long value);

    long getLong(String eventName);

    void reset(String eventId);

    boolean isReady();

    void flush(String eventId);

    long getLongOrDefault(String key, Long defaultValue);

    long getCount(String key);

    Long getLongObject(String key);

    void putAll(Map<String, Long> eventDataMap);

}
