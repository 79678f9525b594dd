/*
 * Declares one shutter callback with no arguments.
 */
package media.camera.listener;

import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * 拍照监听
 */
public interface ShutterListener extends CameraFeature {
    void onShutter();
}
