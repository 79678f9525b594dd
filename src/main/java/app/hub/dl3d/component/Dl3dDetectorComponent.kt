/*
 * Links the DL3D detector to sessions that implement Dl3dNodesReceiver, using the same key string
 * as the tag Dl3dDetector returns. processFrame reports the receiver's readiness, estimateCost
 * forwards the option and frame, and onFrameResult delivers the engine's DL3D result.
 */
package app.hub.dl3d.component

import ai.detect.AiSession
import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class Dl3dDetectorComponent : AbstractDetectorComponent() {
    override fun name(): String {
        return "MTDL3DDetectorComponent"
    }

    override fun getComponentKey(): String {
        return "[MTHubAi]dl3dDetector"
    }

    override fun processFrame(
        nodesReceiver: AiSession,
        detectorFrameData: DetectorFrameState
    ): Boolean {
        // Sessions of any other type are reported as not ready.
        return if (nodesReceiver is Dl3dNodesReceiver) {
            nodesReceiver.isDl3dReady()
        } else false
    }

    /**
     * Casts without checking, so a session that is not a receiver throws ClassCastException. A
     * missing engine result arrives as null.
     */
    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        (nodesReceiver as Dl3dNodesReceiver)
            .setDl3dResult(detectedResultCamera.engineResult?.dl3dResult)
    }

    /**
     * Always returns 0. The method's effect is the side call that hands the option, which must be
     * an MTDL3DOption, to the receiver.
     */
    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {
        if (nodesReceiver is Dl3dNodesReceiver) {
            nodesReceiver.processDl3d(option as MTDL3DOption, detectorFrameData)
        }
        return 0
    }
}
