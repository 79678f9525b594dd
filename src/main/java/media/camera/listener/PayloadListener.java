package media.camera.listener;

import media.egl.queue.EngineQueue;
import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * The payload arrives wrapped in an EngineQueue object.
 */
public interface PayloadListener extends CameraFeature {
    /**
     * 返回 payload 数据
     *
     * @param payload payload 数据
     */
    void onPayloadReceived(EngineQueue payload);
}
