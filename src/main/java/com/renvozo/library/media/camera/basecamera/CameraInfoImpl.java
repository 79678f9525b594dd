/*
 * Holds what one legacy android.hardware.Camera device can do and which settings are currently
 * chosen, and exposes both through the CameraConfig interface. The constructor records id,
 * orientation and facing from Camera.CameraInfo. updateParameters then reads a Camera.Parameters:
 * on the first call it fills the capability lists and flags, and on later calls it refreshes only
 * exposure and zoom. Mode and size lists are filtered through quirk blocklists, with the facing
 * string deciding which blocklist check applies, and the support flags are derived from those
 * filtered lists. Setters record the caller's current choices, reset clears them, and getExtras
 * dumps the state as JSON.
 */
package com.renvozo.library.media.camera.basecamera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;

import camera.params.CameraConfig;
import app.camera.base.impl.FocusAreaCalculator;
import camera.params.AspectRatioOption;
import camera.params.CameraSize;
import camera.params.PictureSize;
import camera.params.PreviewSize;
import camera.params.ViewportInfo;
import app.camera.quirks.FlashModeBlocklist;
import app.camera.quirks.FocusModeBlocklist;
import app.camera.quirks.ResolutionBlocklist;
import app.camera.quirks.ResolutionFallback;
import app.camera.util2.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and written both by the init methods and by the setters below, so the derived
 * support flags reflect the lists only as they stood when the flags were last computed.
 */
public class CameraInfoImpl implements CameraConfig {
    public String cameraId;
    public int orientation;
    /**
     * Once constructed, this always holds FRONT_FACING, BACK_FACING or EXTERNAL, and the focus and
     * flash mode filters compare against these exact strings.
     */
    public String facing;
    public boolean flashSupported;
    public boolean focusSupported;
    public boolean meteringSupported;
    public boolean exposureSupported;
    public boolean autoExposureLockSupported;
    public boolean autoFocusLockSupported;
    public boolean zoomSupported;
    public List<PreviewSize> supportedPreviewSizes = new ArrayList<>();
    public List<PictureSize> supportedPictureSizes = new ArrayList<>();
    public List<String> supportedFocusModes = new ArrayList<>();
    public List<String> supportedFlashModes = new ArrayList<>();
    public List<int[]> supportedFpsRanges = new ArrayList<>();
    /**
     * These are the raw ratios from the parameters, in hundredths (100 means 1x). The field is
     * null when zoom is unsupported or when reading the ratios failed.
     */
    public List<Integer> zoomRatios;
    public List<Rect> focusRects;
    public List<Rect> meteringRects;
    public int maxNumFocusAreas;
    public int maxNumMeteringAreas;
    /**
     * This is the ratio at the largest zoom index, divided by 100 and rounded to a whole number in
     * initZoom, and it stays 0 until then.
     */
    public float maxZoom;
    public float minZoom = 1.0f;
    public float currentZoom = 1.0f;
    /**
     * Stored by setZoomIndex, and getRotation returns this value.
     */
    public int zoomIndex;
    public int maxExposureCompensation;
    public int minExposureCompensation;
    public int currentExposure;
    public String currentFlashMode;
    public String currentFocusMode;
    public AspectRatioOption aspectRatio;
    public boolean videoStabilization = false;
    /**
     * Boxed, so setZslEnable may store null, and getExtras reports null as false.
     */
    public Boolean zslEnable = false;
    public PreviewSize currentPreviewSize;
    public PictureSize currentPictureSize;
    // Last applied parameters; null until the first full initialization
    public Camera.Parameters lastParameters;

    /**
     * Only identity, orientation and facing are read here, and every parameter-derived field keeps
     * its default until updateParameters runs. For example, cameraIndex 0 becomes cameraId "0".
     * Facing is set here because the mode filters read it later.
     */
    public CameraInfoImpl(int cameraIndex, Camera.CameraInfo cameraInfo) {
        cameraId = String.valueOf(cameraIndex);
        initOrientation(cameraInfo);
        initFacing(cameraInfo);

    }

    /**
     * Any facing constant other than front or back maps to EXTERNAL, which skips both blocklist
     * checks in the mode filters.
     */
    public final void initFacing(Camera.CameraInfo cameraInfo) {
        switch (cameraInfo.facing) {
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                facing = "FRONT_FACING";
                break;
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                facing = "BACK_FACING";
                break;
            default:
                facing = "EXTERNAL";
                break;
        }
    }

    /**
     * Leaves currentFlashMode untouched when the device reports a null or empty mode.
     */
    public final void initFlashMode(Camera.Parameters params) {
        String flashMode = params.getFlashMode();
        if (!TextUtils.isEmpty(flashMode)) {
            currentFlashMode = MTCamera.convertFlashMode(flashMode);
        }
    }


    public final void initOrientation(Camera.CameraInfo cameraInfo) {
        orientation = cameraInfo.orientation;
    }

    public final void initMaxFocusAreas(Camera.Parameters params) {
        maxNumFocusAreas = params.getMaxNumFocusAreas();

    }

    public final void initMaxMeteringAreas(Camera.Parameters params) {
        maxNumMeteringAreas = params.getMaxNumMeteringAreas();

    }

    /**
     * This runs on every updateParameters call, so currentExposure is overwritten with the device
     * value each time, replacing anything stored through setCurrentExposure.
     */
    public final void initExposureCompensation(Camera.Parameters params) {
        // 正向最大曝光补偿
        maxExposureCompensation = params.getMaxExposureCompensation();
        // 负向最大曝光补偿
        minExposureCompensation = params.getMinExposureCompensation();
        // 当前曝光补偿
        currentExposure = params.getExposureCompensation();
        // 曝光锁定
        autoExposureLockSupported = params.isAutoExposureLockSupported();
    }

    public final void initZoom(Camera.Parameters params) {
        zoomSupported = params.isZoomSupported();
        if (zoomSupported) {
            try {
                //zoomRatios 是当前支持的缩放比例
                zoomRatios = params.getZoomRatios();
                // The ratio at the max zoom index is divided by 100 and rounded. For example, 400
                // gives 4, 350 gives 3.5 which rounds to 4, and 125 gives 1.25 which rounds to 1.
                maxZoom = Math.round(zoomRatios.get(params.getMaxZoom()) * 1f / 100);
            } catch (NumberFormatException e) {
                // On NumberFormatException zoom is marked unsupported and both maxZoom and
                // zoomRatios are cleared, so callers see the same state as for a device without
                // zoom.
                e.printStackTrace();
                zoomSupported = false;
                maxZoom = 0;
                zoomRatios = null;
            }
        }
    }


    @Override
    public int getDeviceOrientation() {
        return orientation;
    }

    @Override
    public String getSceneMode() {
        return cameraId;
    }

    @Override
    public String getCameraFacing() {
        return facing;
    }

    public final void initPreviewSizes(Camera.Parameters params) {
        // The list is built only while it is empty, so repeated calls keep the first result. If
        // the filter rejects every size, the list stays empty and the next call scans again.
        if (supportedPreviewSizes.isEmpty()) {
            List<Camera.Size> cameraSizes = params.getSupportedPreviewSizes();
            List<PreviewSize> size = supportedPreviewSizes;
            for (Camera.Size cameraSize : cameraSizes) {
                PreviewSize previewSize = new PreviewSize(cameraSize.width, cameraSize.height);
                // Preview sizes are checked with ResolutionFallback, while picture sizes below are
                // checked with ResolutionBlocklist.
                if (ResolutionFallback.isResolutionAllowed(previewSize)) {
                    size.add(previewSize);
                }
            }
            // Sorts the sizes ascending by area, so the smallest comes first.
            Collections.sort(size, new SizeComparator());
        }
    }

    @Override
    public List<PreviewSize> getSupportedPreviewSizes() {
        return supportedPreviewSizes;
    }

    public final void initPictureSizes(Camera.Parameters params) {
        if (supportedPictureSizes.isEmpty()) {
            List<Camera.Size> cameraSizes = params.getSupportedPictureSizes();
            List<PictureSize> size = supportedPictureSizes;
            for (Camera.Size cameraSize : cameraSizes) {
                PictureSize previewSize = new PictureSize(cameraSize.width, cameraSize.height);
                if (ResolutionBlocklist.isResolutionAllowed(previewSize)) {
                    size.add(previewSize);
                }
            }
            Collections.sort(size, new SizeComparator());
        }
    }

    @Override
    public List<PictureSize> getSupportedPictureSizes() {
        return supportedPictureSizes;
    }

    public final void initPreviewFpsRanges(Camera.Parameters params) {
        // Uses the same once-only guard as the size lists. The ranges are kept in device order,
        // unsorted, and each array is added as returned.
        if (supportedFpsRanges.isEmpty()) {
            List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
            List<int[]> sFpsRanges = supportedFpsRanges;
            for (int[] fpsRange : fpsRanges) {
                sFpsRanges.add(fpsRange);
            }
        }
    }

    @Override
    public List<int[]> getSupportedPreviewFpsRanges() {
        return supportedFpsRanges;
    }

    public final void initFocusMode(Camera.Parameters params) {
        String mCurrentFocusMode = params.getFocusMode();
        if (!TextUtils.isEmpty(mCurrentFocusMode)) {
            currentFocusMode = MTCamera.convertFocusMode(mCurrentFocusMode);
        }
    }

    public final void initSupportedFocusModes(Camera.Parameters params) {
        if (supportedFocusModes.isEmpty()) {
            List<String> mCamera1FocusModes = params.getSupportedFocusModes();
            List<String> mFocusModes = supportedFocusModes;
            if (mCamera1FocusModes != null) {
                for (String mode : mCamera1FocusModes) {
                    String mtMode = MTCamera.convertFocusMode(mode);
                    // A mode is kept when its conversion is non-null and the facing-specific check
                    // passes. Front cameras need isFocusModeSupported, back cameras need
                    // isFocusModeAllowed, and external cameras need neither.
                    if (mtMode != null
                            //前置摄像头检查是否支持
                            && (!"FRONT_FACING".equals(getCameraFacing()) || FocusModeBlocklist.isFocusModeSupported(mtMode))
                            //后置摄像头检查是否特例允许
                            && (!"BACK_FACING".equals(getCameraFacing()) || FocusModeBlocklist.isFocusModeAllowed(mtMode))) {
                        mFocusModes.add(mtMode);
                    }
                }
            }
            // Derived from the filtered list, so this is false whenever the converted "auto" entry
            // was removed by the blocklist. It is computed only inside the empty-list guard.
            autoFocusLockSupported = ListUtils.contains("auto", getSupportedFocusModes());
        }
    }

    @Override
    public List<String> getSupportedFocusModes() {
        return supportedFocusModes;
    }

    public final void initSupportedFlashModes(Camera.Parameters params) {
        if (supportedFlashModes.isEmpty()) {
            List<String> mCamera1FlashModes = params.getSupportedFlashModes();
            List<String> mFlashModes = supportedFlashModes;
            if (mCamera1FlashModes != null) {
                for (String mode : mCamera1FlashModes) {
                    String mtMode = MTCamera.convertFlashMode(mode);
                    // Applies the same facing rules as the focus filter, but uses
                    // FlashModeBlocklist.
                    if (mtMode != null &&
                            (!"FRONT_FACING".equals(getCameraFacing()) ||
                                    FlashModeBlocklist.isFlashModeSupported(mtMode))
                            && (!"BACK_FACING".equals(getCameraFacing()) || FlashModeBlocklist.isFlashModeAllowed(mtMode))) {
                        mFlashModes.add(mtMode);
                    }
                }
            }
        }
    }

    @Override
    public List<String> getSupportedFlashModes() {
        return supportedFlashModes;
    }


    public List<Integer> getZoomRatios() {
        return zoomRatios;
    }


    @Override
    public PictureSize getPictureSize() {
        return currentPictureSize;
    }

    @Override
    public PreviewSize getPreviewSize() {
        return currentPreviewSize;
    }

    @Override
    public boolean isAutoFocusSupported() {
        return focusSupported;
    }

    @Override
    public boolean isFlashSupported() {
        return flashSupported;
    }

    @Override
    @Nullable
    public String getFlashMode() {
        return currentFlashMode;
    }

    @Override
    public float getMinZoom() {
        return minZoom;
    }

    @Override
    public float getMaxZoom() {
        return maxZoom;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    @Override
    public boolean isVideoStabilizationSupported() {
        return videoStabilization;
    }

    @Override
    public float getZoom() {
        return currentZoom;
    }

    @Override
    public boolean isAutoFocusLockSupported() {
        return autoFocusLockSupported;
    }


    @Override
    public boolean isAeLockSupported() {
        return autoExposureLockSupported;
    }

    public int getMaxExposureCompensation() {
        return maxExposureCompensation;
    }

    /**
     * 最小曝光补偿，该值为负值
     */
    public int getMinExposureCompensation() {
        return minExposureCompensation;
    }

    public boolean isExposureSupported() {
        return exposureSupported;
    }

    @Override
    public List<ViewportInfo> calculateAreas(int deviceWidth, int deviceHeight, Rect cropRect, int viewOrientation, int middleFocusX, int middleFocusY) {
        // The calculator receives this object, so its result depends on the state held here at the
        // moment of the call.
        return FocusAreaCalculator.calculateFocusAreas(deviceWidth, deviceHeight, cropRect, viewOrientation, middleFocusX, middleFocusY, this);
    }

    @Override
    public String getCurrentFocusMode() {
        return currentFocusMode;
    }

    //检查防抖支持情况
    public final void checkVideoStabilization(Camera.Parameters params) {
        videoStabilization = params.isVideoStabilizationSupported();
    }


    @Override
    public boolean isMeteringAreaSupported() {
        return meteringSupported;
    }

    @Override
    public AspectRatioOption getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Reads maxNumFocusAreas and the filtered focus list, so it must run after initMaxFocusAreas
     * and initSupportedFocusModes.
     */
    public final void updateFocusSupported() {
        //最大区域和对焦模式都支持才可以认为是可对焦的。
        this.focusSupported = maxNumFocusAreas > 0 && supportedFocusModes.contains("auto");
    }

    public final void updateFlashSupported() {
        // A lone "off" entry does not count. For example, ["off"] gives false, ["off", "torch"]
        // gives true, and an empty list gives false. This must run after initSupportedFlashModes.
        this.flashSupported = supportedFlashModes.size() > 1 || (supportedFlashModes.size() == 1 && !supportedFlashModes.get(0).equals("off"));
    }

    public final void updateMeteringSupported() {
        // Must run after initMaxMeteringAreas, and zero reported areas means metering is
        // unsupported.
        meteringSupported = maxNumMeteringAreas > 0;
    }

    public final void updateExposureSupported() {
        // A compensation range of 0..0 means exposure is unsupported, while min -12 and max 12
        // gives true. This must follow initExposureCompensation.
        exposureSupported = maxExposureCompensation != 0 || minExposureCompensation != 0;
    }

    /**
     * The first call, while lastParameters is null, fills everything. Later calls refresh only
     * exposure values and zoom, so lists, modes and support flags keep their first values.
     */
    public void updateParameters(Camera.Parameters params) {
        //初始化以及是否支持
        if (lastParameters == null) {
            initPreviewSizes(params);
            initPictureSizes(params);
            initSupportedFocusModes(params);
            initPreviewFpsRanges(params);
            initMaxFocusAreas(params);
            initMaxMeteringAreas(params);
            // Each update call sits after the init calls whose fields it reads. Moving one earlier
            // would compute its flag from empty lists or zero counts.
            updateFocusSupported();
            updateMeteringSupported();
            initSupportedFlashModes(params);
            updateFlashSupported();
            initExposureCompensation(params);
            updateExposureSupported();
            initZoom(params);
            initFocusMode(params);
            initFlashMode(params);
            checkVideoStabilization(params);
        } else {
            initExposureCompensation(params);
            initZoom(params);
        }
        // Stored last, so the full branch runs only once. The color effect, smooth zoom, face
        // detection and white balance getters read this object.
        lastParameters = params;
    }

    /**
     * Does nothing in this class, and like the two hooks below it stores nothing.
     */
    public void onPreviewFpsChanged(int[] previewFps) {

    }

    public void onFocusAreasChanged(int areaType) {

    }

    public void onZoomChanged(int zoom) {

    }

    /**
     * Clears only the current selections and zoom. Capability lists, flags, exposure, zoomIndex
     * and lastParameters are kept, so a later updateParameters still takes the short path.
     */
    public void reset() {
        currentPreviewSize = null;
        currentPictureSize = null;
        aspectRatio = null;
        currentFlashMode = null;
        currentFocusMode = null;
        currentZoom = 1f;
    }

    @Override
    public String toString() {
        return "\n{\n" +
                "   Camera ID: " + cameraId + '\n' +
                "   Orientation: " + orientation + '\n' +
                "   Facing: " + facing + '\n' +
                "   Is focus supported: " + focusSupported + '\n' +
                "   Is flash supported: " + flashSupported + '\n' +
                "   Supported flash modes: " + supportedFlashModes + '\n' +
                "   Current flash mode: " + currentFlashMode + '\n' +
                "   Supported focus modes: " + supportedFocusModes + '\n' +
                "   Current focus mode: " + currentFocusMode + "\n" +
                "   Supported picture sizes: " + supportedPictureSizes + "\n" +
                "   Current picture size: " + currentPictureSize + "\n" +
                "   Supported preview sizes: " + supportedPreviewSizes + "\n" +
                "   Current preview size: " + currentPreviewSize + "\n" +
                '}';
    }

    /**
     * Setters store the given value without checking it against the supported lists.
     */
    public void setCurrentFocusMode(@NonNull String focusMode) {
        currentFocusMode = focusMode;
    }

    public void setCurrentPreviewSize(@NonNull PreviewSize currentPreviewSize) {
        this.currentPreviewSize = currentPreviewSize;
    }

    public void setCurrentPictureSize(@NonNull PictureSize currentPictureSize) {
        this.currentPictureSize = currentPictureSize;
    }

    public void setCurrentFlashMode(@NonNull String flashMode) {
        this.currentFlashMode = flashMode;
    }

    public void setFocusRects(List<Rect> focusRects) {
        this.focusRects = focusRects;
    }

    public void setMeteringRects(List<Rect> meteringRects) {
        this.meteringRects = meteringRects;
    }

    @Override
    public void setAspectRatio(@NonNull AspectRatioOption aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setZoomIndex(int index) {
        this.zoomIndex = index;
    }

    @Override
    public int getRotation() {
        return zoomIndex;
    }

    public void setCurrentZoom(float currentZoom) {
        this.currentZoom = currentZoom;
    }

    public void setCurrentExposure(int currentExposure) {
        this.currentExposure = currentExposure;
    }

    public void setVideoStabilization(boolean videoStabilization) {
        this.videoStabilization = videoStabilization;
    }

    public void setZslEnable(Boolean zslEnable) {
        this.zslEnable = zslEnable;
    }


    /**
     * Compares camera sizes by their area.
     */
    public static class SizeComparator implements Comparator<CameraSize>, Serializable {
        /**
         * Private, but the enclosing class can still create it for the sorts above.
         */
        private SizeComparator() {}

        @Override
        public int compare(CameraSize lhs, CameraSize rhs) {
            // The area difference orders sizes ascending. For example, 1920x1080 (2073600) against
            // 1280x720 (921600) gives a positive result, so the larger size sorts later.
            return lhs.width * lhs.height - rhs.width * rhs.height;
        }
    }

    @Override
    public JSONObject getExtras() {
        // A new object is built on every call, so callers may modify it freely.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inputType", "Camera1");
            jsonObject.put("CamFacing", facing);
            jsonObject.put("IsFocusSupported", focusSupported);
            jsonObject.put("IsFlashSupported", flashSupported);
            jsonObject.put("IsMeteringSupported", meteringSupported);
            jsonObject.put("IsExposureSupported", exposureSupported);
            jsonObject.put("IsAutoExposureLockSupported", autoExposureLockSupported);
            jsonObject.put("mIsAutoFocusLockSupported", autoFocusLockSupported);
            jsonObject.put("IsZoomSupported", zoomSupported);

            jsonObject.put("MaxNumFocusAreas", maxNumFocusAreas);
            jsonObject.put("MaxNumMeteringAreas", maxNumMeteringAreas);

            jsonObject.put("MaxZoom", maxZoom);
            jsonObject.put("MinZoom", minZoom);

            // Android's JSONObject.put removes the key when the value is null, so an unset current
            // mode or size is simply absent from the output.
            jsonObject.put("CurrentFlashMode", currentFlashMode);
            jsonObject.put("CurrentZoom", currentZoom);
            jsonObject.put("CurrentExposure", currentExposure);
            jsonObject.put("CurrentFocusMode", currentFocusMode);

            // String.valueOf turns a null aspect ratio into the text "null" instead of dropping
            // the key.
            jsonObject.put("CurrentAspectRatio", String.valueOf(aspectRatio));
            jsonObject.put("ZslEnable", zslEnable != null ? zslEnable : false);

            jsonObject.put("CurrentPreviewSize", currentPreviewSize);
            jsonObject.put("CurrentPictureSize", currentPictureSize);

            // Each list section is written only when non-empty, so a device with no entries omits
            // that key.
            if (supportedPreviewSizes != null && supportedPreviewSizes.size() > 0) {
                JSONArray cameraSizes = new JSONArray();
                for (CameraSize size : supportedPreviewSizes) {
                    cameraSizes.put(size.toString());
                }
                jsonObject.put("SupportedPreviewSizes", cameraSizes);
            }

            if (supportedPictureSizes != null && supportedPictureSizes.size() > 0) {
                JSONArray cameraSizes = new JSONArray();
                for (CameraSize size : supportedPictureSizes) {
                    cameraSizes.put(size.toString());
                }
                jsonObject.put("SupportedPictureSizes", cameraSizes);
            }

            if (supportedFocusModes != null && supportedFocusModes.size() > 0) {
                JSONArray focusModes = new JSONArray();
                for (String focusMode : supportedFocusModes) {
                    focusModes.put(focusMode);
                }
                jsonObject.put("SupportedFocusModes", focusModes);
            }

            if (supportedFlashModes != null && supportedFlashModes.size() > 0) {
                JSONArray flashModes = new JSONArray();
                for (String flashMode : supportedFlashModes) {
                    flashModes.put(flashMode);
                }
                jsonObject.put("SupportedFlashModes", flashModes);
            }

            if (supportedFpsRanges != null && supportedFpsRanges.size() > 0) {
                JSONArray fpsModes = new JSONArray();
                for (int[] fps : supportedFpsRanges) {
                    // Each range is written as min x max, so {15000, 30000} becomes "15000x30000".
                    fpsModes.put(fps[0] + "x" + fps[1]);
                }
                jsonObject.put("SupportedPreviewFps", fpsModes);
            }

            if (focusRects != null && focusRects.size() > 0) {
                JSONArray rectModes = new JSONArray();
                for (Rect rect : focusRects) {
                    rectModes.put(rect.toString());
                }
                jsonObject.put("FocusRects", rectModes);
            }

            if (meteringRects != null && meteringRects.size() > 0) {
                JSONArray rectModes = new JSONArray();
                for (Rect rect : meteringRects) {
                    rectModes.put(rect.toString());
                }
                jsonObject.put("MeteringRects", rectModes);
            }

        } catch (JSONException e) {
            // A JSONException stops the filling, but the object is still returned with whatever
            // was written before the failure.
            e.printStackTrace();
        }
        return jsonObject;
    }
    @Override
    public List<String> getSupportedColorEffects() {
        // Falls back to an empty list both before the first updateParameters and when the device
        // reports no effects.
        List<String> effects = lastParameters != null ? lastParameters.getSupportedColorEffects() : null;
        return effects != null ? effects : new ArrayList<String>();
    }

    @Override
    public boolean isSmoothZoomSupported() {
        // Returns false until updateParameters has run, as the face detection check below also
        // does.
        return lastParameters != null && lastParameters.isSmoothZoomSupported();
    }

    @Override
    public boolean isFaceDetectionSupported() {
        return lastParameters != null && lastParameters.getMaxNumDetectedFaces() > 0;
    }

    @Override
    public String getWhiteBalance() {
        // Returns null until updateParameters has stored parameters.
        return lastParameters != null ? lastParameters.getWhiteBalance() : null;
    }

    @Override
    public boolean isVideoMode() {
        return false;
    }

    @Override
    public boolean isFocusAreaSupported() {
        // Only the area count is checked here, unlike focusSupported, which also needs the "auto"
        // mode.
        return maxNumFocusAreas > 0;
    }

    @Override
    public boolean isAfLockSupported() {
        return autoFocusLockSupported;
    }
}
