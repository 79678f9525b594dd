package media.camera.listener;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;

import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * 相机状态
 */
public interface CameraStatusListener extends CameraFeature {

    /**
     * Each callback gets the last camera, marked non-null.
     */
    void onAutoFocusCanceled(@NonNull MTCamera lastCamera);

    void onAutoFocusFailed(@NonNull MTCamera lastCamera);

    /**
     * Only the start also carries a flag, the one the focus controller triggered it with.
     */
    void onAutoFocusStart(@NonNull MTCamera lastCamera, boolean automatic);

    void onAutoFocusSuccess(@NonNull MTCamera lastCamera);

}
