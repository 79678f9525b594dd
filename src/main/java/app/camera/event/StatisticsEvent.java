/*
 * Times one named statistics event against an EventCache and reports it as a JSON metric through
 * the callback. The cache holds the event's start time under eventName. recordStep measures
 * numbered sub-steps, each from the previous step's end, into subEventTimes and stepTimestamps,
 * while stepIndex enforces their order. Subclasses call endEvent from isEnabled; it checks the
 * switches and order, measures the total, records a closing step and hands off to reportEvent,
 * which builds the JSON, calls fillExtraData for subclass fields and clears all state. An order
 * error or a missing start time clears the event instead of reporting it.
 */
package app.camera.event;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.camera.diagnostics.api.BaseStatisticsReporter;
import app.camera.diagnostics.api.StatisticsFacade;
import app.camera.util2.CameraLog;

import camera.statistics.AbsBaseStatistics;

import render.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计事件封装
 * 每个事件均包括子事件和自身的内容
 * 每个子事件会按照提前设定的序号按照顺序执行
 * 如果子事件的执行序号不符合预期，则该数据将被废弃，不会计算统计结果
 * 每个事件也会被设定序号
 */
public class StatisticsEvent implements BaseStatisticsReporter {

    public JSONObject extData;
    public EventCallback callback;
    public String eventName;//事件名
    public String eventKey;
    public String traceId;
    public final EventCache cache;
    public JSONObject template;
    /**
     * Name and end timestamp of each recorded step, in order. The entry at index n-2 supplies the
     * start time of step n.
     */
    public final List<Pair<String, Long>> stepTimestamps;
    /**
     * Step number that endEvent checks when it is called with 0; resetState sets it back to 0.
     */
    public int sequence;
    /**
     * Maps each step name to its duration in milliseconds; the durations are summed into
     * sub_event_total_time.
     */
    public final Map<String, Long> subEventTimes;
    /**
     * Extra cache keys started through markEvent. Their accumulated sums are added to the metric,
     * and the keys are reset along with the event.
     */
    public List<String> pendingKeys;
    /**
     * When true, endEvent still measures and merges timings but returns false without reporting or
     * clearing.
     */
    public boolean skipLogging;
    /**
     * When true, an event lasting 10000 ms or more is stored as an error duration instead of being
     * reported.
     */
    public boolean reportSlowEvent = false;
    public boolean enabled = true;
    /**
     * -1 means no step has been taken yet; after strict step n it equals n.
     */
    public int stepIndex = -1;
    /**
     * When false, reportEvent drops the data and only notifies onEventSkipped.
     */
    public boolean reportable = true;

    public StatisticsEvent(String eventName, EventCache eventCache, EventCallback callback) {
        this.eventName = eventName;
        this.callback = callback;
        this.cache = eventCache;
        this.stepTimestamps = new ArrayList<>();
        this.subEventTimes = new HashMap<>(4);
        this.pendingKeys = new ArrayList<>();
        // For example, "camera_sdk_op-capture_event" for the capture event.
        this.eventKey = "camera_sdk_op-" + this.eventName;
        try {
            template = new JSONObject("{\"category\":\"metric\",\"name\": \"camera_sdk_op\",\"actions\":[]}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized long getTimestamp(String key) {
        // With EventStatisticsData as the cache, getCount ends the key's timing, so this read
        // changes state.
        return cache.getCount(key);
    }

    @Override
    public long getTimestampFor(@NonNull String key, int step) {
        return recordStep(key, step, true, null, null);
    }

    @Override
    public synchronized void markEvent(String key) {
        // Each key is listed only once, but flush restarts its timing on every call.
        if (!pendingKeys.contains(key)) {
            pendingKeys.add(key);
        }
        cache.flush(key);
    }

    /**
     * 结束事件并上报:预留给各个子类自行实现
     *
     * @return 事件是否被成功记录
     */
    @Override
    public boolean isEnabled() {
        // Subclasses override this to end the event; the base version throws a
        // NullPointerException.
        throw null;
    }

    public final void resetState() {
        stepIndex = -1;
        sequence = 0;
    }


    /**
     * 上传该事件
     *
     * @param primaryValue 事件需要支持上报一个数值
     * @param label        label参数
     * @param metrics      metrics参数
     * @param bags         bags参数
     * @return 是否上传成功
     */
    public final boolean reportEvent(long primaryValue
            , Map<String, String> label
            , Map<String, Long> metrics
            , Map<String, String> bags) {
        if (!reportable) {
            //重置
            clearEvent();
            if (cache.isReportEnabled() && callback != null) {
                callback.onEventSkipped();
            }
            return true;
        }
        // A non-positive total is not sent, and the event state is left as it was.
        if (primaryValue <= 0) {
            return false;
        }
        try {
            // The template is copied through its string form, so each report starts from an empty
            // actions array.
            JSONObject data = new JSONObject(template.toString());
            JSONObject action = new JSONObject();
            JSONObject labelJson = new JSONObject();
            JSONObject bagJson = new JSONObject();
            labelJson.put("function", eventName);
            JSONObject metric = new JSONObject();
            long subTime = 0;
            if (subEventTimes.size() > 0) {
                Iterator<Map.Entry<String, Long>> it = subEventTimes.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Long> entry = it.next();
                    String key = entry.getKey();
                    Long time = entry.getValue();
                    if (time == null || time < 0) {
                        continue;
                    }
                    metric.put(key, time);
                    subTime += time;
                }
            }

            if (pendingKeys.size() > 0) {
                for (int i = 0; i < pendingKeys.size(); i++) {
                    // Pending-key sums go into the metric but, unlike step durations, not into
                    // sub_event_total_time.
                    long time = cache.getLong(pendingKeys.get(i));
                    if (time > 0) {
                        metric.put(pendingKeys.get(i), time);
                    }
                }
            }

            if (metrics != null && metrics.size() > 0) {
                for (Map.Entry<String, Long> entry : metrics.entrySet()) {
                    String key = entry.getKey();
                    Long time = entry.getValue();
                    if (time == null || time < 0) {
                        continue;
                    }
                    // Durations in metrics count toward both totals. For example, primaryValue
                    // 100, steps a=30 and b=20, and metrics m=10 give total_time 110 and
                    // sub_event_total_time 60.
                    primaryValue += time;
                    subTime += time;
                    metric.put(key, time);
                }
            }

            metric.put("sub_event_total_time", subTime);
            metric.put("total_time", primaryValue);
            if (label != null && label.size() > 0) {
                for (Map.Entry<String, String> entry : label.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    labelJson.put(key, value);
                }
            }

            if (bags != null && bags.size() > 0) {
                for (Map.Entry<String, String> entry : bags.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    bagJson.put(key, value);
                }
            }
            // The metric object goes in the second position and the baggage object in the third.
            // So subclasses that write to bagJson are writing metrics. Returning false drops the
            // whole report.
            boolean result = fillExtraData(labelJson, metric, bagJson);
            if (!result) {
                clearEvent();
                return false;
            }
            action.put("label", labelJson);
            action.put("metric", metric);
            //写入到 baggage
            data.put("baggage", bagJson);
            data.getJSONArray("actions").put(action);
            if (cache.isReportEnabled() && callback != null) {
                callback.onEventReport(data, eventKey);
                // extData is dropped only after a report is delivered; clearEvent below does not
                // touch it.
                extData = null;
            }
            // State is cleared after every report that was built, whether or not the callback was
            // called.
            clearEvent();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void clearPendingKeys() {
        if (pendingKeys.size() > 0) {
            for (int i = 0; i < pendingKeys.size(); i++) {
                cache.reset(pendingKeys.get(i));
                cache.remove(pendingKeys.get(i));
            }
            pendingKeys.clear();
        }
    }

    public final void clearTimings() {
        stepTimestamps.clear();
        subEventTimes.clear();
    }

    public synchronized boolean advanceStep(int step) {
        return checkStep(step, true);
    }

    public synchronized boolean checkStep(int step, boolean setNewIndex) {
        // A fresh event accepts step 0 without moving the index. Otherwise only stepIndex + 1
        // passes; for example, stepIndex 2 accepts 3. Any other step clears the event.
        if (stepIndex < 0 && step == 0) {
            return true;
        }

        int nextIndex = stepIndex + 1;
        boolean result = nextIndex == step;
        if (result) {
            if (setNewIndex) {
                stepIndex = nextIndex;
            }
            return true;
        } else {
            clearEvent();
            return false;
        }
    }

    /**
     * 清除该事件
     */
    public synchronized void clearEvent() {
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn("StatisticsEvent", "[StatisticsLog]event:" + eventName + " clear a start log");
        }
        // The cache entry holding the start time is cleared first, then the step state and the
        // pending keys, so a later endEvent finds no start time and fails.
        cache.reset(eventName);
        cache.remove(eventName);
        resetState();
        clearTimings();
        clearPendingKeys();
    }

    /**
     * 事件结束
     *
     * @param result    事件序号，如果该值为 0 则使用当前记录的序号
     * @param stepLabel 如果存在额外的自定义步骤，填入此参数
     * @return 事件是否被成功记录
     */
    public synchronized boolean endEvent(int result, String stepLabel) {
        if (!enabled) {
            return false;
        }
        if (!cache.isEnabled() || !cache.isReady()) {
            return false;
        }
        // setNewIndex is false, so ending only checks the order and never moves stepIndex.
        if (!checkStep(result == 0 ? sequence : result, false)) {
            return false;
        }
        Long startTime = cache.getLongObject(eventName);
        if (startTime == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("StatisticsEvent", "[StatisticsLog]do not have a start time,event name:" + eventName);
            }
            clearEvent();
            return false;
        }

        long endTime = TimeUtil.now();
        // Elapsed time from the cache's start time to now, in milliseconds. It is used only for
        // logging and the slow check; the reported total comes from the cache.
        long individualConsuming = TimeUtil.toMillis(endTime - startTime);
        if (reportSlowEvent && individualConsuming >= 10000) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("StatisticsEvent", "[StatisticsLog]eventStatistics,log a error time consuming:" + individualConsuming + ",event name:" + eventName);
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("StatisticsEvent", "[StatisticTest]事件打点结束，超过最大时间:" + AbsBaseStatistics.getEventLabel(eventName) + ",耗时:" + individualConsuming);
            }

            // The slow duration is saved under the error key by putLong, and the event is cleared.
            // True is returned even though no report is sent.
            cache.reset(eventName);
            cache.remove(eventName);
            cache.putLong(eventName, individualConsuming);
            clearEvent();
            return true;
        }
        // Ends the cache timing with endTime as the end; the result is the value reported as
        // total_time.
        long totalTime = cache.getLongOrDefault(eventName, endTime);

        if (subEventTimes.size() > 0) {
            // The closing step runs from the last recorded step to endTime and is numbered size +
            // 1. With two steps recorded, it is step 3 and needs stepIndex 2.
            recordStep(TextUtils.isEmpty(stepLabel) ? eventName + "_last" : stepLabel, subEventTimes.size() + 1, true, null, endTime);
        }

        // Merges the step durations into cache entries named after each step.
        cache.putAll(subEventTimes);

        if (CameraLog.isEnabled()) {
            CameraLog.logWarn("StatisticsEvent", "[StatisticsLog]eventStatistics,event:" + eventName + " end time consuming:" + individualConsuming);
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("StatisticsEvent", "[StatisticTest]事件打点结束:" + AbsBaseStatistics.getEventLabel(eventName) + ",耗时:" + individualConsuming);
        }

        if (skipLogging) {
            return false;
        }
        return reportEvent(totalTime, null, null, null);
    }

    public String getEventName() {
        return eventName;
    }

    public EventCache getEventData() {
        return cache;
    }

    public interface EventCallback extends StatisticsFacade {
        void onEventReport(JSONObject json, String key);

        void onEventSkipped();
    }

    public void setTraceId(String traceId) {
        // Null or empty IDs are ignored, so the last non-empty ID is kept.
        if (!TextUtils.isEmpty(traceId)) {
            this.traceId = traceId;
        }
    }

    public boolean fillExtraData(JSONObject labelJson, JSONObject bagJson, JSONObject bags) throws JSONException {
        // When called from reportEvent, bags is the baggage object.
        if (extData != null || !TextUtils.isEmpty(traceId)) {
            if (extData != null) {
                bags.put("extData", extData);
            }
            if (!TextUtils.isEmpty(traceId)) {
                bags.put("trace_id", traceId);
            }
        }
        return true;
    }


    public long recordStepWithTraceId(@NonNull String eventName, int eventIndex, String traceId) {
        return recordStep(eventName, eventIndex, true, traceId, null);
    }

    public long recordStepAt(@NonNull String eventName, int eventIndex, String traceId, Long timeStamp) {
        return recordStep(eventName, eventIndex, true, traceId, timeStamp);
    }

    public synchronized long recordStep(@NonNull String eventName, int eventIndex, boolean strict, String traceId, Long timeStamp) {
        // Step indices start at 1. In strict mode, step n requires advanceStep(n) to pass.
        if (eventIndex <= 0) {
            return -1;
        }
        // In strict mode, the first step sets stepIndex to 0 so that advanceStep(1) passes and
        // sets it to 1. Step 2 then needs stepIndex 1, and so on.
        if (strict && stepIndex < 0 && eventIndex == 1) {
            stepIndex = 0;
        }
        if (strict && !advanceStep(eventIndex)) {
            return -1;
        }
        setTraceId(traceId);
        Long startTime;
        if (eventIndex == 1) {
            startTime = cache.getLongObject(this.eventName);
        } else {
            // Both modes need exactly eventIndex - 1 earlier steps; a gap or a repeat clears the
            // event.
            if (stepTimestamps.size() != eventIndex - 1) {
                this.clearEvent();
                return -1;
            }
            startTime = stepTimestamps.get(eventIndex - 2).second;
        }

        if (startTime == null) {
            return -1;
        }
        long endTime;
        // A given positive timeStamp is subtracted from stored TimeUtil.now values, so it has to
        // be in the same units.
        if (timeStamp != null && timeStamp > 0) {
            endTime = timeStamp;
        } else {
            endTime = TimeUtil.now();
        }
        long difTime = endTime - startTime;
        long individualConsuming = TimeUtil.toMillis(difTime);
        // Reusing a step name overwrites its duration, while stepTimestamps still gains another
        // entry.
        subEventTimes.put(eventName, individualConsuming);
        stepTimestamps.add(new Pair<>(eventName, endTime));
        return individualConsuming;
    }
}
