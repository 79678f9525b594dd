/*
 * Adapts a camera to CameraControl: each method forwards to the wrapped camera and returns its
 * result, while takePicture and setExposure add guards before calling it.
 */
package app.camera.core;

import app.camera.params.CameraParamsImpl;
import camera.params.PreviewParams;
import app.camera.control.CameraControl;
import app.camera.base.impl.CameraApi;

import com.renvozo.library.media.camera.MTCamera;

public class CameraSource implements CameraControl {
    public MTCamera camera;

    public CameraSource(MTCamera camera, PipelineHolder pipelineHolder, FocusFaceController frameCache) {
        this.camera = camera;
    }

    @Override
    public boolean setFlashMode(String mode) {
        return this.camera.setFlashMode(mode);
    }

    @Override
    public boolean setExposureCompensation(int value) {
        return this.camera.setExposureCompensation(value);
    }

    @Override
    public boolean isAvailable(PreviewParams params) {
        return this.camera.setPreviewParams(params);
    }

    @Override
    public boolean setZoomLevel(float zoom) {
        return this.camera.setZoom(zoom);
    }

    /**
     * Applies the value as the face-beauty level through the opened device's parameter builder
     * (the builder takes it on Meitu devices only; false when no device is open).
     */
    @Override
    public boolean setExposure(float value) {
        // The float is cast to int, truncating toward zero, so 2.9 becomes 2; the short-circuit
        // means apply is never reached when the builder is null.
        CameraApi.ParamsBuilder builder = this.camera.getParamsBuilder();
        return builder != null && builder.setBeautyLevel((int) value).apply();
    }

    @Override
    public boolean takePicture(boolean enabled, boolean flag) {
        // Returns false without calling the camera when canTakePicture() is false, and true otherwise.
        boolean applied = false;
        if (this.camera.canTakePicture()) {
            this.camera.takePicture(enabled, flag);
            applied = true;
        }
        return applied;
    }

    @Override
    public boolean accepts(PreviewParams params) {
        return this.camera.updatePreviewParams(params);
    }

    @Override
    public PreviewParams getSourceInfo() {
        return this.camera.getPreviewParams();
    }

    @Override
    public boolean switchCamera() {
        return this.camera.switchCamera();
    }

    @Override
    public Object getCameraHandle() {
        CameraParamsImpl cameraParams = new CameraParamsImpl();
        cameraParams.bindCamera(this.camera);
        return cameraParams;
    }
}
