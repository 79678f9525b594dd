/*
 * Pairs a rotation with a rectangle. The constructor copies the given Rect's edges into a new
 * Rect, so later changes to the caller's Rect do not reach this object. A null bounds throws
 * NullPointerException.
 */
package camera.params;

import android.graphics.Rect;

import androidx.annotation.RestrictTo;

/**
 * 视口信息：旋转角度与区域
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ViewportInfo {
    public final int rotation;
    public final Rect bounds;

    public ViewportInfo(int rotation, Rect bounds) {
        this.rotation = rotation;
        this.bounds = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }


}
