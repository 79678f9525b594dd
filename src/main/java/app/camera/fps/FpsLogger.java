/*
 * Gates FPS reporting around frame and running-state changes, and feeds sampled analysis entities
 * into an FpsMetrics. markFrameAvailable opens a 3000 ms quiet window in which logFps and
 * logInputFps skip; resetFrameWindow closes it. logFps merges the samples and reports
 * "camera_sdk_timecosuming" through AbsBaseStatistics once an output_fps entity exists.
 * onRunningChanged flushes the timing gathered so far under the saved params, resets the metrics
 * and skips the next log. Nothing logs until setMetricsEnabled(true) starts the metrics.
 */
package app.camera.fps;

import androidx.annotation.MainThread;

import app.camera.util2.CameraLog;

import camera.statistics.AbsBaseStatistics;

import com.renvozo.library.media.renderarch.arch.input.camerainput.FpsSampler;

import render.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class FpsLogger {
    public final FpsMetrics metrics;
    public final Map<String, String> tags = new HashMap<>(8);
    /**
     * Holds the params copied at the last sensor update. Their timing is reported when the sensor
     * updates again or the running state flips.
     */
    public final Map<String, String> logParams = new HashMap<>(4);
    /**
     * A null value means no frame has been marked, so both log methods skip.
     */
    public Long lastFrameTime;
    /**
     * Set false by markFrameAvailable. Only doLogFps sets it back to true, once the 3000 ms window
     * has passed.
     */
    public boolean ready = true;
    /**
     * Set on a running-state change so that exactly one later doLogFps call returns false.
     */
    public boolean skipNextLog;
    public boolean running;
    public final AbsBaseStatistics reporter;

    public FpsLogger(AbsBaseStatistics reporter, FpsMetrics metrics) {
        this.reporter = reporter;
        if (metrics == null) {
            this.metrics = new FpsMetrics();
        } else {
            this.metrics = metrics;
        }
        this.metrics.onRenderStart();

    }

    /**
     * Returns true when there is nothing to do (metrics stopped or no samples) or after merging.
     * Returns false when it skips: no frame marked yet, still inside the window, or one skip
     * pending.
     */
    public final boolean doLogFps(
            long transformId, Map<String, FpsSampler.AnalysisEntity> fpsSampler,
            Map<String, String> params, boolean sensorUpdated
    ) {
        if (!metrics.isStarted()) {
            return true;
        }
        // A null map would throw here; logFps filters null out first.
        if (fpsSampler.size() == 0) {
            return true;
        }
        if (lastFrameTime == null) {
            return false;
        }
        // Example: with a frame marked at time t, a call at t+1200 ms returns false. A call at
        // t+3100 ms passes and sets ready, so later calls skip this check.
        if (!ready) {
            long delta = TimeUtil.now() - lastFrameTime;
            if (TimeUtil.toMillis(delta) < 3000) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("FpsStatisticsLogger", "skip log fps,cuz must skip first 3000 ms after frame available");
                }
                return false;
            }
        }
        if (skipNextLog) {
            skipNextLog = false;
            return false;
        }
        ready = true;
        // The old params are reported before being replaced. This ties each timing batch to the
        // params that were in force while it was gathered.
        if (sensorUpdated) {
            reportCameraTiming(logParams);
            logParams.clear();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                logParams.put(entry.getKey(), entry.getValue());
            }
        }
        metrics.mergeEntities(transformId, fpsSampler);
        reportCameraTiming(params);
        return true;
    }

    public final void reportCameraTiming(Map<String, String> params) {
        // Nothing is reported until a merge has created output_fps, and again after resetAnalysis
        // clears it.
        if (!metrics.getLiveAnalysisEntities().containsKey("output_fps")) {
            return;
        }
        AbsBaseStatistics.reportFpsStatistics(metrics, tags, "camera_sdk_timecosuming", reporter, params);
    }

    public void markFrameAvailable() {
        ready = false;
        lastFrameTime = TimeUtil.now();
    }

    public void resetFrameWindow() {
        ready = true;
        lastFrameTime = null;
    }

    @MainThread
    public void logInputFps(long inputFps) {
        if (!metrics.isStarted()) {
            return;
        }
        if (lastFrameTime == null) {
            return;
        }
        if (!ready) {
            long delta = TimeUtil.now() - lastFrameTime;
            // This method has the same 3000 ms wait, but it never sets ready. The window therefore
            // stays open until doLogFps passes it or resetFrameWindow runs.
            if (TimeUtil.toMillis(delta) < 3000) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("FpsStatisticsLogger", "skip log input fps,cuz must skip first 3000 ms after frame available");
                }
                return;
            }
        }
        metrics.recordInputFps(inputFps);
    }

    @MainThread
    public boolean logFps(
            long transformId, Map<String, FpsSampler.AnalysisEntity> analysisEntityMap,
            Map<String, String> params, boolean sensorUpdated
    ) {
        if (analysisEntityMap == null) {
            return false;
        }
        return doLogFps(transformId, analysisEntityMap, params, sensorUpdated);
    }

    @MainThread
    public void onRunningChanged(boolean isRunning, String description) {
        if (metrics.isStarted()) {
            // Only a real change while the metrics are started flushes and resets. The running
            // field is updated in every case.
            if (this.running != isRunning) {
                skipNextLog = true;
                reportCameraTiming(logParams);
                metrics.resetAnalysis();
            }
        }
        this.running = isRunning;
    }

    public void setMetricsEnabled(boolean enabled) {
        // The value is stored as the metrics' enabled flag, so true lets the log methods proceed.
        metrics.setPaused(enabled);
    }
}
