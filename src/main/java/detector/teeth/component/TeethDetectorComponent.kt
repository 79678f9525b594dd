/*
 * Connects the teeth engine step to sessions that implement TeethReceiver. estimateCost lets the
 * receiver adjust the MTTeethOption for the frame and reports a cost of 0. processFrame asks the
 * receiver whether to detect teeth, and onFrameResult hands back the teeth result, which is null
 * when the engine produced none. Any other session gets false from processFrame, and its option is
 * left unchanged.
 */
package detector.teeth.component

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTTeethModule.MTTeethOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

/***
 * The teeth detector component.
 */
class TeethDetectorComponent : AbstractDetectorComponent() {
    override fun getComponentKey(): String {
        return "[MTHubAi]teethDetector"
    }

    override fun processFrame(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean {
        if (nodesReceiver is TeethReceiver) {
            return nodesReceiver.isTeethEnabled()
        }
        return false
    }

    /**
     * The cast assumes the session is a TeethReceiver.
     */
    override fun onFrameResult(nodesReceiver: AiSession, detectedResultCamera: AiDetectionState, detectorFrameData: DetectorFrameState) {
        // 设置结果
        (nodesReceiver as TeethReceiver).setTeethResult(detectedResultCamera.engineResult?.teethResult)
    }

    override fun estimateCost(nodesReceiver: AiSession, option: MTAiEngineOption, detectorFrameData: DetectorFrameState): Long {
        if (nodesReceiver is TeethReceiver) {
            val teethOption = option as MTTeethOption
            nodesReceiver.updateTeethOption(teethOption, detectorFrameData)
        }
        return 0
    }

    override fun name(): String {
        return "MTTeethDetectorComponent"
    }
}
