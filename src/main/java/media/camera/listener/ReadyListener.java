/*
 * Declares, for library-group use only, one readiness callback with no arguments.
 */
package media.camera.listener;

import androidx.annotation.RestrictTo;

import g.p.g.p.g.r.o.callback.CameraFeature;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface ReadyListener extends CameraFeature {
    void onReady();
}
