/*
 * Connects hair detection to an AiSession implementing HairNodesReceiver; other sessions are
 * ignored. processFrame decides from isEnabled, estimateCost forwards the hair option and frame to
 * detectHair, and onFrameResult returns the engine's hair result to that receiver.
 */
package ai.hair.detector

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTHairModule.MTHairOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class HairDetectorComponent : AbstractDetectorComponent() {

    override fun name() = "MTHairDetectorComponent"

    override fun getComponentKey(): String = "[MTHubAi]hairDetector"

    override fun processFrame(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean {
        // Non-hair sessions return false here.
        if (nodesReceiver is HairNodesReceiver) {
            return nodesReceiver.isEnabled()
        }
        return false
    }

    /**
     * A null engineResult or hairResult reaches setHairResult as null.
     */
    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState,
    ) {
        (nodesReceiver as HairNodesReceiver).setHairResult(detectedResultCamera.engineResult?.hairResult)
    }


    /**
     * Calls detectHair on hair receivers after casting to MTHairOption, and returns 0 in every
     * case.
     */
    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState,
    ): Long {
        if (nodesReceiver is HairNodesReceiver) {
            nodesReceiver.detectHair(option as MTHairOption,detectorFrameData)
        }
        return 0
    }

}
