/*
 * Keeps per-key timing state for statistics events in a concurrent map of analysis entities and
 * serves it through the EventCache interface. A StatisticsEvent starts a key with startEvent or
 * flush, reads the start time with getLongObject, ends it with getLongOrDefault or getCount, and
 * adds step durations with putAll; getLong reads the accumulated sum. reset clears only an entry's
 * start time, remove clears the whole entry but leaves it in the map, and clear empties the map.
 * The enabled and reportEnabled flags are plain switches that the events read.
 */
package app.camera.event;

import com.renvozo.library.media.renderarch.arch.input.camerainput.EventAnalysisEntity;
import com.renvozo.library.media.renderarch.arch.input.camerainput.FpsSampler.AnalysisEntity;

import app.camera.util2.CameraLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统计数据结构封装
 */
public class EventStatisticsData implements EventCache {

    /**
     * 统计开关
     */
    public boolean enabled;
    /**
     * 事件上报开关，关闭后，所有事件不会上报。但是不会影响日志
     */
    public boolean reportEnabled = true;
    /**
     * 统计数据结构，每个事件名对应起始数据
     */
    public Map<String, AnalysisEntity> analysisEntities;

    public EventStatisticsData() {
        analysisEntities = new ConcurrentHashMap<>(8);
    }

    @Override
    public void remove(String eventName) {
        AnalysisEntity analysisEntity = analysisEntities.get(eventName);
        if (analysisEntity != null) {
            analysisEntity.clearEntity();
        }
    }

    @Override
    public synchronized void putLong(String key, long value) {
        // The suffix is added before the value check, which keeps slow-event durations apart from
        // the normal entry. For example, event "open_camera" stores its value under
        // "open_camera_error_data". Values of zero or less are dropped.
        key = key + "_error_data";
        if (value <= 0) {
            return;
        }
        AnalysisEntity analysisEntity = analysisEntities.get(key);
        if (analysisEntity == null) {
            analysisEntity = new EventAnalysisEntity();
            analysisEntity.generateReportKey(key);
            analysisEntities.put(key, analysisEntity);
        }
        // The cast relies on every entry being an EventAnalysisEntity, as each entry created in
        // this class is.
        EventAnalysisEntity entity = (EventAnalysisEntity) analysisEntity;
        entity.logTimeConsuming(value);
    }

    @Override
    public long getLong(String key) {
        long totalTime = 0;
        AnalysisEntity analysisEntity = analysisEntities.get(key);
        if (analysisEntity == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("EventStatisticsData", "want to get total time:" + key + ",but do not has a start tag");
            }
        } else {
            totalTime = analysisEntity.getSumTimeConsuming();
        }
        return totalTime;
    }

    @Override
    public final void reset(String key) {
        AnalysisEntity analysisEntity = analysisEntities.get(key);
        if (analysisEntity != null) {
            EventAnalysisEntity entity = (EventAnalysisEntity) analysisEntity;
            entity.clearStartTime();
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isReportEnabled() {
        return reportEnabled;
    }

    @Override
    public boolean isReady() {
        // Because isLogAllowed returns true here, isReady is true even when reporting is off,
        // unless a subclass overrides isLogAllowed.
        return reportEnabled || isLogAllowed();
    }

    @Override
    public final void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public boolean isLogAllowed() {
        return true;
    }

    @Override
    public void flush(String eventKey) {
        // Starting with a null timestamp leaves the choice of start time to
        // EventAnalysisEntity.logStartTime.
        startEvent(eventKey, null);
    }

    @Override
    public synchronized long getLongOrDefault(String key, Long defaultValue) {
        long totalTime = 0;
        AnalysisEntity analysisEntity = analysisEntities.get(key);
        if (analysisEntity == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("EventStatisticsData", "want to log event:" + key + ",but do not has a start tag");
            }
        } else {
            EventAnalysisEntity entity = (EventAnalysisEntity) analysisEntity;
            // defaultValue is passed to logEndTime as the end time; StatisticsEvent.endEvent
            // passes its own TimeUtil.now value. A result of zero or less clears the start time,
            // so that stale start cannot be ended again.
            totalTime = entity.logEndTime(defaultValue);
            if (totalTime <= 0) {
                entity.clearStartTime();
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("EventStatisticsData", "log a event:" + key + ",time consuming:" + totalTime);
                }
            }
            // The entity is already mapped to this key, so the put keeps the same mapping. The
            // onEventLogged hook then runs for subclasses.
            analysisEntities.put(key, analysisEntity);
            onEventLogged(key);
        }
        return totalTime;
    }

    public void onEventLogged(String eventName) {

    }


    @Override
    public synchronized void clear() {
        analysisEntities.clear();
    }

    @Override
    public synchronized Map<String, AnalysisEntity> getAnalysisEntities() {
        // Returns a copy of the map so callers can iterate it while events keep writing. The
        // entity objects inside the copy are the same ones the cache holds.
        HashMap<String, AnalysisEntity> ret = new HashMap<>(8);
        ret.putAll(analysisEntities);
        return ret;
    }

    @Override
    public long getCount(String key) {
        // Despite its name, this ends the key's timing through getLongOrDefault with a null end
        // time and returns that result.
        return getLongOrDefault(key, null);
    }

    @Override
    public final Long getLongObject(String key) {
        AnalysisEntity analysisEntity = analysisEntities.get(key);
        if (analysisEntity != null) {
            return ((EventAnalysisEntity) analysisEntity).getStartTime();
        }
        return null;
    }

    @Override
    public synchronized void putAll(Map<String, Long> data) {
        for (Map.Entry<String, Long> entry : data.entrySet()) {
            String key = entry.getKey();
            Long time = entry.getValue();
            // Null and negative durations are skipped, but zero is still logged. Entities created
            // here get their report key from the map key.
            if (entry.getValue() == null || entry.getValue() < 0) {
                continue;
            }
            AnalysisEntity analysisEntity = analysisEntities.get(key);
            if (analysisEntity == null) {
                analysisEntity = new EventAnalysisEntity();
                analysisEntity.generateReportKey(key);
            }
            EventAnalysisEntity entity = (EventAnalysisEntity) analysisEntity;
            entity.logTimeConsuming(time);
            analysisEntities.put(key, analysisEntity);
        }
    }

    @Override
    public void onIdle() {

    }

    /**
     * 开始一个事件
     *
     * @param key       事件名
     * @param timestamp 开始时间戳
     */
    public synchronized void startEvent(String key, Long timestamp) {
        // An existing entity is reused, and logStartTime is called on it again.
        AnalysisEntity analysisEntity = analysisEntities.get(key);
        if (analysisEntity == null) {
            analysisEntity = new EventAnalysisEntity();
            analysisEntity.generateReportKey(key);
        }
        EventAnalysisEntity entity = (EventAnalysisEntity) analysisEntity;
        entity.logStartTime(timestamp);
        analysisEntities.put(key, analysisEntity);
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("EventStatisticsData", "log a event:" + key + " start");
        }
    }
}
