/*
 * Defines the fixed set of aspect-ratio choices a camera can offer and publishes them as
 * MTCamera.ASPECT_RATIOS when the class is first initialized. The full-screen option starts with
 * NaN dimensions and gets real ones only after setSize is called with the source size.
 */
package com.renvozo.library.media.camera.common;

import androidx.annotation.RestrictTo;

import camera.params.AspectRatioOption;
import com.renvozo.library.media.camera.MTCamera;

import java.util.ArrayList;

public class AspectRatioGroup {

    public static AspectRatioOption fullScreen =
            new AspectRatioOption("[Full Screen]", Float.NaN, Float.NaN);
    public static AspectRatioOption ratio18To9 =
            new AspectRatioOption("[AspectRatio 18:9]", 18F, 9F);
    public static AspectRatioOption ratio16To9 =
            new AspectRatioOption("[AspectRatio 16:9]", 16F, 9F);
    public static AspectRatioOption ratio9To16 =
            new AspectRatioOption("[AspectRatio 9:16]", 9F, 16F);
    public static AspectRatioOption ratio4To3 =
            new AspectRatioOption("[AspectRatio 4:3]", 4F, 3F);
    public static AspectRatioOption ratio3To4 =
            new AspectRatioOption("[AspectRatio 3:4]", 3F, 4F);
    public static AspectRatioOption ratio1To1 =
            new AspectRatioOption("[AspectRatio 1:1]", 1F, 1F);
    /**
     * 2.35:1 is stored as whole numbers 47 by 20, because 47 / 20 = 2.35; the 1:2.35 option below
     * swaps them.
     */
    public static AspectRatioOption ratio235To1 =
            new AspectRatioOption("[AspectRatio 2.35:1]", 47F, 20F);
    public static AspectRatioOption ratio1To235 =
            new AspectRatioOption("[AspectRatio 1:2.35]", 20F, 47F);

    static {
        // The list of all ratios, kept as MTCamera.ASPECT_RATIOS.
        MTCamera.ASPECT_RATIOS = new ArrayList<AspectRatioOption>() {
            {
                // The list keeps this insertion order, with full screen first.
                add(fullScreen);
                add(ratio18To9);
                add(ratio16To9);
                add(ratio9To16);
                add(ratio4To3);
                add(ratio3To4);
                add(ratio1To1);
                add(ratio235To1);
                add(ratio1To235);
            }
        };
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setSize(int srcWidth, int srcHeight) {
        // The source orientation is ignored and full screen is always stored landscape, so 1080 by
        // 1920 and 1920 by 1080 both give width 1920 and height 1080.
        int shortEdge = Math.min(srcWidth, srcHeight);
        int longEdge = Math.max(srcWidth, srcHeight);
        fullScreen.setHeight(shortEdge);
        fullScreen.setWidth(longEdge);
    }
}
