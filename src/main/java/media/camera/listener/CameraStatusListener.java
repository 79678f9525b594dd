package media.camera.listener;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;

import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * 相机状态
 */
public interface CameraStatusListener extends CameraFeature {

    /**
     * Each status callback gets the last camera, marked non-null.
     */
    void onCameraStatusA(@NonNull MTCamera lastCamera);

    void onCameraStatusB(@NonNull MTCamera lastCamera);

    /**
     * Only this status also reports whether binding has completed.
     */
    void onCameraStatusC(@NonNull MTCamera lastCamera, boolean bindComplete);

    void onCameraStatusD(@NonNull MTCamera lastCamera);

}
