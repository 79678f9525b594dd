/*
 * Declares one callback that hands over an ImageState.
 */
package media.camera.listener;

import g.p.g.p.t.buffer.state.ImageState;
import g.p.g.p.g.r.o.callback.CameraFeature;

public interface ModelListener extends CameraFeature {
    /**
     * 模型加载完成之后触发
     */
    void onModelLoaded(ImageState imageState);
}
