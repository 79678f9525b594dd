package camera.nodes.listener;

import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * A node that OrientationFeature notifies when the display rotation or the device orientation
 * changes.
 */
public interface OrientationObserver extends CameraFeature {
    void onDisplayRotationChanged(int rotation);

    void onDeviceOrientationChanged(int orientation);
}
