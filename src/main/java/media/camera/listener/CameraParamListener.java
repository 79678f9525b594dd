package media.camera.listener;

import androidx.annotation.NonNull;

import g.p.g.p.g.r.o.callback.CameraFeature;
import camera.params.PreviewParams;

/**
 * 监听采集参数的改变
 */
public interface CameraParamListener extends CameraFeature {

    /**
     * @param previousParams 上一次参数
     * @param currentParams 新的参数
     */
    void onParamChanged(@NonNull PreviewParams previousParams, @NonNull PreviewParams currentParams);
}
