/*
 * Gathers one recording's counts, timings and outcome and sends them as one JSON metric event
 * through the shared statistics reporter. Callers mark start and end and count preview, recorded
 * and dropped frames. They then call setRecordResult, which sends the cycle's single report, and
 * reset starts the next cycle. Frame sizes and the stop-error step list are static, so every
 * instance shares them.
 */
package app.camera.encode;

import android.text.TextUtils;

import app.camera.util2.CameraLog;
import render.util.TimeUtil;
import app.camera.diagnostics.StatisticsHolder;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMonitorReporter {
    /**
     * Static: setPreviewSize on any instance changes the size every instance reports, and reset
     * leaves it untouched.
     */
    public static int previewHeight;
    public static int previewWidth;
    public long recordEndTime;
    public long recordStartTime;
    public static int recordWidth = 0;
    public static int recordHeight = 0;
    public static String mp4Format = "mp4";
    public static String hevcMime = "hevc";
    /**
     * Lets only the first report after a reset go out; later setRecordResult calls still update
     * fields but send nothing.
     */
    public volatile boolean reported = false;
    public volatile boolean preLoadCodec = false;
    public volatile int dropFrameCount = 0;
    /**
     * -1 until setRecordResult sets 1 for success or 0 for failure.
     */
    public volatile int recordResult = -1;
    public volatile String recordResultStr = null;
    public volatile String errorType = null;
    public volatile int recordFrameCount = 0;
    public volatile int previewFrameCount = 0;
    public volatile int bitrate = 0;
    public volatile String camType = null;
    public volatile String videoType = null;
    public volatile String encoderMsg = null;
    /**
     * Shared step list that sendReport copies into the event and then empties, so each report
     * carries the steps added since the previous report from any instance.
     */
    public static List<String> stopErrorSteps = Collections.synchronizedList(new LinkedList<>());

    public final void report() {
        if (this.reported) {
            return;
        }
        this.reported = true;
        sendReport();
    }

    public final void sendReport() {
        try {
            JSONObject root = new JSONObject();
            root.put("category", "metric");
            root.put("name", "camera_sdk_video_record");
            JSONObject label = new JSONObject();
            label.put("cam_type", this.camType);
            label.put("video_type", this.videoType);
            label.put("pre_load_codec", this.preLoadCodec);
            label.put("record_result_str", this.recordResultStr);
            // error_type is added only when non-empty.
            if (!TextUtils.isEmpty(this.errorType)) {
                label.put("error_type", this.errorType);
            }
            root.put("label", label);
            JSONObject metric = new JSONObject();
            metric.put("record_result", this.recordResult);
            // End minus start as stored; after reset both are 0, so a cycle with neither mark
            // reports the conversion of 0.
            metric.put("record_duration", TimeUtil.convertDuration(this.recordEndTime - this.recordStartTime));
            metric.put("preview_frame_count", this.previewFrameCount);
            metric.put("record_frame_count", this.recordFrameCount);
            metric.put("record_drop_frame_count", this.dropFrameCount);
            metric.put("record_video_height", recordHeight);
            metric.put("record_video_width", recordWidth);
            metric.put("preview_video_height", previewHeight);
            metric.put("preview_video_width", previewWidth);
            root.put("metric", metric);
            JSONObject baggage = new JSONObject();
            baggage.put("bitrate", this.bitrate);
            baggage.put("encoder_msg", this.encoderMsg);
            List<String> steps = stopErrorSteps;
            // Serializing and clearing under the list's own lock keeps a step added by another
            // thread from being cleared unreported.
            synchronized (steps) {
                baggage.put("stop_error_step", steps.toString());
                steps.clear();
            }
            root.put("baggage", baggage);
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("VideoMonitorReporter", "video report = " + root);
            }
            StatisticsHolder.getReporter().getEventReporter().reportJsonEvent("camera_sdk_operate", root, "camera_sdk_video_record");
        } catch (JSONException e) {
            if (CameraLog.isEnabled()) {
                CameraLog.logException("VideoMonitorReporter", e);
            }
        }
    }

    /**
     * Clears per-cycle counters and results; camType, videoType, bitrate, encoderMsg, preLoadCodec
     * and the static fields keep their values.
     */
    public void reset() {
        this.reported = false;
        this.dropFrameCount = 0;
        this.recordResult = -1;
        this.recordResultStr = null;
        this.errorType = null;
        this.recordStartTime = 0L;
        this.recordEndTime = 0L;
        this.recordFrameCount = 0;
        this.previewFrameCount = 0;
    }

    public void setCamType(String camType) {
        this.camType = camType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setPreviewSize(int previewWidth2, int previewHeight2) {
        previewWidth = previewWidth2;
        previewHeight = previewHeight2;
    }

    public void markRecordStart() {
        this.recordStartTime = TimeUtil.now();
    }

    public void markRecordEnd() {
        this.recordEndTime = TimeUtil.now();
    }

    public void onRecordFrame() {
        this.recordFrameCount++;
    }

    public void onDropFrame() {
        this.dropFrameCount++;
    }

    public void onPreviewFrame() {
        this.previewFrameCount++;
    }

    public void setRecordResult(boolean success, String errorType, String encoderMsg) {
        String message;
        // A null or empty encoder message is stored as an empty string.
        if (TextUtils.isEmpty(encoderMsg)) {
            message = "";
        } else {
            message = encoderMsg;
        }
        this.encoderMsg = message;
        this.recordResult = success ? 1 : 0;
        this.recordResultStr = success ? "success" : "failure";
        this.errorType = errorType;
        // Reports at once, so the frame counts and markRecordEnd must be in place before this
        // call.
        report();
    }
}
