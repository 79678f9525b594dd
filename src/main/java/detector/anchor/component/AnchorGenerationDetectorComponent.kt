/*
 * Bridges the anchor generation engine step to an AiSession that implements
 * AnchorGenerationReceiver. Before detection, estimateCost hands the receiver the option to edit
 * for this frame, and processFrame lets the receiver say whether the frame is detected.
 * onFrameResult then passes back the anchor result. A session that is not a receiver gets false
 * from processFrame, and its option is left alone.
 */
package detector.anchor.component

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTAnchorGenerationModule.MTAnchorGenerationOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class AnchorGenerationDetectorComponent : AbstractDetectorComponent() {
    override fun getComponentKey(): String {
        return "[MTHubAi]anchorGenerationDetector"
    }

    override fun processFrame(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean {
        if (nodesReceiver is AnchorGenerationReceiver) {
            // 返回是否开启锚点
            return nodesReceiver.isAnchorGenerationEnabled
        }
        return false
    }

    /**
     * The cast assumes the session is an AnchorGenerationReceiver, and a missing engineResult
     * yields a null result.
     */
    override fun onFrameResult(nodesReceiver: AiSession, detectedResultCamera: AiDetectionState, detectorFrameData: DetectorFrameState) {
        // 设置锚点的检测结果
        (nodesReceiver as AnchorGenerationReceiver).setAnchorGenerationResult(detectedResultCamera.engineResult?.anchorGenerationResult)
    }

    override fun estimateCost(nodesReceiver: AiSession, option: MTAiEngineOption, detectorFrameData: DetectorFrameState): Long {
        if (nodesReceiver is AnchorGenerationReceiver) {
            val anchorGenerationOption = option as MTAnchorGenerationOption
            nodesReceiver.updateAnchorGenerationOption(anchorGenerationOption, detectorFrameData)
        }
        return 0
    }

    override fun name(): String {
        return "MTAnchorGenerationDetectorComponent"
    }

}
