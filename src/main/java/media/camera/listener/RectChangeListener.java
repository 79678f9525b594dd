/*
 * Declares one rect callback. The edit rect and the camera image rect each come with a flag
 * telling whether it changed, and a further camera rect comes with no flag.
 */
package media.camera.listener;

import android.graphics.Rect;
import android.graphics.RectF;

import g.p.g.p.g.r.o.callback.CameraFeature;
import g.p.g.p.g.r.o.callback.DeferredListener;

public interface RectChangeListener extends CameraFeature, DeferredListener {
    /**
     * @param changeImageRect  editImageRect 是否发生了变化
     * @param changeCameraRect cameraImageRect 是否发生了变化
     */
    void onRectsChanged(RectF editImageRect, boolean changeImageRect, Rect cameraImageRect, boolean changeCameraRect,
            Rect cameraRect);
}
