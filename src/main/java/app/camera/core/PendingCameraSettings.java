/*
 * Buffers camera and render settings until they can be applied. applyParams writes each non-null
 * pending value to the bound controller's camera source or to the render pipeline, then clears it,
 * so each value is applied once. The take methods hand out the pending preview and picture sizes
 * once each. applyRestoredSettings copies a restored key/value map into CameraOptions and drops
 * the map. bind must run before applyParams whenever a value is pending.
 */
package app.camera.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.camera.controller2.CameraController;
import app.camera.config.CameraOptions;
import app.camera.hub.HubListener;
import app.camera.params.CameraParams;
import app.render.input.CameraHubPipeline;
import camera.params.AspectRatioOption;
import camera.params.PictureSize;
import camera.params.PreviewSize;
import graph.nodes.ServerAwareNode;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds pending camera and render settings and applies them once the camera source and
 * render pipeline are bound.
 */
public class PendingCameraSettings extends ServerAwareNode implements CameraController, HubListener {
    /**
     * A null field means nothing is pending for that setting.
     */
    public Float pendingExposure;
    public Float pendingPreviewScale;
    public Integer pendingZoom;

    public app.camera.core.CameraController session;
    public CameraHubPipeline renderer;

    public Map<String, Object> pendingSettings;

    public PreviewSize pendingPreviewSize;
    public PictureSize pendingCameraInfo;


    public void onRestoreJson(JSONObject jsonObject) {

    }

    /**
     * The params argument is not read. For example, a pendingZoom of 3 calls setZoomLevel(3) once
     * and is then cleared, so the next call skips zoom.
     */
    @Override
    public void applyParams(CameraParams params) {
        if (pendingExposure != null) {
            session.cameraSource.setExposure(pendingExposure);
            pendingExposure = null;
        }
        if (pendingZoom != null) {
            session.cameraSource.setZoomLevel(pendingZoom);
            pendingZoom = null;
        }

        if (pendingPreviewScale != null) {
            renderer.setPreviewSizeScale(pendingPreviewScale);
            pendingPreviewScale = null;
        }
    }


    /**
     * Must run before applyParams, because a pending value dereferences session or renderer.
     */
    public void bind(app.camera.core.CameraController cameraSession, CameraHubPipeline engineHolder) {
        this.session = cameraSession;
        this.renderer = engineHolder;
    }

    @Override
    public void onPreviewStarted() {

    }

    @Override
    public void onPreviewBound() {

    }

    @Override
    public void onPreviewPaused() {

    }

    @Override
    public void onPreviewAttached() {

    }

    @Override
    public void onPreviewResumed() {

    }

    @Override
    public void onPreviewRestarted() {

    }

    @Override
    public void onPreviewError(String message) {

    }

    @Override
    public void onPreviewReleased() {

    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onPreviewMessage(String message) {

    }

    @Override
    public void onPreviewReady() {

    }


    @Override
    public void onPreviewSizeChanged(@NonNull AspectRatioOption oldValue, @NonNull AspectRatioOption newValue) {

    }

    @Override
    public void onPreviewSurfaceChanged(@NonNull AspectRatioOption newOrientation) {

    }

    @Override
    public void onFirstFrameAvailable() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public PreviewSize takePendingPreviewSize() {
        // Take-and-clear: a second call returns null until a new size is stored.
        PreviewSize v = pendingPreviewSize;
        pendingPreviewSize = null;
        return v;
    }

    @Override
    public PictureSize takePendingCameraInfo() {
        // Same take-and-clear rule for the pending picture size.
        PictureSize v = pendingCameraInfo;
        pendingCameraInfo = null;
        return v;
    }

    public void applyRestoredSettings(CameraOptions settings) {
        // A null or empty map applies nothing; the map is still dropped afterwards.
        if (pendingSettings != null && pendingSettings.size() > 0) {
            // The casts require the stored types; a value of another type throws
            // ClassCastException.
            String flashMode = (String) pendingSettings.get("CurrentFlashMode");

            Boolean zslEnabled = (Boolean) pendingSettings.get("ZslEnable");

            AspectRatioOption aspectRatio = (AspectRatioOption) pendingSettings.get("CurrentAspectRatio");

            Object facing = pendingSettings.get("CamFacing");

            // A null or empty flash mode is skipped.
            if (!TextUtils.isEmpty(flashMode)) {
                settings.setFlashMode(flashMode);
            }
            if (facing != null) {
                // Any non-null facing sets the flag: only the exact value "FRONT_FACING" gives
                // true, and every other value gives false.
                settings.setFrontFacing("FRONT_FACING".equals(facing));
            }
            if (zslEnabled != null) {
                settings.setZslEnabled(zslEnabled.booleanValue());
            }
            if (aspectRatio != null) {
                settings.setAspectRatio(aspectRatio);
            }
        }
        // Cleared in every case, so the restored map is applied at most once.
        pendingSettings = null;
    }
}
