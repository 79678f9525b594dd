/*
 * Builds a PreviewParams from preview layout values plus a chosen aspect ratio, and returns null
 * when either input is missing.
 */
package media.config;

import camera.params.AspectRatioOption;
import camera.params.PreviewParams;
import media.preview.PreviewLayoutParams;

public class ConfigUtils {



    public static PreviewParams copyConfig(PreviewLayoutParams from, AspectRatioOption aspectRatio) {
        if (from == null || aspectRatio == null) {
            return null;
        }
        PreviewParams config = new PreviewParams(aspectRatio);
        // Alignment, margins and offsets are copied field by field into the new object, and the
        // source object is left unchanged.
        config.previewAlign = from.previewAlign;
        config.previewMarginBottom = from.previewMarginBottom;
        config.previewMarginTop = from.previewMarginTop;
        config.previewMarginLeft = from.previewMarginLeft;
        config.previewMarginRight = from.previewMarginRight;
        config.previewOffsetY = from.previewOffsetY;
        config.surfaceAlign = from.surfaceAlign;
        config.surfaceOffsetY = from.surfaceOffsetY;
        // The ratio is assigned again after the constructor, so the field holds the given value
        // whatever that constructor does.
        config.aspectRatio = aspectRatio;
        return config;
    }
}
