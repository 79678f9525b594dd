/*
 * Declares one callback that passes an MTCamera, which may be null, and a long duration.
 */
package media.camera.listener;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface TimedCameraListener extends CameraFeature {
    void onCameraTimed(@Nullable MTCamera counter, long duration);
}
