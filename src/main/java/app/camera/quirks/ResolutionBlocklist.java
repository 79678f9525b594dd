/*
 * Marks a picture size as disallowed when the current Build.MODEL is mapped to that exact size.
 * Each model maps to one size, and any size not mapped to the current model is allowed.
 */
package app.camera.quirks;

import android.os.Build;

import camera.params.PictureSize;

import java.util.HashMap;
import java.util.Map;

/**
 * This class helps with blocked Resolutions on specific cameras and phones.
 */
public class ResolutionBlocklist {
    public static final Map<String, PictureSize> resolutionByModel = new HashMap<>(16);

    static {
        resolutionByModel.put("GT-I9192", new PictureSize(1920, 1080));
        resolutionByModel.put("HUAWEI MT7-TL10", new PictureSize(1920, 1080));
        resolutionByModel.put("MHA-AL00", new PictureSize(1920, 1080));
        resolutionByModel.put("PRA-AL00", new PictureSize(1920, 1080));
    }

    /**
     * Scans every entry, but only the entry whose key equals Build.MODEL, case-sensitively, can
     * match. Example: on a listed model, 1920x1080 returns false and any other size returns true,
     * with equality as PictureSize.equals defines it.
     */
    public static boolean isResolutionAllowed(PictureSize resolution) {
        for (Map.Entry<String, PictureSize> entry : resolutionByModel.entrySet()) {
            if(entry.getKey().equals(Build.MODEL)
                    && entry.getValue().equals(resolution)) {
                return false;
            }
        }
        return true;
    }
}
