/*
 * Declares one callback that reports a changed duration as a long.
 */
package media.camera.listener;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface DurationListener extends CameraFeature {
    void onDurationChanged(long duration);
}
