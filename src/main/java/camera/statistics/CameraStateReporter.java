/*
 * Tracks the current preview configuration and counts rendered frames to build a "camera_sdk_fps"
 * metric JSON. It also builds "camera_sdk_open_camera" success and failure metrics, and every
 * payload goes through eventReporter.attachSessionId. onFrame runs per frame under lock. While
 * preview type and material stay the same, it refreshes sizes and counts frames once the sampling
 * window is due. When either one changes, it first emits the metric for the old configuration,
 * then stores the new one and restarts counting. finishSession emits the metric and resets,
 * checkStuck sets a stall flag, and pauseReporting and resumeReporting gate frame handling. Only
 * onFrame and finishSession take lock.
 */
package camera.statistics;

import android.text.TextUtils;

import app.camera.util2.CameraLog;

import camera.params.AspectRatioOption;
import camera.params.CameraSize;
import camera.params.ParameterSelection;

import render.util.TimeUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraStateReporter {
    /**
     * Held by onFrame and finishSession, so a metric is never built from a half-updated
     * configuration by those two paths.
     */
    public Object lock = new Object();

    public volatile String previewType;
    public volatile String camType;
    public int pictureWidth;
    public int pictureHeight;
    public int originalVideoWidth;
    public int originalVideoHeight;
    public long previewVideoWidth;
    public long previewVideoHeight;
    /**
     * A value of -1 means no scale has been recorded yet, and reset restores it.
     */
    public float previewScale = -1;
    /**
     * Milliseconds from the first counted frame to the latest counted frame.
     */
    public volatile long previewTime;
    /**
     * A nanoTime stamp taken on the first accepted frame after a reset or configuration change. A
     * value of 0 means none yet, and isFpsWindowDue treats that as not due.
     */
    public volatile long startTime;
    public boolean paused;
    /**
     * fpsCount counts frames that arrive once the window is due, while sampleCount counts every
     * frame accepted for the current configuration.
     */
    public volatile int fpsCount;
    public volatile int sampleCount;
    public String aspectRatio;
    public volatile long firstFpsTime;
    /**
     * Set by checkStuck, and cleared on a configuration change and by reset.
     */
    public volatile boolean fpsStuck;
    /**
     * Set on a configuration change so that counting starts on the very next frame instead of
     * waiting out the 3-second window.
     */
    public volatile boolean forceReport;
    public volatile String recordMode;
    public String materialId;
    public AbsBaseStatistics eventReporter;

    public CameraStateReporter(AbsBaseStatistics event) {
        eventReporter = event;
    }

    /**
     * Frames are ignored while paused, and also when previewType is empty or either preview
     * dimension is 0. A change of material or preview type closes the current configuration by
     * reporting it and starts a new one; otherwise the frame refreshes sizes and advances the
     * counters.
     */
    public void onFrame(String previewType, String recordMode, AspectRatioOption ratio, CameraSize originalVideo, CameraSize pictureSize, float previewScale, int previewVideoWidth, int previewVideoHeight, String cameraSessionId, String materialId) {
        synchronized (lock) {
            if (paused) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("CameraStateReporter", "PauseRenderToScreen,skip HandleNewFrame");
                }
                return;
            }
            if (TextUtils.isEmpty(previewType) || previewVideoWidth == 0
                    || previewVideoHeight == 0) {
                return;
            }

            boolean materialChanged = false;
            // The material counts as changed when exactly one of the old and new ids is null, or
            // when both are set and differ. Two nulls count as unchanged, and so does "a" followed
            // by "a", while "a" followed by null counts as changed.
            if (this.materialId != null || materialId != null) {
                if (materialId == null || this.materialId == null
                        || !materialId.equals(this.materialId)) {
                    materialChanged = true;
                }
            }
            if (materialChanged) {
                // The report runs before any field is overwritten, so it describes the
                // configuration that is ending.
                reportFps(cameraSessionId);
            }
            // A null stored previewType means this is the first frame after construction or reset,
            // so it is treated as the same configuration and just stored.
            if ((this.previewType == null || this.previewType.equals(previewType)) && !materialChanged) {
                if (ratio != null) {
                    aspectRatio = ratio.toString();
                }
                this.recordMode = recordMode;
                this.previewType = previewType;
                this.previewVideoWidth = previewVideoWidth;
                this.previewVideoHeight = previewVideoHeight;
                if (originalVideo != null) {
                    originalVideoHeight = originalVideo.height;
                    originalVideoWidth = originalVideo.width;
                }

                if (pictureSize != null) {
                    pictureHeight = pictureSize.height;
                    pictureWidth = pictureSize.width;
                }
                this.previewScale = previewScale;

                long nowTime = System.nanoTime();
                // The window start is stamped on the first accepted frame of a configuration.
                if (sampleCount == 0) {
                    startTime = nowTime;
                }
                if (isFpsWindowDue(nowTime)) {
                    // The first counted frame only sets firstFpsTime, and later ones extend
                    // previewTime. Frames counted at 0, 16.7 and 33.3 ms therefore give fpsCount 3
                    // with previewTime 33.
                    if (fpsCount == 0) {
                        firstFpsTime = nowTime;
                    } else {
                        previewTime = TimeUtil.toMillis(nowTime - firstFpsTime);
                    }
                    fpsCount++;
                }
                sampleCount++;
            } else {
                // When the material changed, the report already ran above, so this avoids
                // reporting the same configuration twice.
                if (!materialChanged) {
                    reportFps(cameraSessionId);
                }
                this.previewVideoWidth = previewVideoWidth;
                this.previewVideoHeight = previewVideoHeight;
                this.previewType = previewType;
                this.materialId = materialId;
                if (originalVideo != null) {
                    originalVideoHeight = originalVideo.height;
                    originalVideoWidth = originalVideo.width;
                } else {
                    originalVideoHeight = 0;
                    originalVideoWidth = 0;
                }

                if (pictureSize != null) {
                    pictureHeight = pictureSize.height;
                    pictureWidth = pictureSize.width;
                } else {
                    pictureHeight = 0;
                    pictureWidth = 0;
                }

                if (ratio != null) {
                    this.aspectRatio = ratio.toString();

                } else {
                    this.aspectRatio = null;
                }

                this.previewScale = previewScale;
                fpsStuck = false;
                // Counters restart from zero, and forceReport makes the next frame both stamp
                // startTime and start counting.
                sampleCount = 0;
                fpsCount = 0;
                forceReport = true;
            }
        }
    }

    /**
     * Returns without reporting unless preview type, preview size and camType are set, previewTime
     * exceeds 6000 ms and at least two frames were counted. camType is set only by reportOpenFail
     * and reportOpenSuccess. The method takes no lock itself.
     */
    public final void reportFps(String cameraSessionId) {
        if (TextUtils.isEmpty(previewType) || previewVideoWidth == 0 || previewVideoHeight == 0
                || TextUtils.isEmpty(camType) || previewTime <= 6000 || fpsCount <= 1) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("category", "metric");
            json.put("name", "camera_sdk_fps");
            JSONObject label = new JSONObject();
            label.put("preview_type", previewType);
            label.put("cam_type", camType);
            label.put("aspect_ratio", aspectRatio);
            json.put("label", label);

            JSONObject metric = new JSONObject();
            // fpsCount - 1 is the number of frame intervals inside previewTime, so the rate is
            // cam_fps_count * 1000 / preview_time. For example, 361 counted frames over 12000 ms
            // give 360, which is 30 fps.
            metric.put("cam_fps_count", fpsCount - 1);
            metric.put("preview_time", previewTime);
            metric.put("preview_original_video_width", originalVideoWidth);
            metric.put("preview_original_video_height", originalVideoHeight);
            metric.put("preview_picture_width", pictureWidth);
            metric.put("preview_picture_height", pictureHeight);
            metric.put("preview_scale", previewScale);
            metric.put("preview_video_height", previewVideoHeight);
            metric.put("preview_video_width", previewVideoWidth);
            metric.put("fps_stuck", fpsStuck ? 1 : 0);

            json.put("metric", metric);

            JSONObject baggage = new JSONObject();
            baggage.put("record_mode", recordMode);
            baggage.put("trace_id", cameraSessionId);
            baggage.put("material_id", materialId);

            // Each device field is added only when BaseDeviceInfo has a value for it.
            Long ramtotal = BaseDeviceInfo.getRamTotalValue();
            if (ramtotal != null) {
                baggage.put("ram_total", ramtotal);
            }

            String resolution = BaseDeviceInfo.getResolutionValue();
            if (resolution != null) {
                baggage.put("resolution", resolution);
            }

            Boolean is64bit = BaseDeviceInfo.getIs64BitFlag();
            if (is64bit != null) {
                baggage.put("is_64Bit", is64bit);
            }
            if (BaseDeviceInfo.getAiEngineInfo() != null) {
                ParameterSelection aiEngineInfo = BaseDeviceInfo.getAiEngineInfo();
                baggage.put("ai_engine_cpu_level", aiEngineInfo.index);
                baggage.put("ai_engine_gpu_level", aiEngineInfo.secondaryIndex);
                baggage.put("ai_engine_gpu_renderer", aiEngineInfo.secondaryLabel);
                baggage.put("ai_engine_gpu_vendor", aiEngineInfo.label);
            }

            if (BaseDeviceInfo.getInfoMapWithAi() != null) {
                ConcurrentHashMap<String, String> aiInfo = BaseDeviceInfo.getInfoMapWithAi();
                // A key missing from the map yields null, and JSONObject.put with a null value
                // leaves that key out.
                baggage.put("gpu_renderer", aiInfo.get("gpu_renderer"));
                baggage.put("gpu_vendor", aiInfo.get("gpu_vendor"));
                baggage.put("suggest_cross_thread_texture_optimise", aiInfo.get("suggest_cross_thread_texture_optimise"));
            }

            json.put("baggage", baggage);
            // The finished JSON goes to attachSessionId, which in the base class only adds the
            // session id to its baggage.
            eventReporter.attachSessionId("camera_sdk_operate", json, "camera_sdk_fps");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The window is due once startTime is set and either more than 3000 ms have passed since it or
     * forceReport is true. A frame 3001 ms after start qualifies, while startTime 0 never does.
     */
    public final boolean isFpsWindowDue(long newTime) {
        return startTime > 0 &&
                (TimeUtil.toMillis(newTime - startTime) > 3000 || forceReport);
    }

    /**
     * Holds lock so the final report and the reset cannot interleave with onFrame.
     */
    public void finishSession(String cameraSessionId) {
        synchronized (lock) {
            reportFps(cameraSessionId);
            reset();
        }
    }

    public void reportOpenFail(String name, String failMessage, String cameraSessionId) {
        // camType stored here is one of the values reportFps requires before it will report.
        this.camType = name;
        try {
            JSONObject json = new JSONObject();
            json.put("category", "metric");
            json.put("name", "camera_sdk_open_camera");
            JSONObject label = new JSONObject();
            label.put("camera_type", camType);
            json.put("label", label);
            JSONObject metric = new JSONObject();
            metric.put("camera_state", 0);
            json.put("metric", metric);
            JSONObject baggage = new JSONObject();
            baggage.put("fail_type", failMessage);
            baggage.put("trace_id", cameraSessionId);
            json.put("baggage", baggage);
            eventReporter.attachSessionId("camera_sdk_operate", json, "camera_sdk_open_camera");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportOpenSuccess(String camType, String cameraSessionId) {
        this.camType = camType;

        try {
            JSONObject json = new JSONObject();
            json.put("category", "metric");
            json.put("name", "camera_sdk_open_camera");
            JSONObject label = new JSONObject();
            label.put("camera_type", this.camType);
            json.put("label", label);
            JSONObject metric = new JSONObject();
            metric.put("camera_state", 1);
            json.put("metric", metric);
            JSONObject baggage = new JSONObject();
            baggage.put("trace_id", cameraSessionId);
            json.put("baggage", baggage);
            eventReporter.attachSessionId("camera_sdk_operate", json, "camera_sdk_open_camera");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized. The check looks only at startTime and forceReport, not at when the last
     * frame arrived, so any call made while the window is due and reporting is not paused sets
     * fpsStuck.
     */
    public void checkStuck() {
        long newTime = System.nanoTime();
        if (isFpsWindowDue(newTime)) {
            if (paused) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("CameraStateReporter", "PauseRenderToScreen,skip stuck");
                }
                return;
            }

            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("CameraStateReporter", "frame stuck!");
            }
            fpsStuck = true;
        }
    }

    /**
     * Counters and firstFpsTime are kept, so the first counted frame after resuming stretches
     * previewTime across the paused span.
     */
    public void pauseReporting() {
        paused = true;
    }

    /**
     * camType, materialId and paused survive the reset. A following frame with the same materialId
     * therefore does not count as a material change.
     */
    public void reset() {
        previewTime = 0;
        sampleCount = 0;
        fpsCount = 0;
        startTime = 0;
        firstFpsTime = 0;
        previewType = null;
        pictureWidth = 0;
        pictureHeight = 0;
        originalVideoWidth = 0;
        originalVideoHeight = 0;
        previewScale = -1;
        aspectRatio = null;
        previewVideoWidth = 0;
        previewVideoHeight = 0;
        fpsStuck = false;
        forceReport = false;
        recordMode = null;
    }

    public void resumeReporting() {
        paused = false;
    }
}
