/*
 * Defines the session callbacks used by image recognition: a per-frame run check, a result sink
 * that also receives the frame data, and option delivery.
 */
package app.detector.imagerecognition.component

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult

interface ImageRecognitionReceiver : AiSession {
    /**
     * Called from processFrame; returning false skips this frame.
     */
    fun canHandle(detectorFrameData: DetectorFrameState): Boolean
    fun handleResult(imageRecognitionResult: MTImageRecognitionResult?, detectorFrameData: DetectorFrameState)
    fun applyOption(option: MTImageRecognitionOption, detectorFrameData: DetectorFrameState)
}
