package app.detect.segment

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentOption
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult

/**
 * Contract for session nodes that take part in segmentation: SegmentDetectorComponent polls
 * isSegmentReady, passes options and results, and toggles enablement through it.
 */
interface SegmentReceiver : AiSession {

    val isSegmentReady: Boolean

    fun setSegmentResult(result: MTSegmentResult?)

    fun processSegmentOption(option: MTSegmentOption, currentFrameData: DetectorFrameState)

    fun setSegmentEnabled(enabled: Boolean)
}
