/*
 * Maps an aspect-ratio option to an int code: 1:1 gives 1, 4:3 gives 2, and 16:9 gives 3.
 */
package app.sdk.camera.kit.core.effect.engine.frame;

import com.renvozo.library.media.camera.common.AspectRatioGroup;

import camera.params.AspectRatioOption;

public class SourceUtils {
    public static int toRatioType(AspectRatioOption aspectRatioOption) {
        if (aspectRatioOption == AspectRatioGroup.ratio1To1) {
            return 1;
        }
        if (aspectRatioOption == AspectRatioGroup.ratio4To3) {
            return 2;
        }
        if (aspectRatioOption == AspectRatioGroup.ratio16To9) {
            return 3;
        }
        // The checks use reference identity, so any other option, null included, falls through to
        // 4.
        return 4;
    }
}
