/*
 * Connects wrinkle detection to the detector-component pipeline through sessions that implement
 * WrinkleDetectorReceiver. processFrame lets a frame through when the receiver's isWrinkleEnabled
 * is true. estimateCost asks the receiver to detect and, once ready, marks non-zero flags with
 * 0x10. onFrameResult passes both the full and the real-time results to the receiver.
 */
package app.wrinkle.component

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class WrinkleDetectorComponent : AbstractDetectorComponent() {
    override fun name() = "MTWrinkleDetectorComponent"

    /**
     * Always reports enabled, so gating rests on processFrame.
     */
    override fun isEnabled(): Boolean {
        return true
    }

    override fun getComponentKey() = "[MTHubAi]wrinkleDetector"

    /**
     * The receiver sees the flags before 0x10 is added; once ready, flags 0x1 become 0x11, while 0
     * stays 0, so a switched-off detection is not turned on. The option must be an
     * MTWrinkleDetectionOption, or the cast throws, and the cost returned is always 0.
     */
    override fun estimateCost(nodesReceiver: AiSession, option: MTAiEngineOption, detectorFrameData: DetectorFrameState): Long {
        if (nodesReceiver is WrinkleDetectorReceiver) {
            nodesReceiver.detectWrinkle(option as MTWrinkleDetectionOption, detectorFrameData)

            // 就绪后，非空标志位额外带上 0x10 标志位
            if (isReady()) {
                val optionFlag = option.option
                if (optionFlag != 0L) {
                    option.option = optionFlag or 0x10L
                }
            }
        }
        return 0
    }

    override fun processFrame(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean {
        if (nodesReceiver is WrinkleDetectorReceiver) {
            return nodesReceiver.isWrinkleEnabled()
        }
        return false
    }

    /**
     * The cast throws for other session types; either result may be null and is passed through as
     * is.
     */
    override fun onFrameResult(nodesReceiver: AiSession, detectedResultCamera: AiDetectionState, detectorFrameData: DetectorFrameState) {
        val wrinkleReceiver = nodesReceiver as WrinkleDetectorReceiver
        wrinkleReceiver.setWrinkleResult(detectedResultCamera.engineResult?.wrinkleDetectionResult)
        wrinkleReceiver.setWrinkleRtResult(detectedResultCamera.engineResult?.wrinkleDetectionRTResult)
    }
}
