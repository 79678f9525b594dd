/*
 * Engine component that sends cgStyle work to sessions implementing CgStyleReceiver; only those
 * sessions are processed, and only while they report enabled. When preparing a frame, it lets the
 * session fill in the option and always reports a cost of 0. If the component is ready and bit 2
 * is set, it also adds bit 4, which CgStyleDetector reads to attach face points.
 */
package app.detector.cgstyle.component

import ai.detect.AiSession
import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class CgStyleDetectorComponent : AbstractDetectorComponent() {

    override fun isEnabled(): Boolean {
        return true
    }

    override fun getComponentKey(): String {
        return "[MTHubAi]cgStyleDetector"
    }

    override fun processFrame(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean {
        if (nodesReceiver is CgStyleReceiver) {
            return nodesReceiver.isEnabled
        }
        return false
    }

    /**
     * Casts without a check, relying on processFrame having accepted only CgStyleReceiver
     * sessions.
     */
    override fun onFrameResult(nodesReceiver: AiSession, detectedResultCamera: AiDetectionState, detectorFrameData: DetectorFrameState) {
        (nodesReceiver as CgStyleReceiver).setCgStyleResult(detectedResultCamera.engineResult?.cgStyleResult)
    }

    override fun estimateCost(nodesReceiver: AiSession, option: MTAiEngineOption, detectorFrameData: DetectorFrameState): Long {
        if (nodesReceiver is CgStyleReceiver) {
            nodesReceiver.applyOption(option as MTCgStyleOption, detectorFrameData)

            if (isReady()) {
                val flag = option.option
                if ((flag and 2L) != 0L) {
                    option.option = flag or 4L
                }
            }
        }
        return 0
    }

    override fun name(): String {
        return "MTCgStyleDetectorComponent"
    }
}
