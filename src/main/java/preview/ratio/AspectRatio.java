/*
 * Holds one shared automatic aspect-ratio option that starts at 0 by 0. setSize overwrites its
 * size in place for every user.
 */
package preview.ratio;

import androidx.annotation.RestrictTo;

import camera.params.AspectRatioOption;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AspectRatio {
    public static AspectRatioOption autoRatio = new AspectRatioOption("[AspectRatio Auto]", 0.0F, 0.0F);

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setSize(int width, int height) {
        autoRatio.setHeight(width);
        autoRatio.setWidth(height);
    }
}
