package media.camera.listener;

import graph.nodes.ProcessNode;
import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * 相机状态接口
 */
public interface CameraStateListener extends CameraFeature, ProcessNode {

    /**
     * 开启、关闭闪光灯
     *
     * @param flash true, 开启
     */
    void setTorchEnabled(boolean flash);
}
