package com.renvozo.library.media.camera.basecamera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.camera.quirks.FlashModeBlocklist;
import app.camera.quirks.FocusModeBlocklist;
import app.camera.quirks.ResolutionBlocklist;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.CameraSize;
import camera.params.PictureSize;
import camera.params.PreviewSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * What one Camera1 lens offers and what is set on it now. The id, orientation and facing come
 * from Camera.CameraInfo; the supported lists are read from the first parameters the opened
 * camera gives (updateParameters), the current values are recorded as BaseCameraImpl applies them.
 */
public class CameraInfoImpl implements CameraConfig {

    public final String cameraId;
    public final int orientation;
    public final String facing;
    public int displayOrientation;
    public int pictureRotation;
    public boolean videoStabilization;

    public final List<PreviewSize> previewSizes = new ArrayList<>();
    public final List<PictureSize> pictureSizes = new ArrayList<>();
    public final List<String> focusModes = new ArrayList<>();
    public final List<String> flashModes = new ArrayList<>();
    public final List<int[]> previewFpsRanges = new ArrayList<>();
    public List<Integer> zoomRatios;
    public boolean zoomSupported;
    public boolean smoothZoomSupported;
    public boolean videoStabilizationSupported;
    public boolean autoExposureLockSupported;
    public boolean autoWhiteBalanceLockSupported;
    public int maxFocusAreas;
    public int maxMeteringAreas;
    public int minExposureCompensation;
    public int maxExposureCompensation;
    public String whiteBalance;

    public PreviewSize currentPreviewSize;
    public PictureSize currentPictureSize;
    public String currentFlashMode;
    public String currentFocusMode;
    public float currentZoom = 1.0f;
    public int currentExposure;
    public int[] currentPreviewFps;
    public Boolean zslEnabled;
    public AspectRatioOption aspectRatio;
    public List<Rect> focusRects;
    public List<Rect> meteringRects;

    public CameraInfoImpl(int id, Camera.CameraInfo cameraInfo) {
        cameraId = String.valueOf(id);
        orientation = cameraInfo.orientation;
        facing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "FRONT_FACING" : "BACK_FACING";
    }

    /**
     * Each list is filled once, from the first parameters read after an open; the values the
     * device reports as current are taken each time.
     */
    public void updateParameters(Camera.Parameters parameters) {
        boolean front = "FRONT_FACING".equals(facing);
        if (previewSizes.isEmpty() && parameters.getSupportedPreviewSizes() != null) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                previewSizes.add(new PreviewSize(size.width, size.height));
            }
            sortByArea(previewSizes);
        }
        if (pictureSizes.isEmpty() && parameters.getSupportedPictureSizes() != null) {
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                PictureSize pictureSize = new PictureSize(size.width, size.height);
                if (ResolutionBlocklist.isResolutionAllowed(pictureSize)) {
                    pictureSizes.add(pictureSize);
                }
            }
            sortByArea(pictureSizes);
        }
        if (flashModes.isEmpty() && parameters.getSupportedFlashModes() != null) {
            for (String mode : parameters.getSupportedFlashModes()) {
                if (front ? FlashModeBlocklist.isFlashModeSupported(mode) : FlashModeBlocklist.isFlashModeAllowed(mode)) {
                    flashModes.add(mode);
                }
            }
        }
        if (focusModes.isEmpty() && parameters.getSupportedFocusModes() != null) {
            for (String mode : parameters.getSupportedFocusModes()) {
                if (front ? FocusModeBlocklist.isFocusModeSupported(mode) : FocusModeBlocklist.isFocusModeAllowed(mode)) {
                    focusModes.add(mode);
                }
            }
        }
        if (previewFpsRanges.isEmpty() && parameters.getSupportedPreviewFpsRange() != null) {
            previewFpsRanges.addAll(parameters.getSupportedPreviewFpsRange());
        }
        zoomSupported = parameters.isZoomSupported();
        zoomRatios = zoomSupported ? parameters.getZoomRatios() : null;
        smoothZoomSupported = parameters.isSmoothZoomSupported();
        videoStabilizationSupported = parameters.isVideoStabilizationSupported();
        autoExposureLockSupported = parameters.isAutoExposureLockSupported();
        autoWhiteBalanceLockSupported = parameters.isAutoWhiteBalanceLockSupported();
        maxFocusAreas = parameters.getMaxNumFocusAreas();
        maxMeteringAreas = parameters.getMaxNumMeteringAreas();
        minExposureCompensation = parameters.getMinExposureCompensation();
        maxExposureCompensation = parameters.getMaxExposureCompensation();
        whiteBalance = parameters.getWhiteBalance();
        if (!TextUtils.isEmpty(parameters.getFlashMode())) {
            currentFlashMode = parameters.getFlashMode();
        }
        if (!TextUtils.isEmpty(parameters.getFocusMode())) {
            currentFocusMode = parameters.getFocusMode();
        }
    }

    public static void sortByArea(List<? extends CameraSize> sizes) {
        Collections.sort(sizes, (lhs, rhs) -> lhs.width * lhs.height - rhs.width * rhs.height);
    }

    public String getFacing() {
        return facing;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setVideoStabilization(boolean videoStabilization) {
        this.videoStabilization = videoStabilization;
    }

    /** The display orientation the camera accepted. */
    public void setZoomIndex(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    /** The rotation set for the next pictures. */
    public void onFocusAreasChanged(int rotation) {
        this.pictureRotation = rotation;
    }

    /** The rotation set on the parameters of the picture being taken. */
    public void onZoomChanged(int rotation) {
        this.pictureRotation = rotation;
    }

    public void setFocusRects(List<Rect> focusRects) {
        this.focusRects = focusRects;
    }

    public void setMeteringRects(List<Rect> meteringRects) {
        this.meteringRects = meteringRects;
    }

    public void setCurrentFlashMode(String flashMode) {
        currentFlashMode = flashMode;
    }

    public void setCurrentFocusMode(String focusMode) {
        currentFocusMode = focusMode;
    }

    public void setCurrentPreviewSize(PreviewSize previewSize) {
        currentPreviewSize = previewSize;
    }

    public void setCurrentPictureSize(PictureSize pictureSize) {
        currentPictureSize = pictureSize;
    }

    public PictureSize getCurrentPictureSize() {
        return currentPictureSize;
    }

    public void setCurrentZoom(float zoom) {
        currentZoom = zoom;
    }

    public void onPreviewFpsChanged(int[] previewFps) {
        currentPreviewFps = previewFps;
    }

    public void setCurrentExposure(int exposure) {
        currentExposure = exposure;
    }

    public void setZslEnable(Boolean zslEnabled) {
        this.zslEnabled = zslEnabled;
    }

    public List<Integer> getZoomRatios() {
        return zoomRatios;
    }

    public boolean isExposureSupported() {
        return minExposureCompensation != 0 || maxExposureCompensation != 0;
    }

    public int getMinExposureCompensation() {
        return minExposureCompensation;
    }

    public int getMaxExposureCompensation() {
        return maxExposureCompensation;
    }

    /** The values of the last session; the lens facts stay. */
    public void reset() {
        currentPreviewSize = null;
        currentPictureSize = null;
        aspectRatio = null;
        currentFlashMode = null;
        currentFocusMode = null;
        currentZoom = 1.0f;
        currentExposure = 0;
        currentPreviewFps = null;
    }

    @Override
    public List<String> getSupportedColorEffects() {
        return new ArrayList<>();
    }

    @Override
    public String getCameraFacing() {
        return facing;
    }

    @Override
    public String getFlashMode() {
        return currentFlashMode;
    }

    @Override
    public PictureSize getPictureSize() {
        return currentPictureSize;
    }

    @Override
    public boolean isAutoFocusSupported() {
        return focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /** The camera id: the devices look their configs up by it. */
    @Override
    public String getSceneMode() {
        return cameraId;
    }

    @Override
    public int getRotation() {
        return pictureRotation;
    }

    @Override
    public int getDeviceOrientation() {
        return orientation;
    }

    @Override
    public PreviewSize getPreviewSize() {
        return currentPreviewSize;
    }

    @Override
    public List<PreviewSize> getSupportedPreviewSizes() {
        return previewSizes;
    }

    @Override
    public List<PictureSize> getSupportedPictureSizes() {
        return pictureSizes;
    }

    @Override
    public void setAspectRatio(@NonNull AspectRatioOption aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    public List<String> getSupportedFlashModes() {
        return flashModes;
    }

    @Override
    public float getMaxZoom() {
        return zoomRatios == null || zoomRatios.isEmpty() ? 1.0f : zoomRatios.get(zoomRatios.size() - 1) / 100f;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    @Override
    public boolean isFlashSupported() {
        return !flashModes.isEmpty();
    }

    @Override
    public float getMinZoom() {
        return zoomRatios == null || zoomRatios.isEmpty() ? 1.0f : zoomRatios.get(0) / 100f;
    }

    @Override
    public boolean isVideoStabilizationSupported() {
        return videoStabilizationSupported;
    }

    @Override
    public float getZoom() {
        return currentZoom;
    }

    @Override
    public boolean isSmoothZoomSupported() {
        return smoothZoomSupported;
    }

    @Override
    public boolean isFaceDetectionSupported() {
        return false;
    }

    @Override
    public AspectRatioOption getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public List<int[]> getSupportedPreviewFpsRanges() {
        return previewFpsRanges;
    }

    @Override
    public String getWhiteBalance() {
        return whiteBalance;
    }

    @Override
    public JSONObject getExtras() {
        return new JSONObject();
    }

    @Override
    public boolean isVideoMode() {
        return false;
    }

    @Override
    public String getCurrentFocusMode() {
        return currentFocusMode;
    }

    @Override
    public List<String> getSupportedFocusModes() {
        return focusModes;
    }

    @Override
    public boolean isFocusAreaSupported() {
        return maxFocusAreas > 0;
    }

    @Override
    public boolean isMeteringAreaSupported() {
        return maxMeteringAreas > 0;
    }

    @Override
    public boolean isAeLockSupported() {
        return autoExposureLockSupported;
    }

    @Override
    public boolean isAfLockSupported() {
        return isAutoFocusSupported();
    }

    @Override
    public boolean isAutoFocusLockSupported() {
        return isAutoFocusSupported() && autoExposureLockSupported;
    }
}
