/*
 * Links image recognition to a session that implements ImageRecognitionReceiver. processFrame lets
 * the receiver decide from the frame data whether to run. estimateCost passes the option to the
 * receiver and returns 0. onFrameResult passes the engine's recognition result, together with the
 * same frame data, to the receiver.
 */
package app.detector.imagerecognition.component

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class ImageRecognitionDetectorComponent() : AbstractDetectorComponent() {

    override fun processFrame(
        nodesReceiver: AiSession,
        detectorFrameData: DetectorFrameState
    ): Boolean {
        if (nodesReceiver !is ImageRecognitionReceiver) {
            return false
        }
        // Unlike the hand component, which uses a plain enable flag, this decision depends on the
        // current frame data.
        return nodesReceiver.canHandle(detectorFrameData)
    }

    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        // An unchecked cast, so a session that is not a receiver throws ClassCastException.
        nodesReceiver as ImageRecognitionReceiver
        val imageRecognitionResult = detectedResultCamera.engineResult
        // Passes null when engineResult is null; the frame data goes along with the result.
        nodesReceiver.handleResult(imageRecognitionResult?.imageRecognitionResult, detectorFrameData)
    }

    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {
        if (nodesReceiver !is ImageRecognitionReceiver) {
            return 0
        }
        // The option is handed over here, and the returned cost is always 0.
        nodesReceiver.applyOption(option as MTImageRecognitionOption, detectorFrameData)
        return 0
    }

    override fun name(): String = "MTImageRecognitionDetectorComponent"

    override fun getComponentKey(): String = "[MTHubAi]imageRecognitionDetector"


}
