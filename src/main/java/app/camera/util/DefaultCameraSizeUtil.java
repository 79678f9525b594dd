/*
 * Chooses preview and picture sizes from camera-supported lists using the device tier and
 * per-model limits from DeviceCapability, and computes a scale factor from the preview to a
 * smaller working size. selectPreviewSize runs getPreviewSizeForMax with the default limit and,
 * when the camera check passes and a higher limit exists, runs it again with that limit. It
 * returns the larger pick only on high-level devices. getPreviewSizeForMax passes its ratio pick
 * through getPerfectPreviewSize, which may switch it to a nearby size with a standard edge.
 * getPictureSize splits its candidates around the device's maximum picture width and takes the
 * nearer side.
 */
package app.camera.util;

import android.os.Build;

import app.camera.util2.BitmapUtils;
import app.camera.util2.CameraLog;
import app.state.AppState;
import camera.params.CameraSize;
import camera.params.PictureSize;
import camera.params.PreviewSize;

import java.util.Arrays;
import java.util.List;

public class DefaultCameraSizeUtil {

    /**
     * Edge lengths that getPreviewSizeForMax treats as standard. The field is public, static and
     * reassignable, and the loop there checks it for null before use.
     */
    public static List<Integer> STANDARD_DIMENSIONS = Arrays.asList(360, 480, 640, 720, 960, 1080, 1280, 1440, 1920, 2160, 2560, 2880, 3240);

    /**
     * Returns the working-size height divided by the preview height, capped at 1. For example, on
     * a high-level device a 2560x1440 preview maps to 1920x1080, giving 1080/1440 = 0.75, and a
     * 1920x1080 preview maps to itself, giving 1.0.
     */
    public static float computeScaleRatio(PictureSize pictureSize, PreviewSize previewSize) {

        CameraSize AbRealPreviewSize = null;
        if (previewSize.width < 1440) {
            String warnInfo = "current preview max size = " + previewSize.width;
            CameraLog.logWarn("DefaultCameraSizeUtil", warnInfo);
        } else {
            int mostLevelSize = 1920;
            // Previews from 1440 to 1919 wide use 1440 as the level; for example, 1600x900 maps to
            // 1440x810 (1440*9/16).
            if (previewSize.width < 1920) {
                mostLevelSize = 1440;
            }
            //1440 1440*810 ,1920,1920*1080

            if (DeviceCapability.isHighLevelDevice()) {
                float targetRatio = (float) previewSize.width * 1.0f / (float) previewSize.height;
                if (CameraSizeUtil.isAspectRatioClose(targetRatio, 16f / 9)) {
                    AbRealPreviewSize = new PreviewSize(mostLevelSize, (int) (mostLevelSize * 9.0f / 16.0f));
                } else {
                    // Any ratio not close to 16:9 maps to 1440x1080, whichever level was chosen.
                    AbRealPreviewSize = new PreviewSize(1440, 1080);
                }
            } else {
                String warnInfo = "current preview is low level";
                CameraLog.logWarn("DefaultCameraSizeUtil", warnInfo);
            }
        }

        float finalScale = 1.0f;
        CameraSize realPreivewSize;
        if (AbRealPreviewSize != null) {
            String warnInfo = "current preview in ab size = " + AbRealPreviewSize.width
                    + "*" + AbRealPreviewSize.height + " previewSize=" + previewSize.width + "*" + previewSize.height;
            CameraLog.logWarn("DefaultCameraSizeUtil", warnInfo);
            // 结果不使用，仍以 AB 尺寸为准
            getDefaultSizeForRatio((float) pictureSize.width * 1.0f / (float) pictureSize.height);
            realPreivewSize = AbRealPreviewSize;
        } else {
            // Without a fixed working size, the tier default for the picture's ratio is used.
            realPreivewSize = getDefaultSizeForRatio((float) pictureSize.width * 1.0f / (float) pictureSize.height);
        }

        if (realPreivewSize != null) {
            finalScale = (float) realPreivewSize.height * 1.0f / (float) previewSize.height * 1.0f;

        }

        // The clamp keeps the working size from enlarging the preview; for example, a high-tier
        // 4:3 default of 1024x768 against a 1280x720 preview gives 768/720 = 1.067, which becomes
        // 1.0.
        if (finalScale > 1.0f) {
            finalScale = 1.0f;
        }

        return finalScale;

    }

    /**
     * Returns the standard-edge candidate only when both sizes are at least 640x480 and each
     * dimension differs by under 200; otherwise it keeps the ratio pick. A null or too-small ratio
     * pick becomes 640x480. For example, 1920x1088 with standard 1920x1080 returns 1920x1080, but
     * with standard 1280x720 it keeps 1920x1088.
     */
    public static PreviewSize getPerfectPreviewSize(PreviewSize normalPreviewSize, PreviewSize repairAbPreivewSize) {
        if (normalPreviewSize == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("DefaultCameraSizeUtil", "getPerfectPrevieSize normalPreviewSize is null");
            }
            return new PreviewSize(640, 480);
        }

        if (isOverLimitPreviewSize(normalPreviewSize)) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("DefaultCameraSizeUtil", "getPerfectPrevieSize normalPreviewSize is isOverLimitPreviewSize");
            }
            if (isOverLimitPreviewSize(repairAbPreivewSize)) {
                if (Math.abs(normalPreviewSize.width - repairAbPreivewSize.width) < 200 && Math.abs(normalPreviewSize.height - repairAbPreivewSize.height) < 200) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logWarn("DefaultCameraSizeUtil", "getPerfectPrevieSize return standPreviewSize=" + repairAbPreivewSize);
                    }
                    return repairAbPreivewSize;
                }
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("DefaultCameraSizeUtil", "getPerfectPrevieSize return normalPreviewSize=" + normalPreviewSize);
            }
            return normalPreviewSize;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn("DefaultCameraSizeUtil", "getPerfectPrevieSize normalPreviewSize is not overLimitPreviewSize");
        }
        return new PreviewSize(640, 480);
    }

    /**
     * True for at least 640x480. A null size gives false, so a missing standard candidate falls
     * through to the ratio pick.
     */
    public static boolean isOverLimitPreviewSize(PreviewSize size) {

        if (size == null) {
            return false;
        }

        if (size.width >= 640 && size.height >= 480) {
            return true;
        }
        return false;
    }

    /**
     * Tiers come from the getTotalMemoryGb figure (total kB / 1024) and the screen's short side,
     * and the three flags can all be false. The checks below take low, then mid, then high, and a
     * device with no tier gets the middle size. For example, 3000 with a 720 short side is neither
     * mid (3000 ≥ 1536) nor high (720 < 1080), so it gets 960x540 for 16:9.
     */
    public static PreviewSize getDefaultSizeForRatio(float ratio) {
        long memory = DeviceCapability.getTotalMemoryGb();

        boolean isLowLevelDevice = isLowMemory(memory) || DeviceCapability.getScreenShortSide() < 720;

        boolean isMidLevelDevice = isMidMemory(memory) && (720 <= DeviceCapability.getScreenShortSide() &&
                DeviceCapability.getScreenShortSide() < 1080);


        boolean isHighLevelDevice = isHighMemory(memory) && DeviceCapability.getScreenShortSide() >= 1080;

        String model = Build.MODEL;
        // Per-model overrides: the first model is never low, and for a ratio not close to 16:9 it
        // returns 960x720 directly; otherwise it is forced high. The second model is forced mid.
        if ("PEMM00".equalsIgnoreCase(model)) {
            isLowLevelDevice = false;
        }
        if ("vivo Y17T".equalsIgnoreCase(model)) {
            isMidLevelDevice = true;
            isLowLevelDevice = false;
        }

        if ("PEMM00".equalsIgnoreCase(model)) {
            if (!isAspectRatioMatch(ratio, 16f / 9)) {
                return new PreviewSize(960, 720);
            }
            isHighLevelDevice = true;
            isMidLevelDevice = false;
        }

        if (isAspectRatioMatch(ratio, 16f / 9)) {
            if (isLowLevelDevice) {
                return new PreviewSize(640, 360);

            }

            if (isMidLevelDevice) {
                return new PreviewSize(864, 480);
            }

            if (isHighLevelDevice) {
                return new PreviewSize(1280, 720);
            }

            return new PreviewSize(960, 540);

        } else {
            if (isLowLevelDevice) {
                return new PreviewSize(480, 360);
            }
            if (isMidLevelDevice) {
                return new PreviewSize(640, 480);
            }

            if (isHighLevelDevice) {
                return new PreviewSize(1024, 768);
            }

            return new PreviewSize(800, 600);
        }
    }

    public static PictureSize getPictureSize(List<PictureSize> sizes, float targetRatio) {
        // A null list returns null, while a list with no matching size gets 640x480 below.
        if (sizes == null) {
            return null;
        }


        PictureSize lowerCameraSize = null;
        PictureSize higherCameraSize = null;

        int targetMaxSize = DeviceCapability.getMaxPictureSize();

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < sizes.size(); i++) {
            PictureSize size = sizes.get(i);
            // Sizes with a longer side above 4096 are ignored and also left out of the log string.
            if (Math.max(size.width, size.height) <= 4096) {
                if (Math.abs((float) size.width / size.height - targetRatio) < 0.05f) {
                    if (size.width > targetMaxSize) {
                        // A candidate wider than the limit goes to the higher side and replaces
                        // the current one if its width or its height is smaller; the lower side
                        // mirrors this with larger. Because either dimension can trigger a
                        // replacement, the result can depend on list order.
                        if (higherCameraSize == null || size.width < higherCameraSize.width
                                || size.height < higherCameraSize.height) {
                            higherCameraSize = size;
                        }
                    } else {
                        if (lowerCameraSize == null || size.width > lowerCameraSize.width
                                || size.height > lowerCameraSize.height) {
                            lowerCameraSize = size;
                        }
                    }
                }
                stringBuffer.append(size.toString());
                if (i != sizes.size() - 1) {
                    stringBuffer.append(",");
                }
            }
        }

        if (higherCameraSize == null && lowerCameraSize == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("DefaultCameraSizeUtil", "getPictureSize low and higher all null return normal size ");
            }
            return new PictureSize(640, 480);
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn("DefaultCameraSizeUtil", "SupportPictureSize = [" + stringBuffer.toString() + "]");
            CameraLog.logWarn("DefaultCameraSizeUtil", "getPictureSize targetMaxSize = " + targetMaxSize + " higherCameraSize = "
                    + higherCameraSize + " lowerCameraSize=" + lowerCameraSize);
        }

        if (higherCameraSize != null && lowerCameraSize == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("DefaultCameraSizeUtil", "getPictureSize useHigherCameraSize = [" + higherCameraSize + "]");
            }
            return higherCameraSize;
        } else if (lowerCameraSize != null && higherCameraSize == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("DefaultCameraSizeUtil", "getPictureSize useLowerCameraSize = [" + lowerCameraSize + "]");
            }
            return lowerCameraSize;
        } else {

            // When both sides exist, lower wins only if it is closer to the limit in width and
            // wider than 1440. For example, with a limit of 2560, lower 2448 and higher 3264, the
            // distances are 112 and 704, so 2448 is returned.
            if (Math.abs(higherCameraSize.width - targetMaxSize) > Math.abs(lowerCameraSize.width - targetMaxSize) && lowerCameraSize.width > 1440) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn("DefaultCameraSizeUtil", "getPictureSize useLowerCameraSize = [" + lowerCameraSize + "]");
                }
                return lowerCameraSize;
            }


            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("DefaultCameraSizeUtil", "getPictureSize useHigherCameraSize = [" + higherCameraSize + "]");
            }

            return higherCameraSize;
        }
    }


    /**
     * A per-model config replaces the default and high limits unless its value is 0 or less.
     */
    public static PreviewSize selectPreviewSize(List<PreviewSize> sizes, float targetRatio) {
        PreviewSize normalPreviewSize = null;
        PreviewSize repairAbSpeacalSize = null;

        DeviceCapability.DeviceModelConfig deviceConfig = DeviceCapability.findDeviceConfig();

        int defaultMaxSize = DeviceCapability.getDefaultMaxPreviewSize();
        if (deviceConfig != null) {
            defaultMaxSize = deviceConfig.previewSize;
            if (deviceConfig.previewSize <= 0) {
                defaultMaxSize = DeviceCapability.getDefaultMaxPreviewSize();
            }
        }
        normalPreviewSize = getPreviewSizeForMax(sizes, targetRatio, defaultMaxSize);

        if (BitmapUtils.isCameraSupported(AppState.getInstance().getContext())) {

            int highMaxSize = DeviceCapability.getMaxPreviewSizeLimit();
            if (deviceConfig != null) {
                highMaxSize = deviceConfig.highPreviewSize;
                if (deviceConfig.highPreviewSize <= 0) {
                    highMaxSize = DeviceCapability.getMaxPreviewSizeLimit();
                }
            }
            // The higher-limit pick is computed only when the camera check passes for the app
            // context and that limit exceeds the default.
            if (highMaxSize > defaultMaxSize) {
                repairAbSpeacalSize = getPreviewSizeForMax(sizes, targetRatio, highMaxSize);
            }
        }

        // normalPreviewSize is non-null here because getPreviewSizeForMax returns a size on every
        // path. The larger pick must beat it in both dimensions; for example, 2560x1440 against
        // 1920x1080 qualifies, but it is returned only on a high-level device.
        if (repairAbSpeacalSize != null && repairAbSpeacalSize.width > normalPreviewSize.width &&
                repairAbSpeacalSize.height > normalPreviewSize.height) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("DefaultCameraSizeUtil", "support biggerPreview smallPreview = " + normalPreviewSize + " higherPreviewSize = " + repairAbSpeacalSize + " isVHightDevice = " + DeviceCapability.isHighLevelDevice());
            }

            if (DeviceCapability.isHighLevelDevice()) {
                return repairAbSpeacalSize;
            }

        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("DefaultCameraSizeUtil", "do not support biggerPreview smallPreview = " + normalPreviewSize);
            }
        }
        return normalPreviewSize;

    }


    /**
     * The cap comes from maxDefinedSize, with the height at 9/16 or 3/4 of it by integer division.
     * Only the width is compared, with a tolerance of 10 px for exact ratios and 29 px for loose
     * ones, for example 2596 giving 2596x1460.
     */
    public static PreviewSize getPreviewSizeForMax(List<PreviewSize> sizes, float targetRatio, int maxDefinedSize) {

        if (sizes == null || sizes.isEmpty()) {
            return new PreviewSize(640, 480);
        }

        //ASUS_T00F 在 4:3 时直接使用 1024x768
        if ("ASUS_T00F".equals(Build.MODEL) && Math.abs(targetRatio - 4f / 3) < 0.05) {
            for (PreviewSize size : sizes) {
                if (size.width == 1024 && size.height == 768) {
                    return size;
                }
            }
        }

        PreviewSize optimalSize;
        PreviewSize optimalSizeDiff;

        final CameraSize definedMaxCameraSize;

        if (isAspectRatioMatch(targetRatio, 16f / 9)) {
            definedMaxCameraSize = new PreviewSize(maxDefinedSize, maxDefinedSize * 9 / 16);
        } else {
            definedMaxCameraSize = new PreviewSize(maxDefinedSize, maxDefinedSize * 3 / 4);
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("DefaultCameraSizeUtil", "getPreviewSize definedMaxCameraSize=" + definedMaxCameraSize);
        }

        if (CameraLog.isEnabled()) {
            StringBuffer sizeLog = new StringBuffer();
            for (int j = 0; j < sizes.size(); j++) {
                CameraSize size = sizes.get(j);
                int lastIndex = sizes.size() - 1;
                sizeLog.append(size.toString());
                if (j != lastIndex) sizeLog.append(",");
            }
            CameraLog.logWarn("DefaultCameraSizeUtil", "getPreviewSize list=【" + sizeLog.toString() + "】");
        }

        optimalSize = null;
        optimalSizeDiff = null;

        // 最近一次命中标准边长的候选尺寸，精确与近似比例共用
        PreviewSize standOptimalSize = null;

        for (int i = 0; i < sizes.size(); i++) {
            PreviewSize size = sizes.get(i);
            if (Math.abs((float) size.width / size.height - targetRatio) <= 0.00002f) {
                if (size.width <= maxDefinedSize || Math.abs(size.width - definedMaxCameraSize.width) <= 10) {
                    // An exact-ratio size counts as standard if either edge is listed, but a
                    // loose-ratio size counts only if both are. For example, 1440x810 counts
                    // through the exact branch, while 1920x1088 never counts. Both branches write
                    // the same variable, so the last hit in list order is kept.
                    if (STANDARD_DIMENSIONS != null && (STANDARD_DIMENSIONS.contains(size.width) || STANDARD_DIMENSIONS.contains(size.height))) {
                        standOptimalSize = size;
                    }
                    optimalSize = size;
                }

            }

            if (Math.abs((float) size.width / size.height - targetRatio) <= 0.05f) {
                if (size.width <= maxDefinedSize || Math.abs(size.width - definedMaxCameraSize.width) < 30) {
                    if (STANDARD_DIMENSIONS != null && (STANDARD_DIMENSIONS.contains(size.width) && STANDARD_DIMENSIONS.contains(size.height))) {
                        standOptimalSize = size;
                    }
                    optimalSizeDiff = size;
                }
            }
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logWarn("DefaultCameraSizeUtil", "getPreviewSize optPreviewSize=" + optimalSize + " optPreviewSizeDiff="
                    + optimalSizeDiff + " standardPreviewSize=" + standOptimalSize);
        }

        // Both outcomes go through getPerfectPreviewSize with the same standard candidate, which
        // can come from either branch.
        if (optimalSize != null) {
            return getPerfectPreviewSize(optimalSize, standOptimalSize);
        } else if (optimalSizeDiff != null) {
            return getPerfectPreviewSize(optimalSizeDiff, standOptimalSize);
        } else {
            return new PreviewSize(640, 480);
        }
    }

    /**
     * The boundary is 800/1000*1024 = 819.2, so 819 is low and 820 is not. Mid runs from 820 to
     * 1535, high starts above 2048, and 1536 to 2048 falls in no band.
     */
    public static boolean isLowMemory(long totalMemory) {
        return totalMemory < 800f / 1000 * 1024;
    }

    public static boolean isMidMemory(long totalMemory) {
        return !isLowMemory(totalMemory) && totalMemory < 1.5 * 1024;
    }

    public static boolean isHighMemory(long totalMemory) {
        return totalMemory > 2 * 1024L;
    }

    /**
     * The same 0.05 tolerance as CameraSizeUtil.isAspectRatioClose.
     */
    public static boolean isAspectRatioMatch(float currentRatio, float targetRatio) {
        return Math.abs(currentRatio - targetRatio) < 0.05f;
    }

}
