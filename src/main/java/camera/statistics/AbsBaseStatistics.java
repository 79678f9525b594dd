/*
 * Collects the shared plumbing for camera statistics. Its number formatting truncates rather than
 * rounds. Two static collectors turn per-key timing samples into a flat string-to-string map,
 * which goes to a subclass's reportEventMap. attachSessionId writes a session id into the
 * "baggage" object of an outgoing JSON payload. The static report methods are synchronized on the
 * class, so concurrent callers run one at a time. Each collector clears the caller-supplied map
 * before refilling it, so anything the caller had in that map is lost.
 */
package camera.statistics;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.RestrictTo;

import app.camera.event.EventCache;
import app.camera.fps.FpsMetrics;
import app.camera.util2.CameraLog;

import com.renvozo.library.media.camera.statistics.event.ApmEventReporter;
import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;
import com.renvozo.library.media.renderarch.arch.input.camerainput.FpsSampler;

import analytics.model.activity.EventRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsBaseStatistics {
    public int statisticsType;

    /**
     * Truncates instead of rounding: 12.37f gives "12.3", not "12.4".
     */
    public static String formatOneDecimal(float value) {
        return formatDecimal(value, 1);
    }

    /**
     * Creates one EventParam per entry, in the map's iteration order. An empty map yields an empty
     * array, and a null map throws NullPointerException at entrySet().
     */
    public static EventRecord.EventParam[] toEntryArray(Map<String, String> map) {
        List<EventRecord.EventParam> list = new ArrayList<>();

        for (Map.Entry<String, String> param : map.entrySet()) {
            list.add(new EventRecord.EventParam(param.getKey(), param.getValue()));
        }
        return list.toArray(new EventRecord.EventParam[map.size()]);
    }

    /**
     * Works on the text that String.valueOf(float) produces, so the cut is made on the printed
     * digits, not on the numeric value.
     */
    public static String formatDecimal(float value, int decimalCount) {
        return truncateDecimal(String.valueOf(value), decimalCount);
    }

    /**
     * When there is a dot, the string must have at least decimalCount digits after it, or
     * substring throws StringIndexOutOfBoundsException. For example, "3.5" with decimalCount 2
     * asks for index 4 of a 3-character string.
     */
    public static String truncateDecimal(String valueStr, int decimalCount) {
        int dot = valueStr.indexOf(".");
        if (dot < 0) {
            if (decimalCount == 0) {
                return "" + valueStr;
            } else {
                // Only one "0" is appended whatever decimalCount is, so "42" with decimalCount 2
                // becomes "42.0".
                return valueStr + ".0";
            }
        } else {
            if (decimalCount > 0) {
                // The end index keeps the dot plus decimalCount digits. For "3.14159" with
                // decimalCount 2, dot is 1 and endIndex is 4, giving "3.14".
                int endIndex = dot + decimalCount + 1;
                return valueStr.substring(0, endIndex);
            } else {
                return valueStr.substring(0, dot);
            }
        }
    }

    /**
     * Only forwards to attachSessionId on the given reporter, so reporter must be non-null.
     */
    public synchronized static void reportEvent(String tag, JSONObject json, AbsBaseStatistics reporter, String sceneName) {
        reporter.attachSessionId(tag, json, sceneName);
    }

    /**
     * Does nothing while the source is disabled. Otherwise it refills map with one entry per key
     * whose sum and count are both positive, holding that key's average as a one-decimal string.
     * It also adds the maximum under the entity's report-max key for total-stage keys, and the
     * count under its report-count key for detection keys. The map is reported when abs is set,
     * and the source's samples are reset either way.
     */
    @MainThread
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public synchronized static void reportFpsStatistics(FpsStatsSource fpsStats, Map<String, String> map, String sceneName, AbsBaseStatistics abs, Map<String, String> extendMap) {
        if (fpsStats.isEnabled()) {
            // Only FpsMetrics sources get this extra step, and it runs before the entities are
            // read.
            if (fpsStats instanceof FpsMetrics) {
                ((FpsMetrics) fpsStats).computeFrameIntervalStdDev();
            }
            Map<String, FpsSampler.AnalysisEntity> analysisEntities = fpsStats.getAnalysisEntities();
            map.clear();
            Set<Map.Entry<String, FpsSampler.AnalysisEntity>> entries = analysisEntities.entrySet();
            for (Map.Entry<String, FpsSampler.AnalysisEntity> entry : entries) {
                FpsSampler.AnalysisEntity entity = entry.getValue();
                // Skipping entries whose sum or count is zero keeps empty stages out of the report
                // and also avoids dividing by zero.
                if (entity.getSumTimeConsuming() > 0 && entity.getCount() > 0) {
                    if (TimeConsumingCollector.totalStageKeys.contains(entry.getKey())) {
                        map.put(entity.getReportMaxKey(), entity.getMaxTimeConsuming() + "");
                    }
                    if (TimeConsumingCollector.detectionKeys.contains(entry.getKey())) {
                        map.put(entity.getReportCountKey(), entity.getCount() + "");
                    }
                    // For example, a sum of 250 over a count of 3 gives 83.333336f, which is
                    // reported as "83.3".
                    map.put(entry.getKey(),
                            formatOneDecimal((float) entity.getSumTimeConsuming() / (float) entity.getCount()));
                }
            }
            // Extension entries are written last, so they replace any computed value under the
            // same key.
            if (extendMap != null) {
                for (Map.Entry<String, String> extendEntry : extendMap.entrySet()) {
                    map.put(extendEntry.getKey(), extendEntry.getValue());
                }
            }
            if (CameraLog.isEnabled()) {
                StringBuilder builder = new StringBuilder();
                builder.append(",map{").append("\n");
                // The log builds its average straight from the getters rather than through
                // formatOneDecimal, so it can differ in form from the reported string.
                for (Map.Entry<String, FpsSampler.AnalysisEntity> entry : entries) {
                    if (entry.getValue().getSumTimeConsuming() > 0 && entry.getValue().getCount() > 0) {
                        builder.append(entry.getKey())
                                .append(":")
                                .append("count:")
                                .append(entry.getValue().getCount())
                                .append(",")
                                .append("aveTime:")
                                .append(entry.getValue().getSumTimeConsuming() / entry.getValue().getCount())
                                .append("\n");
                    }
                }
                builder.append("}");
                CameraLog.logVerbose("AbsBaseStatistics", "report event key:" + sceneName + "," + builder.toString());
            }
            if (abs != null) {
                abs.reportEventMap(sceneName, map);
            }
            // The reset runs even when abs is null, so samples gathered in that case are dropped
            // without being reported.
            fpsStats.resetAnalysis();
        }
    }

    /**
     * The event cache's counterpart of reportFpsStatistics: refills map with the average time of
     * each event the cache holds (and its count for the camera event names), reports it under
     * sceneName when abs is set, then clears the cache. Does nothing while the cache is disabled.
     */
    @MainThread
    public synchronized static void collectEventParams(EventCache cache, Map<String, String> map, String sceneName, AbsBaseStatistics abs, Map<String, String> extendMap) {
        if (!cache.isEnabled()) {
            return;
        }
        map.clear();
        for (Map.Entry<String, FpsSampler.AnalysisEntity> entry : cache.getAnalysisEntities().entrySet()) {
            FpsSampler.AnalysisEntity entity = entry.getValue();
            // Entries with a zero sum or count are skipped, which also avoids a division by zero.
            if (entity.getSumTimeConsuming() > 0 && entity.getCount() > 0) {
                if (TimeConsumingCollector.detectionKeys.contains(entry.getKey())) {
                    map.put(entity.getReportCountKey(), entity.getCount() + "");
                }
                map.put(entry.getKey(),
                        formatOneDecimal((float) entity.getSumTimeConsuming() / (float) entity.getCount()));
            }
        }
        if (extendMap != null) {
            // putAll runs after the computed entries, so extension values win on key clashes.
            map.putAll(extendMap);
        }
        if (abs != null) {
            abs.reportEventMap(sceneName, map);
        }
        cache.clear();
    }

    /**
     * Maps six fixed event names to Chinese display labels. Any other name, including null, gives
     * null because equals is called on the constant.
     */
    public static String getEventLabel(String eventName) {
        if ("open_camera".equals(eventName)) {
            return "开启相机";
        } else if ("quit_camera".equals(eventName)) {
            return "退出相机";
        } else if ("switch_camera".equals(eventName)) {
            return "切换前后置";
        } else if ("switch_ratio".equals(eventName)) {
            return "切换比例";
        } else if ("take_picture_event".equals(eventName)) {
            return "系统拍照";
        } else if("capture_event".equals(eventName)){
            return "截屏";
        }
        return null;
    }

    public abstract void reportCameraEvent(String name, String content, String sceneName);

    /**
     * Receives the map built by the static collectors. That same instance is cleared by the
     * collector's next call, so an implementation that keeps it sees it change.
     */
    public abstract void reportEventMap(String sceneName, Map<String, String> map);

    /**
     * Leaves json untouched when ApmEventReporter.getSceneName() is empty. Otherwise it puts that
     * value as "session_id" inside json's "baggage" object, reusing an existing object or creating
     * one. The edit is made in place on json, and tag and sceneName do not affect the result.
     */
    public void attachSessionId(String tag, JSONObject json, String sceneName) {
        //sessionid 合法性校验
        if (TextUtils.isEmpty(ApmEventReporter.getSceneName())) {
            return;
        }
        try {
            JSONObject baggageJson = null;
            // isNull is true both for a missing key and for a JSON null, so either case gets a
            // fresh object.
            if (json.isNull("baggage")) {
                baggageJson = new JSONObject();
            } else {
                baggageJson = json.getJSONObject("baggage");
            }
            if (!TextUtils.isEmpty(ApmEventReporter.getSceneName())) {
                baggageJson.put("session_id", ApmEventReporter.getSceneName());
            }

            // Putting the object back is what attaches a newly created baggage; for an existing
            // one it rewrites the same reference.
            json.put("baggage", baggageJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setStatisticsType(int statisticsType) {
        this.statisticsType = statisticsType;
    }
}
