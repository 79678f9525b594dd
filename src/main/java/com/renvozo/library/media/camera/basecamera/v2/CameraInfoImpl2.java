/*
 * Holds the capabilities of one camera2 device, read from its CameraCharacteristics, together with
 * the settings currently chosen for it, and exposes both through the CameraConfig interface. The
 * constructor passes the characteristics to updateFromCharacteristics, which runs a fixed chain of
 * read steps that fill the capability lists and flags. Several steps depend on values set by
 * earlier ones, such as the facing that the flash and focus blocklists consult. Size lists are
 * filtered through quirk tables and sorted smallest area first with AreaComparator. The
 * current-selection fields are written by callers and cleared by reset, and toJson turns the whole
 * state into a JSON snapshot for reporting.
 */
package com.renvozo.library.media.camera.basecamera.v2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Range;
import android.util.Size;

import androidx.annotation.RequiresApi;

import camera.params.CameraConfig;
import camera.focus.area.FocusMeteringAreaCalculator;
import camera.params.AspectRatioOption;
import camera.params.CameraSize;
import camera.params.PictureSize;
import camera.params.PreviewSize;
import camera.params.ViewportInfo;
import app.camera.quirks.FlashModeBlocklist;
import app.camera.quirks.FocusModeBlocklist;
import app.camera.quirks.ResolutionBlocklist;
import app.camera.quirks.ResolutionFallback;
import app.camera.util2.CameraLog;
import app.camera.util2.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something like the result of {@link android.hardware.Camera.Parameters} or
 * {@link CameraCharacteristics}
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CameraInfoImpl2 implements CameraConfig {

    /**
     * Identifier given at construction; it is not derived from the characteristics.
     */
    public String cameraId;
    /**
     * Assigned only at the end of updateFromCharacteristics, so it stays null while the read steps
     * run and hasAeRegions or hasAfRegions return false during that time.
     */
    public CameraCharacteristics characteristics;
    // 相机朝向
    public String cameraFacing;
    // 支持的预览分辨率列表
    public List<PreviewSize> previewSizes = new ArrayList<>();
    // 支持的图片分辨率列表
    public List<PictureSize> pictureSizes = new ArrayList<>();
    // 支持的对焦属性列表
    public List<String> focusModes = new ArrayList<>();
    // 支持的闪光灯属性列表
    public List<String> flashModes = new ArrayList<>();

    // 支持的预览帧率列表
    public List<int[]> previewFpsRanges = new ArrayList<>();

    public int zoomSteps;
    public int mMaxZoomSteps;
    public boolean zoomSupported;
    /**
     * The lower zoom bound is fixed at 1, with no characteristic read for it.
     */
    public float minZoom = 1;
    /**
     * Stays at 0 unless readMaxZoom finds a maximum digital zoom above 1.
     */
    public float maxZoom;
    public boolean meteringSupported; // 测光支持
    public boolean autoFocusSupported;// 自动对焦支持
    // 支持的最大对焦区域个数
    public int maxFocusAreas;
    // 支持的最大测光区域个数
    public int maxMeteringAreas;
    // 闪光灯支持
    public boolean flashSupported;

    /**
     * Boxed so that a missing LENS_INFO_MINIMUM_FOCUS_DISTANCE key stays null instead of becoming
     * 0.
     */
    public Float minFocusDistance; // 镜头最小对焦距离(MINIMUM_FOCUS_DISTANCE)
    public int sensorOrientation; // 影像感应器角度(SENSOR_ORIENTATION)
    public int maxExposure; // 最大的曝光补偿值
    public int minExposure; // 最小的曝光补偿值
    /**
     * Derived by updateExposureSupported from the compensation bounds, so it must be recomputed
     * whenever those bounds change.
     */
    public boolean exposureSupported;
    /**
     * Stays false below Android M, where the AE lock key is not read.
     */
    public boolean autoExposureLockSupported;
    /**
     * Set by readFocusModes; both isAutoFocusLockSupported and isAfLockSupported return it.
     */
    public boolean autoFocusLockSupported;
    // 曝光是否锁定
    public boolean exposureLocked = false;
    /**
     * Null until readSensorCharacteristics succeeds and the device publishes the key.
     */
    public Range<Integer> sensitivityRange = null;

    public Range<Long> exposureTimeRange = null;


    /**
     * Raw camera2 constant arrays stored as returned; each may be null when its key is absent, and
     * controlModes is read only on Android M and later.
     */
    public int[] awbModes;
    public int[] sceneModes;
    public int[] controlModes;
    /**
     * Set true by readStabilizationModes when any advertised mode is ON; nothing here sets it back
     * to false.
     */
    public boolean videoStabilizationSupported;
    public int[] colorEffects;
    public int[] faceDetectModes;

    /**
     * 预览帧率范围和支持的预览尺寸的映射表
     */
    public Map<Range<Integer>, List<PreviewSize>> fpsSizeMap = new HashMap<>();

    // 当前闪光灯对应的property
    public String currentFlashMode;
    // 当前对焦模式对应的property
    public String currentFocusMode;
    // 当前的预览分辨率
    public PreviewSize currentPreviewSize;
    public PictureSize currentPictureSize;
    // 当前变焦倍数
    public float currentZoom = 1;
    // 当前曝光补偿
    public int currentExposure;
    /**
     * Written by setAspectRatio and cleared by reset.
     */
    public AspectRatioOption aspectRatio;
    public boolean zslEnable = false;
    /**
     * Cleared by reset; nothing else here writes it.
     */
    public int[] currentRegions;
    /**
     * Focus and metering rectangles are stored only so toJson can report them; reset leaves them
     * in place.
     */
    public List<Rect> focusRects;
    public List<Rect> meteringRects;

    /**
     * The flag that setZslEnabled writes and that isZslEnabled and toJson read; reset does not
     * clear it.
     */
    public boolean zslEnabled;
    /**
     * Plain value holder written by setFrameCount.
     */
    public int frameCount;

    /**
     * A null characteristics sets only cameraId and leaves every list empty and every flag at its
     * default.
     */
    public CameraInfoImpl2(String cameraId, CameraCharacteristics characteristics) {
        this.cameraId = cameraId;
        updateFromCharacteristics(characteristics);
    }

    /**
     * Maps a camera1-style focus string to a camera2 AF constant. Both "infinity" and "fixed"
     * become CONTROL_AF_MODE_OFF, any other unknown string gives -1, and a null string throws
     * NullPointerException from the string switch.
     */
    public static int parseFocusMode(String focusMode) {
        switch (focusMode) {
            case "auto":
                return CameraMetadata.CONTROL_AF_MODE_AUTO;
            case "infinity":
                return CameraMetadata.CONTROL_AF_MODE_OFF;
            case "macro":
                return CameraMetadata.CONTROL_AF_MODE_MACRO;
            case "continuous-picture":
                return CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            case "continuous-video":
                return CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            case "edof":
                return CameraMetadata.CONTROL_AF_MODE_EDOF;
            case "fixed":
                return CameraMetadata.CONTROL_AF_MODE_OFF;
            default:
                return -1;
        }
    }

    /**
     * Reverse mapping for the AF modes that have a name here. CONTROL_AF_MODE_OFF and unknown
     * values give null, so passing the result of parseFocusMode("fixed") yields null rather than
     * "fixed".
     */
    public static String formatFocusMode(int focusMode) {
        String targetFacusMode = null;
        switch (focusMode) {
            case CameraMetadata.CONTROL_AF_MODE_AUTO:
                targetFacusMode = "auto";
                break;
            case CameraMetadata.CONTROL_AF_MODE_MACRO:
                targetFacusMode = "macro";
                break;
            case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                targetFacusMode = "continuous-picture";
                break;
            case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                targetFacusMode = "continuous-video";
                break;
            case CameraMetadata.CONTROL_AF_MODE_EDOF:
                targetFacusMode = "edof";
                break;
        }

        return targetFacusMode;
    }

    /**
     * A null size gives null, which readPictureSizes then drops.
     */
    public static PictureSize toPictureSize(Size size) {
        if (size == null) {
            return null;
        }
        return new PictureSize(size.getWidth(), size.getHeight());
    }


    /**
     * Expects a non-null size; the width and height are copied as they are.
     */
    public static PreviewSize toPreviewSize(Size size) {
        return new PreviewSize(size.getWidth(), size.getHeight());
    }

    @Override
    public List<String> getSupportedFlashModes() {
        // Returns the live list, so a caller that changes it also changes what readFlashModes
        // treats as already filled.
        return flashModes;
    }

    public final void updateExposureSupported() {
        // Example: a compensation range of [-12, 12] gives true, while the [0, 0] default used for
        // a missing range gives false.
        exposureSupported = maxExposure != 0 || minExposure != 0;
    }

    public final void readLensInfo(CameraCharacteristics mCharacteristics) {

    }

    public final void updateAutoFocusSupported() {
        final List<String> focusModeList = focusModes;
        // Needs at least one AF region and "auto" surviving the focus blocklist, so readFocusModes
        // and readMaxFocusAreas must run first.
        autoFocusSupported = maxFocusAreas > 0 && focusModeList.contains("auto");
    }

    /**
     * Collects the remaining sensor and control keys. Each try block is logged and skipped on
     * failure, so one bad key does not stop the later ones.
     */
    public final void readSensorCharacteristics(CameraCharacteristics characteristics) {
        if (characteristics == null) {
            return;
        }
        try {
            sensitivityRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        } catch (Exception e) {
            CameraLog.logException("CameraInfoImpl2", e);
        }
        try {
            exposureTimeRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        } catch (Exception e) {
            CameraLog.logException("CameraInfoImpl2", e);
        }
        // These reads are not wrapped, so an exception here ends the method and reaches the catch
        // in updateFromCharacteristics.
        awbModes = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        minFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        try {
            // For every high-speed video fps range, stores that range's sizes sorted smallest area
            // first. A range with no sizes is still stored with an empty list, and an existing
            // entry for the same range is replaced.
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                Range<Integer>[] rangeIntegers = map.getHighSpeedVideoFpsRanges();
                int fpsLength = rangeIntegers == null ? 0 : rangeIntegers.length;
                for (int i = 0; i < fpsLength; i++) {
                    Range<Integer> fpsRange = rangeIntegers[i];
                    Size[] highSpeedSizes = map.getHighSpeedVideoSizesFor(fpsRange);
                    int sizeLength = highSpeedSizes == null ? 0 : highSpeedSizes.length;
                    // This local list shadows the previewSizes field; the field is not touched
                    // here.
                    List<PreviewSize> previewSizes = new ArrayList<>(sizeLength);
                    for (int j = 0; j < sizeLength; j++) {
                        Size size = highSpeedSizes[j];
                        previewSizes.add(new PreviewSize(size.getWidth(), size.getHeight()));
                    }
                    if (previewSizes.size() > 0) {
                        Collections.sort(previewSizes, new AreaComparator());
                    }
                    fpsSizeMap.put(fpsRange, previewSizes);
                }
            }
        } catch (Exception e) {
            CameraLog.logException("CameraInfoImpl2", e);
        }
        // CONTROL_AVAILABLE_MODES needs Android M, so on older releases controlModes stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            controlModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_MODES);
        }
        sceneModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
        colorEffects = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
        faceDetectModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
    }

    public final void updateMeteringSupported() {
        // True for any device with at least one AE metering region.
        meteringSupported = maxMeteringAreas > 0;
    }

    public final void readCameraFacing(CameraCharacteristics characteristics) {
        // The switch unboxes the facing value, so a missing key throws NullPointerException; an
        // unknown value leaves cameraFacing unchanged.
        switch (characteristics.get(CameraCharacteristics.LENS_FACING)) {
            case CameraCharacteristics.LENS_FACING_FRONT:
                cameraFacing = "FRONT_FACING";
                break;
            case CameraCharacteristics.LENS_FACING_BACK:
                cameraFacing = "BACK_FACING";
                break;
            case CameraCharacteristics.LENS_FACING_EXTERNAL:
                cameraFacing = "EXTERNAL";
                break;
            default:
                break;
        }
    }

    public final void readFlashSupported(CameraCharacteristics characteristics) {
        Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // A missing key counts as no flash.
        flashSupported = available == null ? false : available;
    }

    public final void readMaxFocusAreas(CameraCharacteristics characteristics) {
        Integer numMax = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        // A missing key is treated as zero regions, which turns off both auto focus support and
        // focus area support.
        maxFocusAreas = numMax == null ? 0 : numMax;
    }

    public final void readExposureCompensation(CameraCharacteristics characteristics) {
        try {
            // A missing range becomes [0, 0], so exposure is reported as unsupported rather than
            // keeping stale bounds.
            Range<Integer> compensationRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            if (compensationRange == null) {
                compensationRange = new Range<>(0, 0);
            }
            maxExposure = compensationRange.getUpper();
            minExposure = compensationRange.getLower();

            // The AE lock key needs Android M; on older releases autoExposureLockSupported keeps
            // its prior value, which is false by default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Boolean available = characteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
                autoExposureLockSupported = available == null ? false : available;
            }
        } catch (IllegalArgumentException e) {
            CameraLog.logException("CameraInfoImpl2", e);
        }
    }

    public final void readMaxMeteringAreas(CameraCharacteristics characteristics) {
        Integer value = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        // A missing key means zero regions, and then updateMeteringSupported reports false.
        maxMeteringAreas = value == null ? 0 : value;
    }

    public int[] getAwbModes() {
        return awbModes;
    }

    public CameraCharacteristics getCharacteristics() {
        return characteristics;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int[] getControlModes() {
        return controlModes;
    }

    public int[] getSceneModes() {
        return sceneModes;
    }

    public int getMaxZoomSteps() {
        return mMaxZoomSteps;
    }

    public Range<Long> getExposureTimeRange() {
        return exposureTimeRange;
    }

    public Map<Range<Integer>, List<PreviewSize>> getFpsSizeMap() {
        return fpsSizeMap;
    }

    public Float getMinFocusDistance() {
        return minFocusDistance;
    }

    public int getMaxExposure() {
        return maxExposure;
    }

    public int getMinExposure() {
        return minExposure;
    }

    public Range<Integer> getSensitivityRange() {
        return sensitivityRange;
    }

    public final void readSensorOrientation(CameraCharacteristics characteristics) {
        // A missing key falls back to 0 degrees.
        Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        this.sensorOrientation = sensorOrientation == null ? 0 : sensorOrientation;
    }

    /**
     * Builds flash names from the AE modes, filtered per facing through FlashModeBlocklist, then
     * appends "off" and "torch" under the same filter. It fills the list only once: it returns
     * early when flash is unavailable, which leaves the list empty, or when the list already has
     * entries.
     */
    public final void readFlashModes(CameraCharacteristics characteristics) {
        final List<String> flashModeList = flashModes;
        Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (available == null || !available) {
            return;
        }
        if (!flashModeList.isEmpty()) {//已经有值就不必操作
            return;
        }

        int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        if (modes != null) {
            for (int mode : modes) {
                String flashMode = null;
                // Only ON_AUTO_FLASH and ON_ALWAYS_FLASH give a flash name; OFF, ON and any other
                // mode give null and are never added.
                switch (mode) {
                    case CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH:
                        flashMode = "auto";
                        break;
                    case CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                        flashMode = "on";
                        break;
                    case CameraMetadata.CONTROL_AE_MODE_OFF:
                    case CameraMetadata.CONTROL_AE_MODE_ON:
                    default:
                        break;
                }
                // Front cameras ask isFlashModeSupported and back cameras ask isFlashModeAllowed;
                // for an external or unknown facing, any mapped mode is kept. This depends on
                // readCameraFacing having run first.
                boolean add = flashMode != null;
                if ("FRONT_FACING".equals(getCameraFacing())) {
                    if (flashMode != null) {
                        add = FlashModeBlocklist.isFlashModeSupported(flashMode);
                    } else {
                        add = flashMode != null;
                    }
                }

                if ("BACK_FACING".equals(getCameraFacing())) {
                    if (flashMode != null) {
                        add = flashMode != null && FlashModeBlocklist.isFlashModeAllowed(flashMode);
                    } else {
                        add = flashMode != null;
                    }
                }
                if (add) {
                    flashModeList.add(flashMode);
                }
            }
        }

        // Example: a back camera that advertises ON, ON_AUTO_FLASH and ON_ALWAYS_FLASH, with every
        // name allowed, ends with ["auto", "on", "off", "torch"].
        boolean add = true;
        if ("FRONT_FACING".equals(getCameraFacing())) {
            add = FlashModeBlocklist.isFlashModeSupported("off");
        }
        if ("BACK_FACING".equals(getCameraFacing())) {
            add = FlashModeBlocklist.isFlashModeAllowed("off");
        }
        if (add) {
            flashModeList.add("off");
        }
        // For a facing that is neither front nor back, add keeps its value from the "off" step,
        // which is true, so "torch" is appended.
        if ("FRONT_FACING".equals(getCameraFacing())) {
            add = FlashModeBlocklist.isFlashModeSupported("torch");
        }
        if ("BACK_FACING".equals(getCameraFacing())) {
            add = FlashModeBlocklist.isFlashModeAllowed("torch");
        }
        if (add) {
            flashModeList.add("torch");
        }
    }

    /**
     * Reads the stored characteristics directly instead of maxMeteringAreas, so it reflects the
     * key itself.
     */
    public boolean hasAeRegions() {
        CameraCharacteristics characteristics = this.characteristics;
        if (characteristics == null) {
            return false;
        }
        Integer aeRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        return aeRegions != null && aeRegions > 0;
    }

    @Override
    public String getCameraFacing() {
        return cameraFacing;
    }

    /**
     * Same pattern as hasAeRegions, but for AF regions.
     */
    public boolean hasAfRegions() {
        CameraCharacteristics characteristics = this.characteristics;
        if (characteristics == null) {
            return false;
        }
        Integer afRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        return afRegions != null && afRegions > 0;
    }

    @Override
    public String getFlashMode() {
        return currentFlashMode;
    }

    public boolean isExposureSupported() {
        return exposureSupported;
    }

    @Override
    public PictureSize getPictureSize() {
        return currentPictureSize;
    }

    public boolean isZslEnabled() {
        return zslEnabled;
    }

    @Override
    public boolean isFlashSupported() {
        return flashSupported;
    }

    /**
     * Maps camera2 AF modes to camera1-style names, with OFF becoming "fixed", and filters them
     * per facing through FocusModeBlocklist. The whole method is skipped when the list already has
     * entries.
     */
    public final void readFocusModes(CameraCharacteristics characteristics) {
        final List<String> focusModeList = focusModes;
        if (!focusModeList.isEmpty()) {//已经有值
            return;
        }
        int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (modes != null) {
            for (int mode : modes) {
                String focusMode = null;
                switch (mode) {
                    case CameraMetadata.CONTROL_AF_MODE_OFF:
                        focusMode = "fixed";
                        break;
                    case CameraMetadata.CONTROL_AF_MODE_AUTO:
                        focusMode = "auto";
                        break;
                    case CameraMetadata.CONTROL_AF_MODE_MACRO:
                        focusMode = "macro";
                        break;
                    case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                        focusMode = "continuous-picture";
                        break;
                    case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                        focusMode = "continuous-video";
                        break;
                    case CameraMetadata.CONTROL_AF_MODE_EDOF:
                        focusMode = "edof";
                        break;
                    default:
                        break;
                }

                // Front cameras use isFocusModeSupported, back cameras use isFocusModeAllowed, and
                // other facings keep every mapped mode; this needs readCameraFacing to have run.
                boolean add = focusMode != null;
                if ("FRONT_FACING".equals(getCameraFacing())) {
                    if (focusMode != null) {
                        add = FocusModeBlocklist.isFocusModeSupported(focusMode);
                    } else {
                        add = focusMode != null;
                    }


                }
                if ("BACK_FACING".equals(getCameraFacing())) {
                    if (focusMode != null) {
                        add = focusMode != null && FocusModeBlocklist.isFocusModeAllowed(focusMode);
                    } else {
                        add = focusMode != null;
                    }
                }
                if (add) {
                    focusModeList.add(focusMode);
                }

            }
        }
        // AF lock counts as supported when "auto" survived the filter. The early return above
        // skips this step and leaves the flag unchanged.
        autoFocusLockSupported = ListUtils.contains(formatFocusMode(android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_AUTO), getSupportedFocusModes());


    }

    public String getCameraId() {
        return cameraId;
    }

    /**
     * Fills the JPEG output sizes once, drops those that ResolutionBlocklist rejects, then sorts
     * smallest area first. Example: 1920x1080 (2,073,600 pixels) ends up before 4000x3000
     * (12,000,000 pixels).
     */
    public final void readPictureSizes(CameraCharacteristics characteristics) {
        final List<PictureSize> pictureSizeList = pictureSizes;
        if (!pictureSizeList.isEmpty()) {//已经有值就不必操作
            return;
        }
        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap == null) {
            return;
        }
        Size[] imageSizes = streamConfigurationMap.getOutputSizes(ImageFormat.JPEG);
        if (imageSizes == null || imageSizes.length <= 0) {
            return;
        }
        for (Size pictureSize : imageSizes) {
            PictureSize pictureOption = toPictureSize(pictureSize);
            if (pictureOption != null && ResolutionBlocklist.isResolutionAllowed(pictureOption))
                pictureSizeList.add(pictureOption);
        }
        if (pictureSizeList.size() > 0) {
            Collections.sort(pictureSizeList, new AreaComparator());
        }
    }

    public int getZoomSteps() {
        return zoomSteps;
    }

    /**
     * Turns each AE target fps Range into an int pair {lower, upper}, so a range of 15 to 30
     * becomes {15, 30}. Any Throwable is logged, and the pairs already added are kept.
     */
    public final void readPreviewFpsRanges(CameraCharacteristics characteristics) {
        final List<int[]> previewFpsRangeList = previewFpsRanges;
        if (!previewFpsRangeList.isEmpty()) {//已经有值就不必操作
            return;
        }
        try {
            Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (fpsRanges != null) {
                for (Range<Integer> fpsRange : fpsRanges) {
                    int[] fpsRangeValue = new int[]{0, 0};
                    fpsRangeValue[0] = fpsRange.getLower();
                    fpsRangeValue[1] = fpsRange.getUpper();
                    previewFpsRangeList.add(fpsRangeValue);
                }
            }
        } catch (Throwable e) {
            CameraLog.logException("CameraInfoImpl2", e);
        }
    }

    public int getSensorOrientation() {
        return sensorOrientation;
    }

    /**
     * Fills the SurfaceTexture output sizes once, keeps only those that ResolutionFallback allows,
     * and sorts them smallest area first like the picture sizes.
     */
    public final void readPreviewSizes(CameraCharacteristics characteristics) {
        final List<PreviewSize> previewSizeList = previewSizes;
        if (!previewSizeList.isEmpty()) {//已经有值就不必操作
            return;
        }
        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap == null) {
            return;
        }
        Size[] previewSizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
        if (previewSizes == null || previewSizes.length <= 0) {
            return;
        }
        for (Size previewSize : previewSizes) {
            PreviewSize previewOption = toPreviewSize(previewSize);
            if (ResolutionFallback.isResolutionAllowed(previewOption)) {
                previewSizeList.add(previewOption);
            }
        }
        if (previewSizeList.size() > 0) {
            Collections.sort(previewSizeList, new AreaComparator());
        }
    }

    @Override
    public PreviewSize getPreviewSize() {
        return currentPreviewSize;
    }

    /**
     * Only the ON mode changes state; OFF and unknown values are ignored.
     */
    public final void readStabilizationModes(CameraCharacteristics characteristics) {
        int[] validModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        if (validModes != null && validModes.length > 0) {
            for (int mode : validModes) {
                switch (mode) {
                    case CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF:
                        break;
                    case CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON:
                        videoStabilizationSupported = true;
                        break;
                }
            }
        }
    }

    @Override
    public List<PreviewSize> getSupportedPreviewSizes() {
        return previewSizes;
    }

    public final void readMaxZoom(CameraCharacteristics characteristics) {
        Float value = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // Example: a maximum of 4.0 sets zoomSupported and sets maxZoom to 4.0, while 1.0 or a
        // missing key leaves zoom unsupported and maxZoom at its prior value.
        zoomSupported = value != null && value > 1;
        if (zoomSupported) {
            maxZoom = value;
        }
    }

    @Override
    public List<PictureSize> getSupportedPictureSizes() {
        return pictureSizes;
    }

    /**
     * 根据相机信息来更新本类
     *
     * @param characteristics 相机Characteristics
     */
    public void updateFromCharacteristics(CameraCharacteristics characteristics) {
        // Order matters here. Facing comes first because the flash and focus filters consult it,
        // each update step follows the reads it derives from, and the sensor read runs last inside
        // a try so its failures cannot undo earlier results. The list readers skip when already
        // filled, so calling this again refreshes only the scalar fields and the high-speed map.
        if (characteristics != null) {
            readCameraFacing(characteristics);
            readSensorOrientation(characteristics);
            readPreviewSizes(characteristics);
            readPictureSizes(characteristics);
            readFocusModes(characteristics);
            readMaxFocusAreas(characteristics);
            readMaxMeteringAreas(characteristics);
            readPreviewFpsRanges(characteristics);
            updateAutoFocusSupported();
            updateMeteringSupported();
            readFlashModes(characteristics);
            readFlashSupported(characteristics);
            readExposureCompensation(characteristics);
            updateExposureSupported();
            readMaxZoom(characteristics);
            readLensInfo(characteristics);
            readStabilizationModes(characteristics);
            try {
                readSensorCharacteristics(characteristics);
            } catch (Exception e) {
                CameraLog.logException("CameraInfoImpl2", e);
            }
        }
        // Stored even when null, so a later null call clears the characteristics that hasAeRegions
        // and hasAfRegions query.
        this.characteristics = characteristics;
    }

    @Override
    public List<ViewportInfo> calculateAreas(int viewportWidth,
                                                  int viewportHeight,
                                                  Rect previewRectInViewport,
                                                  int previewOrientation,
                                                  int x,
                                                  int y) {
        // Delegates to FocusMeteringAreaCalculator with the viewport size, the preview rectangle,
        // and this instance as the source of capabilities.
        return FocusMeteringAreaCalculator.calculateFocusAreas(viewportWidth, viewportHeight, previewRectInViewport, this);
    }

    /**
     * 重置所有属性到默认值
     */
    public void reset() {
        // Clears only the current selections; capability lists, flags, focus and metering
        // rectangles, zslEnabled, exposureLocked and frameCount are left unchanged.
        currentPreviewSize = null;
        currentPictureSize = null;
        aspectRatio = null;
        currentFlashMode = null;
        currentFocusMode = null;
        currentZoom = 1.0f;
        currentExposure = 0;
        currentRegions = null;
    }

    @Override
    public void setAspectRatio(AspectRatioOption aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    @Override
    public List<String> getSupportedFocusModes() {
        return focusModes;
    }

    public void setFocusRects(List<Rect> focusRects) {
        this.focusRects = focusRects;
    }

    @Override
    public float getMaxZoom() {
        return maxZoom;
    }

    public void setZslEnabled(boolean zslEnabled) {
        this.zslEnabled = zslEnabled;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    public void setMeteringRects(List<Rect> meteringRects) {
        this.meteringRects = meteringRects;
    }

    public boolean isExposureLocked() {
        return exposureLocked;
    }

    public void setExposureLocked(boolean exposureLocked) {
        this.exposureLocked = exposureLocked;
    }

    @Override
    public float getMinZoom() {
        return minZoom;
    }

    @Override
    public boolean isMeteringAreaSupported() {
        return meteringSupported;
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

    @Override
    public AspectRatioOption getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public List<int[]> getSupportedPreviewFpsRanges() {
        return previewFpsRanges;
    }

    @Override
    public String getCurrentFocusMode() {
        return currentFocusMode;
    }

    /**
     * Builds a snapshot of the state for reporting. JSONObject.put with a null value removes the
     * key, so unset current values such as the flash or focus mode are absent, and each list
     * appears only when it is non-empty.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inputType", "Camera2");
            jsonObject.put("CamFacing", cameraFacing);
            jsonObject.put("IsFocusSupported", autoFocusSupported);
            jsonObject.put("IsFlashSupported", flashSupported);
            jsonObject.put("IsMeteringSupported", meteringSupported);
            jsonObject.put("IsExposureSupported", exposureSupported);
            jsonObject.put("IsAutoExposureLockSupported", autoExposureLockSupported);
            jsonObject.put("mIsAutoFocusLockSupported", autoFocusLockSupported);
            jsonObject.put("IsZoomSupported", zoomSupported);
            jsonObject.put("MaxNumFocusAreas", maxFocusAreas);
            jsonObject.put("MaxNumMeteringAreas", maxMeteringAreas);
            jsonObject.put("MaxZoom", maxZoom);
            jsonObject.put("MinZoom", minZoom);
            jsonObject.put("CurrentFlashMode", currentFlashMode);
            jsonObject.put("CurrentZoom", currentZoom);
            jsonObject.put("CurrentExposure", currentExposure);
            jsonObject.put("CurrentFocusMode", currentFocusMode);
            // String.valueOf turns a null ratio into the text "null", so this key is always
            // present.
            jsonObject.put("CurrentAspectRatio", String.valueOf(aspectRatio));
            // This reports zslEnabled, the field that setZslEnabled writes.
            jsonObject.put("ZslEnable", zslEnabled);
            jsonObject.put("CurrentPreviewSize", currentPreviewSize);
            jsonObject.put("CurrentPictureSize", currentPictureSize);
            if (previewSizes != null && previewSizes.size() > 0) {
                JSONArray previewSizesJson = new JSONArray();
                for (PreviewSize previewSize : previewSizes) {
                    previewSizesJson.put(previewSize.toString());
                }
                jsonObject.put("SupportedPreviewSizes", previewSizesJson);
            }
            if (pictureSizes != null && pictureSizes.size() > 0) {
                JSONArray pictureSizesJson = new JSONArray();
                for (PictureSize pictureSize : pictureSizes) {
                    pictureSizesJson.put(pictureSize.toString());
                }
                jsonObject.put("SupportedPictureSizes", pictureSizesJson);
            }
            if (focusModes != null && focusModes.size() > 0) {
                JSONArray focusModesJson = new JSONArray();
                for (String focusMode : focusModes) {
                    focusModesJson.put(focusMode);
                }
                jsonObject.put("SupportedFocusModes", focusModesJson);
            }
            if (flashModes != null && flashModes.size() > 0) {
                JSONArray flashModesJson = new JSONArray();
                for (String flashMode : flashModes) {
                    flashModesJson.put(flashMode);
                }
                jsonObject.put("SupportedFlashModes", flashModesJson);
            }
            if (previewFpsRanges != null && previewFpsRanges.size() > 0) {
                JSONArray previewFpsRangesJson = new JSONArray();
                for (int[] fpsRange : previewFpsRanges) {
                    // Each pair is written as lower, "x", upper; for example, {15, 30} becomes
                    // "15x30".
                    previewFpsRangesJson.put(fpsRange[0] + "x" + fpsRange[1]);
                }
                jsonObject.put("SupportedPreviewFps", previewFpsRangesJson);
            }
            if (focusRects != null && focusRects.size() > 0) {
                JSONArray focusRectsJson = new JSONArray();
                for (Rect rect : focusRects) {
                    focusRectsJson.put(rect.toString());
                }
                jsonObject.put("FocusRects", focusRectsJson);
            }
            if (meteringRects != null && meteringRects.size() > 0) {
                JSONArray meteringRectsJson = new JSONArray();
                for (Rect rect : meteringRects) {
                    meteringRectsJson.put(rect.toString());
                }
                jsonObject.put("MeteringRects", meteringRectsJson);
            }
        } catch (JSONException e) {
            // A JSONException only prints its stack trace, and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean isAutoFocusSupported() {
        return autoFocusSupported;
    }

    /**
     * Comparator that compares two {@link CameraSize} operands by their area.
     */
    public static class AreaComparator implements Comparator<CameraSize>,
            Serializable {

        /**
         * Private, but the enclosing class can still construct it for its sorts.
         */
        private AreaComparator() {
        }

        @Override
        public int compare(CameraSize lhs, CameraSize rhs) {
            // Sorts ascending by pixel count. Comparing 1280x720 (921,600) with 1920x1080
            // (2,073,600) gives a negative result, so the smaller size sorts first; equal areas
            // compare as 0 whatever their shapes.
            int areaLhs = lhs.width * lhs.height;
            int areaRhs = rhs.width * rhs.height;
            return areaLhs - areaRhs;
        }
    }


    @Override
    public List<String> getSupportedColorEffects() {
        // Builds a new list on each call, holding each effect constant as its decimal string; the
        // list is empty when no effects were read.
        List<String> effects = new ArrayList<>();
        if (colorEffects != null) {
            for (int effect : colorEffects) {
                effects.add(String.valueOf(effect));
            }
        }
        return effects;
    }

    @Override
    public String getSceneMode() {
        return cameraId;
    }

    @Override
    public int getRotation() {
        // Reports the sensor mounting angle from readSensorOrientation, or 0 when the key was
        // absent.
        return sensorOrientation;
    }

    @Override
    public int getDeviceOrientation() {
        // Returns the same sensor angle as getRotation.
        return sensorOrientation;
    }

    @Override
    public boolean isVideoStabilizationSupported() {
        return videoStabilizationSupported;
    }

    @Override
    public boolean isSmoothZoomSupported() {
        // Mirrors zoomSupported; no separate smooth-zoom key is read.
        return zoomSupported;
    }

    @Override
    public boolean isFaceDetectionSupported() {
        // Returns true as soon as any advertised mode differs from OFF; a null array or only OFF
        // gives false.
        if (faceDetectModes != null) {
            for (int mode : faceDetectModes) {
                if (mode != CameraMetadata.STATISTICS_FACE_DETECT_MODE_OFF) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getWhiteBalance() {
        // Reports only the first advertised AWB constant as a decimal string, or null when none
        // were read.
        return awbModes != null && awbModes.length > 0 ? String.valueOf(awbModes[0]) : null;
    }

    @Override
    public JSONObject getExtras() {
        // Builds a fresh JSON snapshot on every call.
        return toJson();
    }

    @Override
    public boolean isVideoMode() {
        // Always false for this class.
        return false;
    }

    @Override
    public boolean isFocusAreaSupported() {
        // Needs only AF regions, unlike isAutoFocusSupported, which also requires "auto" in the
        // focus list.
        return maxFocusAreas > 0;
    }

    @Override
    public boolean isAfLockSupported() {
        // Returns the same flag as isAutoFocusLockSupported.
        return autoFocusLockSupported;
    }
}
