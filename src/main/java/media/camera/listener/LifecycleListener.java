/*
 * Declares lifecycle callbacks plus a visibility change and a restart. None of them takes a
 * session or a Bundle.
 */
package media.camera.listener;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface LifecycleListener extends CameraFeature {
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onCreate();
    void onVisibilityChanged(boolean visible);
    void onRestart();
}
