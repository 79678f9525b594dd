/*
 * Replaces a preview size that the current Build.MODEL is mapped to with a fixed 640x480. Each
 * model holds one mapped size, and other sizes pass through unchanged.
 */
package app.camera.quirks;

import android.os.Build;

import camera.params.PreviewSize;

import java.util.HashMap;
import java.util.Map;

/**
 * This class helps with fallback issues on specific cameras and phones.
 */
public class ResolutionFallback {

    /**
     * Keys are matched to Build.MODEL exactly and case-sensitively.
     */
    public static final Map<String, PreviewSize> fallbackResolutionByModel = new HashMap<>(16);

    static {
        fallbackResolutionByModel.put("ASUS_T00F", new PreviewSize(640, 480));

        // Replaces the previous entry for the same model.
        fallbackResolutionByModel.put("ASUS_T00F", new PreviewSize(320, 240));

        fallbackResolutionByModel.put("BLA-AL00", new PreviewSize(960, 540));

    }

    /**
     * Example: on the model mapped to 960x540, a request for 960x540 yields a new 640x480, while
     * 1280x720 returns the same object passed in; the fallback is always 640x480, whatever size
     * was mapped.
     */
    public static PreviewSize getResolutionOrFallback(PreviewSize resolution) {
        return isResolutionAllowed(resolution) ? resolution : new PreviewSize(640, 480);
    }

    /**
     * Same lookup as ResolutionBlocklist, with equality as PreviewSize.equals defines it.
     */
    public static boolean isResolutionAllowed(PreviewSize resolution) {
        for (Map.Entry<String, PreviewSize> entry : fallbackResolutionByModel.entrySet()) {
            if(entry.getKey().equals(Build.MODEL)
                    && entry.getValue().equals(resolution)) {
                return false;
            }
        }
        return true;
    }
}
