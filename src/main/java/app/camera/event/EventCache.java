package app.camera.event;

import com.renvozo.library.media.renderarch.arch.input.camerainput.FpsSampler;

import java.util.Map;

/**
 * Keyed store of long values used by events, with the event timings kept as analysis entities.
 */
public interface EventCache {
    boolean isEnabled();

    void setEnabled(boolean enable);

    boolean isReportEnabled();

    Map<String, FpsSampler.AnalysisEntity> getAnalysisEntities();

    void clear();

    void onIdle();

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
