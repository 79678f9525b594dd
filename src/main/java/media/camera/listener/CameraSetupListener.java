/*
 * Extends the preview callbacks with one setup callback that receives the camera and its
 * CameraConfig.
 */
package media.camera.listener;

import com.renvozo.library.media.camera.MTCamera;

import camera.params.CameraConfig;

/**
 * 相机创建和设置相关监听
 */
public interface CameraSetupListener extends PreviewListener {
    void onCameraSetup(MTCamera camera, CameraConfig cameraConfig);
}
