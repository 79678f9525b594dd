/*
 * Adds one setup callback annotated @MainThread to CameraSetupListener.
 */
package media.camera.listener;

import androidx.annotation.MainThread;

public interface MainThreadCameraSetupListener extends CameraSetupListener {

    @MainThread
    void onMainThreadSetup();
}
