/*
 * Connects body detection to the detector-component pipeline by passing each stage to a session
 * that implements BodyDetectorReceiver. processFrame lets a frame through only when the receiver's
 * isBodyEnabled is true. estimateCost asks the receiver to run detectBody and reports zero cost.
 * onFrameResult then hands the engine's body result, possibly null, back to that receiver.
 * Sessions of other types are skipped, except in onFrameResult, where the cast throws.
 */
package app.allaren

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTBodyModule.MTBodyOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class BodyDetectorComponent : AbstractDetectorComponent() {
    override fun name() = "MTBodyDetectorComponent"

    override fun getComponentKey() = "[MTHubAi]bodyDetector"

    /**
     * Option 0b110 has the 4 bit set and runs even if the base check would decline, while 0b011
     * falls through to the base class decision.
     */
    override fun shouldRun(option: MTAiEngineOption): Boolean {
        option.let {
            // 标志位 4 置位时直接运行
            if (it.option and 4L != 0L) return true
        }
        return super.shouldRun(option)
    }

    override fun estimateCost(nodesReceiver: AiSession, option: MTAiEngineOption, detectorFrameData: DetectorFrameState): Long {
        if (nodesReceiver is BodyDetectorReceiver) {
            // The option must be an MTBodyOption, or the cast throws; the cost is 0 whether or not
            // the receiver matched.
            nodesReceiver.detectBody(option as MTBodyOption, detectorFrameData)
        }
        return 0
    }

    override fun onFrameResult(nodesReceiver: AiSession, detectedResultCamera: AiDetectionState, detectorFrameData: DetectorFrameState) {
        val bodyReceiver = nodesReceiver as BodyDetectorReceiver
        bodyReceiver.setBodyResult(detectedResultCamera.engineResult?.bodyResult)
    }

    override fun processFrame(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean {
        if (nodesReceiver is BodyDetectorReceiver) {
            return nodesReceiver.isBodyEnabled()
        }
        return false
    }
}
