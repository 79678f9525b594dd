package app.render.size;

import camera.params.CameraSize;
import camera.params.PictureSize;
import camera.params.PreviewSize;

/**
 * Picks the size the camera preview is rendered at. When enabled with scaling, a preview whose
 * short side is above the limit is rendered at the limit, keeping its aspect ratio; the binder
 * then scales the preview texture by render height over preview height.
 */
public class PreviewSizePicker {
    public final boolean enabled;
    public final boolean scaleEnabled;
    public final int maxShortSide;

    public PreviewSizePicker(boolean enabled, boolean scaleEnabled, int maxShortSide) {
        this.enabled = enabled;
        this.scaleEnabled = scaleEnabled;
        this.maxShortSide = maxShortSide;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    /** The picture size is not needed to limit the render size; the preview's ratio is kept. */
    public CameraSize pickRenderSize(PictureSize pictureSize, PreviewSize previewSize) {
        int shortSide = Math.min(previewSize.width, previewSize.height);
        if (shortSide <= maxShortSide || shortSide == 0) {
            return new CameraSize(previewSize.width, previewSize.height);
        }
        float scale = maxShortSide * 1.0f / shortSide;
        return new CameraSize(Math.round(previewSize.width * scale), Math.round(previewSize.height * scale));
    }
}
