/*
 * Extends RectChangeListener, for library-group use, with a callback that passes the edit rect as
 * a RectF, the camera rect as a Rect and the last display ratio.
 */
package media.camera.listener;

import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.RestrictTo;

import camera.params.AspectRatioOption;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface RectCallbackListener extends RectChangeListener  {
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    void onRectCallback(RectF editImageRect, Rect cameraImageRect, AspectRatioOption lastDisplayRatio);
}
