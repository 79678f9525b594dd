/*
 * Declares the same eight session events as LifecycleEventHandler under onSession-prefixed names.
 * Because the names differ, one class can implement both interfaces. Create, view-created and
 * save-state also take a Bundle.
 */
package media.camera.listener;

import android.os.Bundle;

import app.camera.dispatch.CameraSession;
import g.p.g.p.g.r.o.callback.CameraFeature;

public interface LifecycleEventListener extends CameraFeature {
    void onSessionStart(CameraSession session);
    void onSessionCreate(CameraSession session, Bundle bundle);
    void onSessionViewCreated(CameraSession session, Bundle bundle);
    void onSessionDestroy(CameraSession session);
    void onSessionResume(CameraSession session);
    void onSessionPause(CameraSession session);
    void onSessionSaveState(CameraSession session, Bundle bundle);
    void onSessionStop(CameraSession session);
}
