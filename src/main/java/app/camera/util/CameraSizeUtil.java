/*
 * Picks a preview size from the camera's supported list for a target width/height ratio, with a
 * width cap of 1920 plus a small tolerance. Sizes whose ratio matches almost exactly are preferred
 * over sizes within 0.05. Any chosen size smaller than 640x480, and the no-match case, become
 * 640x480.
 */
package app.camera.util;

import android.os.Build;

import app.camera.util2.CameraLog;
import camera.params.CameraSize;
import camera.params.PreviewSize;

import java.util.List;

public class CameraSizeUtil {
    public static final String DEBUG_TAG = "CameraSizeUtil";

    /**
     * 判断尺寸是否不小于 640x480
     */
    public static boolean isMinimumSize(PreviewSize size) {
        // Both bounds must hold; for example, 800x450 fails because 450 < 480.
        if (size == null) {
            return false;
        }

        if (size.width >= 640 && size.height >= 480) {
            return true;
        }
        return false;
    }


    public static PreviewSize getOptimalPreviewSize(List<PreviewSize> sizes, float targetRatio) {
        return getOptimalPreviewSizeForMax(sizes, targetRatio, 1920);
    }

    public static PreviewSize getOptimalPreviewSizeForMax(List<PreviewSize> sizes, float targetRatio, int maxDefinedSize) {

        // A null or empty list falls back to 640x480 instead of returning null.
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

        // Only the width of this cap is compared in the loop below; its height does not affect the
        // choice.
        if (isAspectRatioClose(targetRatio, 16f / 9)) {
            definedMaxCameraSize = new PreviewSize(1920, 1080);
        } else {
            definedMaxCameraSize = new PreviewSize(1920, 1440);
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(DEBUG_TAG, "getPreviewSize definedMaxCameraSize=" + definedMaxCameraSize);
        }

        optimalSize = null;
        optimalSizeDiff = null;

        // 取最后一个满足比例且不超过上限的尺寸：精确比例优先，其次近似比例
        for (int i = 0; i < sizes.size(); i++) {
            PreviewSize size = sizes.get(i);
            // The exact test allows 0.00002 of difference. For example, 1280x720 gives 1.77778,
            // the same as 16/9, while 1280x736 gives 1.739 and passes only the 0.05 test below.
            if (Math.abs((float) size.width / size.height - targetRatio) <= 0.00002f) {
                if (size.width <= definedMaxCameraSize.width || Math.abs(size.width - definedMaxCameraSize.width) <= 10) {
                    optimalSize = size;
                }

            }


            if (Math.abs((float) size.width / size.height - targetRatio) <= 0.05f) {
                // The loose branch lets the width exceed the cap by up to 29 px, against 10 in the
                // exact branch; a 1940-wide size (20 over) qualifies only here.
                if (size.width <= definedMaxCameraSize.width || Math.abs(size.width - definedMaxCameraSize.width) < 30) {
                    optimalSizeDiff = size;
                }


            }
        }


        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(DEBUG_TAG, "getPreviewSize optPreviewSize=" + optimalSize + " optPreviewSizeDiff="
                    + optimalSizeDiff);
        }

        // The exact pick wins even when it is below 640x480; in that case 640x480 is returned and
        // the loose pick is not tried.
        if (optimalSize != null) {
            if (isMinimumSize(optimalSize)) {
                return optimalSize;
            } else {
                return new PreviewSize(640, 480);
            }
        } else if (optimalSizeDiff != null) {
            if (isMinimumSize(optimalSizeDiff)) {
                return optimalSizeDiff;
            } else {
                return new PreviewSize(640, 480);
            }
        } else {
            return new PreviewSize(640, 480);
        }
    }

    /**
     * Absolute difference under 0.05; for example, 1.75 is close to 16/9 (1.778), but 1.6 is not.
     */
    public static boolean isAspectRatioClose(float currentRatio, float targetRatio) {
        return Math.abs(currentRatio - targetRatio) < 0.05f;
    }
}
