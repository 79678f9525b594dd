/*
 * Links the hand detector to a session that implements HandDetectorReceiver. processFrame runs the
 * frame only for such a receiver that reports itself enabled. estimateCost passes the option and
 * frame data to the receiver and always returns 0. onFrameResult passes the engine's hand result
 * to the receiver.
 */
package app.detector.hand.component

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHandOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class HandDetectorComponent() : AbstractDetectorComponent() {

    override fun processFrame(
        nodesReceiver: AiSession,
        detectorFrameData: DetectorFrameState
    ): Boolean {
        if (nodesReceiver !is HandDetectorReceiver) {
            return false
        }
        return nodesReceiver.isEnabled()
    }

    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        // This cast has no type check, so a session of any other type throws ClassCastException
        // here.
        nodesReceiver as HandDetectorReceiver
        val handResult = detectedResultCamera.engineResult
        // If engineResult is null, setHandResult receives null.
        nodesReceiver.setHandResult(handResult?.handResult)
    }

    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {
        if (nodesReceiver !is HandDetectorReceiver) {
            return 0
        }
        // The receiver gets the option here, before the frame runs; the returned cost is 0 on
        // every path.
        nodesReceiver.applyOption(option as MTHandOption, detectorFrameData)
        return 0
    }

    override fun name(): String = "MTHandDetectorComponent"

    override fun getComponentKey(): String = "[MTHubAi]handDetector"


}
