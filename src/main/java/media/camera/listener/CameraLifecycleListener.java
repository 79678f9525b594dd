/*
 * Declares four camera lifecycle callbacks, each given an MTCamera marked non-null. Only
 * onCameraConfigured also receives a PictureInfo, which has no nullness annotation.
 */
package media.camera.listener;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;

import g.p.g.p.g.r.o.callback.CameraFeature;
import camera.params.PictureInfo;

public interface CameraLifecycleListener extends CameraFeature {
    void onCameraOpened(@NonNull MTCamera camera);
    void onCameraConfigured(@NonNull MTCamera camera, PictureInfo info);
    void onCameraClosed(@NonNull MTCamera camera);
    void onCameraReleased(@NonNull MTCamera camera);
}
