/*
 * Supplies base defaults for camera settings. Flash is off, focus is continuous-picture, the index
 * is -1, auto is enabled and preview params come back unchanged. The scene mode, picture size, fps
 * range, thumbnail size and auto-lock getters return null.
 */
package camera.params;

import android.hardware.Camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 默认参数抽象
 */
public class CameraParamDefaults {

    public String getDefaultSceneMode(boolean recordingMode, boolean back) {
        return null;
    }

    public String getDefaultFlashMode(@NonNull CameraConfig capabilities) {
        return Camera.Parameters.FLASH_MODE_OFF;
    }

    public String getDefaultFocusMode(@NonNull CameraConfig capabilities) {
        return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    }

    public int getDefaultIndex() {
        return -1;
    }

    public boolean isAutoEnabled() {
        return true;
    }

    public PictureSize getDefaultPictureSize(@NonNull CameraConfig capabilities) {
        return null;
    }

    public int[] getDefaultPreviewFpsRange() {
        return null;
    }

    public PreviewParams applyPreviewParams(@NonNull PreviewParams params, boolean resize) {
        // Hands back the same instance it was given; the resize flag is not used here.
        return params;
    }

    public PreviewSize getDefaultThumbnailSize(@NonNull CameraConfig capabilities,
                                               @Nullable PictureSize pictureSize) {
        return null;
    }

    /**
     * A boxed Boolean, so null can be returned alongside true and false.
     */
    public Boolean getDefaultAutoLock() {
        return null;
    }
}
