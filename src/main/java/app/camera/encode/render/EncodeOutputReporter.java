/*
 * Collects per-recording render statistics and sends them once as a JSON metric event. These cover
 * draw costs, stuck draws, drops, the peak pending count, and the first fence and wait-client
 * errors. reset opens a cycle and sets the start time for total duration. The record and counter
 * methods update fields during recording, and report reads them all. Only the first error of each
 * kind is kept until the next reset.
 */
package app.camera.encode.render;

import app.camera.diagnostics.StatisticsHolder;
import app.camera.util2.CameraLog;
import render.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EncodeOutputReporter {
    public boolean asyncMode;
    public boolean blockingMode;
    public long recordEndTime;
    public long recordStartTime;
    public volatile boolean reported;
    public volatile int dropCount = 0;
    public volatile int maxPendingCount = 0;
    public volatile long settingMaxPendingCount = 0;
    public boolean fenceErrorReported = false;
    /**
     * Draw count at the first fence error; reset sets -1, so -1 in the report means none occurred
     * since reset.
     */
    public int fenceErrorTriggerIndex = 0;
    public String fenceErrorType;
    public String fenceErrorEglResult;
    public boolean waitClientErrorReported = false;
    public int waitClientErrorTriggerIndex = 0;
    public String waitClientErrorType;
    public String waitClientErrorEglResult;
    /**
     * Set only by reset; report measures record_total_duration from here to the moment of
     * reporting.
     */
    public long startTime;
    public volatile long totalDrawCost = 0;
    public volatile int totalDrawCount = 0;
    public volatile long totalWaitDrawCost = 0;
    public volatile long totalStuckDrawCost = 0;
    public volatile int totalStuckDrawCount = 0;

    public void setRecordMode(boolean asyncMode, boolean blocking) {
        this.asyncMode = asyncMode;
        this.blockingMode = blocking;
    }

    public void recordWaitClientError(int error, int eglCheckResult) {
        // Only the first wait-client error per cycle is kept. Its index is the number of draws
        // recorded before it, and codes are stored as hex text, so 12288 becomes "3000".
        if (!this.waitClientErrorReported) {
            this.waitClientErrorTriggerIndex = this.totalDrawCount;
            this.waitClientErrorType = Integer.toHexString(error);
            this.waitClientErrorEglResult = Integer.toHexString(eglCheckResult);
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("EncodeOutputReporter", "handleRecord wait error:" + this.waitClientErrorType + " egl error:" + this.waitClientErrorEglResult);
            }
            this.waitClientErrorReported = true;
        }
    }

    public void recordFenceError(long error, int eglCheckResult) {
        // Same first-only rule as the wait-client error, with a long error code rendered in hex.
        if (!this.fenceErrorReported) {
            this.fenceErrorTriggerIndex = this.totalDrawCount;
            this.fenceErrorType = Long.toHexString(error);
            this.fenceErrorEglResult = Integer.toHexString(eglCheckResult);
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("EncodeOutputReporter", "reportUseFenceError:" + this.fenceErrorType + " egl error:" + this.fenceErrorEglResult);
            }
            this.fenceErrorReported = true;
        }
    }

    public String getRecordMode() {
        // Async with blocking gives "1", async without blocking "2", and any non-async mode "0";
        // blocking alone is ignored.
        if (this.asyncMode) {
            if (this.blockingMode) {
                return "1";
            }
            return "2";
        }
        return "0";
    }

    public void report() {
        // One report per cycle; reset clears the flag.
        if (this.reported) {
            return;
        }
        this.reported = true;
        // Measured from reset, not from markRecordStart, so it includes time before recording
        // began.
        long recordTotalDuration = TimeUtil.convertDuration(TimeUtil.now() - this.startTime);
        try {
            JSONObject root = new JSONObject();
            root.put("category", "metric");
            root.put("name", "camera_sdk_record");
            JSONObject label = new JSONObject();
            label.put("record_mode", getRecordMode());
            // Pending counts go out as string labels, not numeric metrics.
            label.put("setting_max_pending_count", Long.toString(this.settingMaxPendingCount));
            label.put("real_max_pending_count", Long.toString(this.maxPendingCount));
            label.put("fence_error_type", this.fenceErrorType);
            label.put("fence_error_egl_check_result", this.fenceErrorEglResult);
            label.put("wait_client_error_type", this.waitClientErrorType);
            label.put("wait_client_error_egl_check_result", this.waitClientErrorEglResult);
            root.put("label", label);
            JSONObject metric = new JSONObject();
            metric.put("fence_error_trigger_index", this.fenceErrorTriggerIndex);
            metric.put("wait_client_error_trigger_index", this.waitClientErrorTriggerIndex);
            metric.put("drop_count", this.dropCount);
            metric.put("record_total_duration", recordTotalDuration);
            metric.put("record_real_duration", TimeUtil.convertDuration(this.recordEndTime - this.recordStartTime));
            metric.put("fence_error", this.fenceErrorReported ? 1 : 0);
            metric.put("wait_client_error", this.waitClientErrorReported ? 1 : 0);
            // Averages use integer division and fall back to 0 with no draws: a cost of 750 over 3
            // draws gives 250. The stuck average divides only by stuck draws.
            metric.put("avg_draw_cost", this.totalDrawCount == 0 ? 0L : this.totalDrawCost / this.totalDrawCount);
            metric.put("avg_wait_draw_cost", this.totalDrawCount == 0 ? 0L : this.totalWaitDrawCost / this.totalDrawCount);
            metric.put("avg_stuck_draw_cost", this.totalStuckDrawCount == 0 ? 0L : this.totalStuckDrawCost / this.totalStuckDrawCount);
            metric.put("total_draw_count", this.totalDrawCount);
            metric.put("total_stuck_draw_count", this.totalStuckDrawCount);
            root.put("metric", metric);
            JSONObject baggage = new JSONObject();
            root.put("baggage", baggage);
            StatisticsHolder.getReporter().getEventReporter().reportJsonEvent("camera_sdk_operate", root, "camera_sdk_record");
        } catch (JSONException e) {
            if (CameraLog.isEnabled()) {
                CameraLog.logException("EncodeOutputReporter", e);
            }
        }
    }

    public void reset() {
        this.reported = false;
        this.startTime = TimeUtil.now();
        this.dropCount = 0;
        this.maxPendingCount = 0;
        this.settingMaxPendingCount = 0L;
        this.recordStartTime = 0L;
        this.recordEndTime = 0L;
        this.fenceErrorReported = false;
        // Error labels return to "none" and trigger indexes to -1, marking that no error was seen
        // this cycle.
        this.fenceErrorType = "none";
        this.fenceErrorEglResult = "none";
        this.fenceErrorTriggerIndex = -1;
        this.waitClientErrorReported = false;
        this.waitClientErrorTriggerIndex = -1;
        this.waitClientErrorType = "none";
        this.waitClientErrorEglResult = "none";
        // Mode flags are cleared, so setRecordMode must follow reset for the report to show an
        // async mode.
        this.asyncMode = false;
        this.blockingMode = false;
        this.totalDrawCost = 0L;
        this.totalDrawCount = 0;
        this.totalStuckDrawCost = 0L;
        this.totalStuckDrawCount = 0;
        this.totalWaitDrawCost = 0L;
    }

    public void markRecordStart() {
        this.recordStartTime = TimeUtil.now();
    }

    public void markRecordEnd() {
        this.recordEndTime = TimeUtil.now();
    }

    public void setSettingMaxPendingCount(long settingMaxPendingCount) {
        this.settingMaxPendingCount = settingMaxPendingCount;
    }

    /**
     * Keeps the peak: a call with 3 after 5 leaves 5.
     */
    public void updateMaxPendingCount(int pendingCount) {
        if (pendingCount > this.maxPendingCount) {
            this.maxPendingCount = pendingCount;
        }
    }

    public void onDrop() {
        this.dropCount++;
    }

    /**
     * Every draw adds to the totals; a stuck draw is also counted, summed separately and logged
     * verbosely.
     */
    public void recordDraw(long cost, long waitCost) {
        this.totalDrawCount++;
        this.totalDrawCost += cost;
        this.totalWaitDrawCost += waitCost;
        if (isStuckDraw(cost)) {
            this.totalStuckDrawCount++;
            this.totalStuckDrawCost += cost;
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("EncodeOutputReporter", "async record cost time:" + cost + " wait time:" + waitCost);
            }
        }
    }

    public final boolean isStuckDraw(long elapse) {
        // Strictly greater: a cost of 200 is normal and 201 is stuck, in whatever unit the caller
        // passes.
        return elapse > 200;
    }
}
