/*
 * Engine component that forwards VelneVio module work to sessions implementing VelneVioReceiver.
 * On each frame such a session edits the option in estimateCost, which always reports a cost of 0.
 * It later receives the module's result through setBodyResult, which is null when the engine
 * result is missing.
 */
package app.detector.velnevio

import ai.detect.AiSession
import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import com.renvozo.mtlab.MTAiInterface.MTVelneVioModule.MTVelneVioOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class VelneVioDetectorComponent : AbstractDetectorComponent() {

    /**
     * Only sessions implementing VelneVioReceiver take part. For those, the receiver's own
     * isEnabled decides whether this frame runs, and any other session is skipped.
     */
    override fun processFrame(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean {
        if (nodesReceiver is VelneVioReceiver) {
            return nodesReceiver.isEnabled
        }

        return false
    }

    /**
     * Casts without a check, relying on processFrame having accepted only VelneVioReceiver
     * sessions.
     */
    override fun onFrameResult(nodesReceiver: AiSession, detectedResultCamera: AiDetectionState, detectorFrameData: DetectorFrameState) {
        (nodesReceiver as VelneVioReceiver).setBodyResult(detectedResultCamera.engineResult?.velneVioResult)
    }

    override fun estimateCost(nodesReceiver: AiSession, option: MTAiEngineOption, detectorFrameData: DetectorFrameState): Long {
        if (nodesReceiver is VelneVioReceiver) {
            nodesReceiver.applyOption(option as MTVelneVioOption, detectorFrameData)
        }
        return 0
    }

    override fun name(): String {
        return "MTVelneVioDetectorComponent"
    }

    override fun getComponentKey(): String {
        return "[MTHubAi]velneVioDetector"
    }
}
