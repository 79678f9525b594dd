/*
 * Declares layout callbacks: one when an MTCameraLayout is created, and one when it changes, which
 * also passes two Rects.
 */
package media.camera.listener;

import android.graphics.Rect;

import com.renvozo.library.media.camera.MTCameraLayout;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface LayoutListener extends CameraFeature {

    void onLayoutCreated(MTCameraLayout layout);

    /**
     * 布局发生变化时回调
     */
    void onLayoutChanged(MTCameraLayout newLayout, Rect rect, Rect imagerRect);
}
