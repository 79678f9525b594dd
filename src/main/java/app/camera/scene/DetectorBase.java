package app.camera.scene;

import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult;

import app.ai.engine.component.DetectorFrameState;
import graph.nodes.ServerAwareNode;

/**
 * 场景识别的公共基类，持有识别结果回调
 */
public class DetectorBase extends ServerAwareNode {
    /**
     * Volatile so a write on one thread is seen by readers on other threads without locking.
     */
    public volatile boolean enabled = true;
    /**
     * Null means there is no consumer. SceneRecognizer then posts no tasks, and ResultForwarder
     * accepts no frames and leaves options unchanged.
     */
    public Callback callback;

    public interface Callback {
        /**
         * 根据帧信息决定是否需要接受返回结果
         *
         * @param frameInfo 帧信息
         * @return {@code true}接受
         */
        boolean accept(DetectorFrameState frameInfo);

        /**
         * 处理引擎返回结果
         *
         * @param result 引擎返回结果
         * @param frameInfo 帧信息
         */
        void onRecognized(MTImageRecognitionResult result, DetectorFrameState frameInfo);
    }
}
