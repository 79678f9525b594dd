package app.camera.config;

import androidx.annotation.Nullable;

import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.PictureSize;
import camera.params.PreviewParams;
import camera.params.PreviewSize;

/**
 * Lets the screen that owns a camera hub choose picture size, preview ratio and preview size; a
 * null answer keeps the hub's default.
 */
public interface CameraRenderConfig {

    @Nullable
    PictureSize configPictureSize(CameraConfig camera);

    PreviewParams configAspectRatio(AspectRatioOption ratio);

    @Nullable
    PreviewSize configPreviewSize(CameraConfig camera, @Nullable PictureSize pictureSize);

    /** Whether a preview size change rescales the zoom to keep the framing (CameraStatusManager). */
    default boolean isZoomKeepRatio() {
        return false;
    }
}
