package camera.params;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONObject;

/**
 * 相机参数支持信息
 */
public interface CameraConfig {

    List<String> getSupportedColorEffects();

    // "FRONT_FACING"/"BACK_FACING"
    String getCameraFacing();

    String getFlashMode();

    PictureSize getPictureSize();

    boolean isAutoFocusSupported();

    String getSceneMode();

    //屏幕旋转方向
    int getRotation();

    /**
     * Separate from getRotation, which gives the screen rotation.
     */
    int getDeviceOrientation();

    PreviewSize getPreviewSize();

    List<PreviewSize> getSupportedPreviewSizes();

    List<PictureSize> getSupportedPictureSizes();

    /**
     * This is the only setter here; every other member is a query.
     */
    void setAspectRatio(@NonNull AspectRatioOption aspectRatio);

    List<String> getSupportedFlashModes();

    float getMaxZoom();

    boolean isZoomSupported();

    boolean isFlashSupported();

    float getMinZoom();

    boolean isVideoStabilizationSupported();

    /**
     * PinchZoomer reads this as the base value and clamps the result to getMinZoom and getMaxZoom.
     */
    float getZoom();

    boolean isSmoothZoomSupported();

    boolean isFaceDetectionSupported();

    AspectRatioOption getAspectRatio();

    List<int[]> getSupportedPreviewFpsRanges();

    String getWhiteBalance();

    //for other capbility
    JSONObject getExtras();

    boolean isVideoMode();

    // Focus and metering capabilities, read by the focus controllers.
    String getCurrentFocusMode();

    List<String> getSupportedFocusModes();

    boolean isFocusAreaSupported();

    boolean isMeteringAreaSupported();

    boolean isAeLockSupported();

    boolean isAfLockSupported();

    boolean isAutoFocusLockSupported();

    /** Focus or metering areas of a box of half size width x height around (x, y) in bounds. */
    List<ViewportInfo> calculateAreas(int x, int y, Rect bounds, int width, int height, int rotation);
}
