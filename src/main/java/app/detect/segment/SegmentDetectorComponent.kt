/*
 * Bridges the engine's segmentation detector to session nodes that implement SegmentReceiver. Each
 * frame, the node reports whether it is ready. The node receives the segment option during cost
 * estimation and the segment result after detection. When the option's mode changes, every
 * receiver node gets an enabled flag.
 */
package app.detect.segment

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class SegmentDetectorComponent : AbstractDetectorComponent() {

    /**
     * Holds the mode from the previous configureOption call. It is null until the first call, so
     * the first call always notifies receivers.
     */
    @JvmField
    var lastMode: Int? = null

    override fun name(): String = "MTSegmentDetectorComponent"

    override fun getComponentKey(): String = "[MTHubAi]segmentDetector"

    override fun isEnabled(): Boolean {
        return true
    }

    override fun processFrame(nodesReceiver: AiSession, currentFrameData: DetectorFrameState): Boolean {
        if (nodesReceiver is SegmentReceiver) {
            return nodesReceiver.isSegmentReady
        }
        return false
    }

    /**
     * The cast is unchecked, so only SegmentReceiver nodes may reach here. A missing engine result
     * delivers null.
     */
    override fun onFrameResult(nodesReceiver: AiSession, detectedResultCamera: AiDetectionState, currentFrameData: DetectorFrameState) {
        (nodesReceiver as SegmentReceiver).setSegmentResult(detectedResultCamera.engineResult?.segmentResult)
    }

    override fun estimateCost(nodesReceiver: AiSession, option: MTAiEngineOption, currentFrameData: DetectorFrameState): Long {
        if (nodesReceiver is SegmentReceiver) {
            nodesReceiver.processSegmentOption(option as MTSegmentOption, currentFrameData)
        }
        // Always reports zero cost; the call is kept for its effect of letting the receiver
        // process the segment option.
        return 0
    }

    override fun configureOption(option: MTAiEngineOption, currentFrameData: DetectorFrameState) {
        super.configureOption(option, currentFrameData)
        // Receivers are only notified when the mode changes; a mode of 0 turns segmentation off for them.
        if (lastMode == null || lastMode != (option as MTSegmentOption).mode) {
            lastMode = (option as MTSegmentOption).mode
            getCallback().getNodes().forEach { node ->
                if (node is SegmentReceiver) {
                    // Example: mode 2 enables every receiver, a later 0 disables them, and a
                    // repeated 0 sends nothing.
                    node.setSegmentEnabled(lastMode == null || lastMode != 0)
                }
            }
        }
    }
}
