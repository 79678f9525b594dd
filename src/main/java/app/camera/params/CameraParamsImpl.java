/*
 * Reports camera facing and flash mode from a bound camera's configuration. bindCamera stores the
 * camera config and its params builder. Before that, both getters log and return null, and isReady
 * is false.
 */
package app.camera.params;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;

import app.camera.base.impl.CameraApi;
import app.camera.util2.CameraLog;
import app.render.input.CameraHubPipeline;
import camera.params.CameraConfig;

public class CameraParamsImpl implements CameraParams {

    public CameraConfig deviceParams;
    public CameraApi.ParamsBuilder deviceInfo;

    @Override
    public String getFacing() {
        if (deviceParams == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTCameraParamsImpl", "getFacing fail,camera not open");
            }

            return null;
        } else {
            return deviceParams.getCameraFacing();
        }
    }

    /**
     * 获取当前的拍照闪光灯模式
     *
     * @return 返回具体某个闪光灯模式字符串，非法情况下返回null
     */
    @Override
    public String getCurrentFlashMode() {
        if (deviceParams == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTCameraParamsImpl", "getCurrentFlashMode fail,camera not open");
            }

            return null;
        } else {
            return deviceParams.getFlashMode();
        }
    }

    /**
     * Both the config and the params builder must be bound; the getters themselves need only the
     * config.
     */
    public boolean isReady() {
        return deviceParams != null
                && deviceInfo != null;
    }

    /**
     * Must run before the getters can return values. Calling it again replaces both stored objects
     * with those of the new camera.
     */
    public void bindCamera(@NonNull MTCamera mtCamera) {
        this.deviceParams = mtCamera.getCameraConfig();
        this.deviceInfo = mtCamera.getParamsBuilder();
    }

    public void applyConfig(CameraHubPipeline component) {

    }

}
