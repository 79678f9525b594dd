/*
 * Declares one callback that reports an enabled-state change as a boolean.
 */
package media.camera.listener;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface EnabledListener extends CameraFeature {

    void onEnabledChanged(boolean enable);
}
