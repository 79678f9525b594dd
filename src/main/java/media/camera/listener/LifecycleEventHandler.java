package media.camera.listener;

import android.os.Bundle;

import app.camera.dispatch.CameraSession;
import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * Hooks that run after each session step; create, view-created and save-state also carry the
 * Bundle.
 */
public interface LifecycleEventHandler extends CameraFeature {
    void afterSessionCreate(CameraSession session, Bundle bundle);
    void afterSessionViewCreated(CameraSession session, Bundle bundle);
    void afterSessionSaveState(CameraSession session, Bundle bundle);
    void afterSessionStart(CameraSession session);
    void afterSessionResume(CameraSession session);
    void afterSessionPause(CameraSession session);
    void afterSessionDestroy(CameraSession session);
    void afterSessionStop(CameraSession session);
}
