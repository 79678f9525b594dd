/*
 * Declares eight session lifecycle callbacks, each given the CameraSession. onCreate,
 * onViewCreated and onSaveInstanceState also take a Bundle. LifecycleEventAdapter supplies empty
 * bodies for all of them.
 */
package media.camera.listener;

import android.os.Bundle;

import app.camera.dispatch.CameraSession;
import g.p.g.p.g.r.o.callback.CameraFeature;

public interface LifecycleEventHandler extends CameraFeature {
    void onCreate(CameraSession session, Bundle bundle);
    void onViewCreated(CameraSession session, Bundle bundle);
    void onSaveInstanceState(CameraSession session, Bundle bundle);
    void onStart(CameraSession session);
    void onResume(CameraSession session);
    void onPause(CameraSession session);
    void onDestroy(CameraSession session);
    void onStop(CameraSession session);
}
