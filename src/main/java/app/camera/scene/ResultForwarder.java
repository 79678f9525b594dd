/*
 * Passes image recognition traffic through to the Callback held in DetectorBase. With no callback
 * set, it refuses every frame, drops results and leaves options unchanged. The callback is read
 * into a local once per call, so a concurrent change cannot null it between the check and the use.
 */
package app.camera.scene;

import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult;

import app.ai.engine.component.DetectorFrameState;
import app.detector.imagerecognition.component.ImageRecognitionReceiver;

/**
 * 场景识别收听者，负责分发场景识别结果
 */
public class ResultForwarder extends DetectorBase implements ImageRecognitionReceiver {
    public ResultForwarder() {
    }

    @Override
    public boolean canHandle(DetectorFrameState buffer) {
        Callback callback = this.callback;
        return callback != null && callback.accept(buffer);

    }

    @Override
    public void handleResult(MTImageRecognitionResult result,
            DetectorFrameState frame) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onRecognized(result, frame);
        }
    }

    @Override
    public void applyOption(MTImageRecognitionOption data,
            DetectorFrameState frame) {
        Callback callback = this.callback;
        if (callback != null) {
            // Sets the lowest option bit and deviceType 1, the same values SceneDetectTask applies
            // before it runs detection.
            data.option |= 1L;
            data.deviceType = 1;
        }
    }
}
