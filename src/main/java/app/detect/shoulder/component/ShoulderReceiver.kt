package app.detect.shoulder.component

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderOption
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderResult

/**
 * Contract for session nodes that consume shoulder detection: ShoulderDetectorComponent reads
 * isShoulderReady, forwards the shoulder option, and hands over the possibly null result.
 */
interface ShoulderReceiver : AiSession {

    val isShoulderReady: Boolean

    fun setShoulderResult(result: MTShoulderResult?)

    fun processShoulderOption(option: MTShoulderOption, currentFrameData: DetectorFrameState)
}
