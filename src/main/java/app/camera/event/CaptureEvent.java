/*
 * Collects the parameters of one photo capture and adds them to the capture_event report when the
 * shared StatisticsEvent flow ends it. Callers fill the fields through the setters and reporter
 * callbacks before isEnabled is called. isEnabled ends the event with
 * "dispatcher_effect_image_ext" as the label of its closing step, and reportEvent then calls
 * fillExtraData to copy the fields into the label, metric and baggage JSON. The extraEnabled flag
 * gates both the device-detail setters and the device-detail part of the output.
 */
package app.camera.event;

import camera.params.AspectRatioOption;
import camera.params.PreviewSize;
import camera.statistics.DeviceWrapper;

import app.camera.diagnostics.api.ExtendedStatisticsReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照事件
 */
public class CaptureEvent extends StatisticsEvent implements ExtendedStatisticsReporter {
    public String captureType;
    public String ratio;
    public String outputBuffer;
    public int camera2Flag;
    public int backCamera;
    public String supportPreviewSizes;
    public String previewSize;
    /**
     * Entries are copied into the baggage object only while extraEnabled is true, and nothing in
     * this class adds to the map.
     */
    public Map<String, Object> extraParams;
    /**
     * When false, the camera ID, camera2 flag, preview size list and current preview size setters
     * return without storing anything. fillExtraData also leaves those keys out.
     */
    public boolean extraEnabled = true;
    public long pictureWidth;
    public long pictureHeight;

    public CaptureEvent(EventCache cache, EventCallback callback) {
        super("capture_event", cache, callback);
        extraParams = new HashMap<>(4);
    }

    public void setBackCamera(int backCameraId) {
        if (!extraEnabled) {
            return;
        }
        this.backCamera = backCameraId;
    }

    public void setCamera2Flag(int camera2Flag) {
        if (!extraEnabled) {
            return;
        }
        this.camera2Flag = camera2Flag;
    }

    public void setExtraEnabled(boolean enable) {
        extraEnabled = enable;
    }

    /**
     * Unlike the device-detail setters, this one is not gated by extraEnabled. A null option keeps
     * the previous ratio.
     */
    public void setRatio(AspectRatioOption ratioOption) {
        if (ratioOption == null) {
            return;
        }
        ratio = ratioOption.toString();
    }

    public void setSupportPreviewSizes(List<PreviewSize> previewSizes) {
        if (!extraEnabled) {
            return;
        }
        supportPreviewSizes = DeviceWrapper.joinSizes(previewSizes);
    }


    @Override
    public void setCallback(PreviewSize size) {
        if (!extraEnabled) {
            return;
        }
        if (size != null) {
            previewSize = size.width + "x" + size.height;
        }
    }

    @Override
    public void reportStatus(boolean recordPhoto, boolean recordVideo) {
        if (recordVideo && recordPhoto) {
            captureType = "effect_origin";
        } else if (recordVideo) {
            captureType = "effect";
        } else if (recordPhoto) {
            captureType = "origin";
        }
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        outputBuffer = debugMode ? "fbo" : "bitmap";
    }

    @Override
    public void reportSize(int pictureWidth, int pictureHeight) {
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
    }

    @Override
    public boolean isEnabled() {
        return super.endEvent(0, "dispatcher_effect_image_ext");
    }

    @Override
    public boolean fillExtraData(JSONObject labelJson, JSONObject bagJson, JSONObject bags) throws JSONException {
        super.fillExtraData(labelJson, bagJson, bags);
        labelJson.put("capture_type", captureType);
        labelJson.put("ratio", ratio);
        bagJson.put("picture_photo_width", pictureWidth);
        bagJson.put("picture_photo_height", pictureHeight);
        labelJson.put("is_out_fbo", outputBuffer);
        if (extraEnabled) {
            labelJson.put("is_camera2", camera2Flag);
            labelJson.put("back_camera", backCamera);
            labelJson.put("current_preview_size", previewSize);
            bags.put("support_preview_size_list", supportPreviewSizes);
            if (extraParams.size() > 0) {
                for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                    bags.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return true;
    }

}
