/*
 * Links the dense-hair detector to a session on each frame. processFrame and estimateCost act only
 * when the session implements DenseHairNodesReceiver, and onFrameResult passes the engine's dense
 * hair result to that receiver. The component key equals the tag that DenseHairDetector returns.
 */
package app.hub.densehair.component

import ai.detect.AiSession
import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import com.renvozo.mtlab.MTAiInterface.MTDenseHairModule.MTDenseHairOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class DenseHairDetectorComponent : AbstractDetectorComponent() {

    override fun name(): String {
        return "MTCgStyleDetectorComponent"
    }

    override fun getComponentKey(): String {
        return "[MTHubAi]denseHairDetector"
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun processFrame(
        nodesReceiver: AiSession,
        detectorFrameData: DetectorFrameState
    ): Boolean {
        // A session of any other type gets false. Otherwise, readiness is whatever the receiver
        // reports.
        return if (nodesReceiver is DenseHairNodesReceiver) {
            nodesReceiver.isDenseHairReady()
        } else false
    }

    /**
     * Unlike the other two methods, this casts without a type check, so a session of another type
     * throws ClassCastException. A null engine result is delivered as null.
     */
    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        (nodesReceiver as DenseHairNodesReceiver).setDenseHairResult(
            detectedResultCamera.engineResult?.denseHairResult
        )
    }

    /**
     * Hands the option and frame to the receiver and returns a cost of 0 in every case. The option
     * must be an MTDenseHairOption, or the cast throws.
     */
    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {
        if (nodesReceiver is DenseHairNodesReceiver) {
            nodesReceiver.processDenseHair(option as MTDenseHairOption, detectorFrameData)
        }
        return 0
    }
}
