/*
 * Connects the shoulder detector to ShoulderReceiver nodes. Each frame, the node reports
 * readiness, receives the option during cost estimation, and gets the shoulder result afterwards.
 * Nodes of any other type count as not ready.
 */
package app.detect.shoulder.component

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class ShoulderDetectorComponent : AbstractDetectorComponent() {

    override fun name(): String = "MTShoulderDetectorComponent"

    override fun getComponentKey(): String = "[MTHubAi]shoulderDetector"

    override fun processFrame(nodesReceiver: AiSession, currentFrameData: DetectorFrameState): Boolean {
        if (nodesReceiver is ShoulderReceiver) {
            return nodesReceiver.isShoulderReady
        }
        return false
    }

    /**
     * The cast is unchecked, so only ShoulderReceiver nodes may reach here. A missing engine
     * result delivers null.
     */
    override fun onFrameResult(nodesReceiver: AiSession, detectedResultCamera: AiDetectionState, currentFrameData: DetectorFrameState) {
        (nodesReceiver as ShoulderReceiver).setShoulderResult(detectedResultCamera.engineResult?.shoulderResult)
    }

    override fun estimateCost(nodesReceiver: AiSession, option: MTAiEngineOption, currentFrameData: DetectorFrameState): Long {
        if (nodesReceiver is ShoulderReceiver) {
            nodesReceiver.processShoulderOption(option as MTShoulderOption, currentFrameData)
        }
        // Cost is always zero; the call exists for its effect on the receiver.
        return 0
    }
}
