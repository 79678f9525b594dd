/*
 * Merges lifecycle, permission-result and layout callbacks into one listener type and adds a
 * camera-ready notification.
 */
package app.camera.listener;

import media.camera.listener.LayoutListener;
import media.camera.listener.LifecycleEventHandler;
import media.camera.listener.PermissionResultListener;

public interface CameraEventListener extends LifecycleEventHandler,
    PermissionResultListener, LayoutListener {

  void onCameraReady();

}
