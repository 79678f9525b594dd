/*
 * Defines what a session must provide to take part in hand detection: an enable check, a result
 * sink and a way to receive each frame's option.
 */
package app.detector.hand.component

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHandOption
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHandResult

interface HandDetectorReceiver : AiSession {
    fun isEnabled(): Boolean
    fun setHandResult(handResult: MTHandResult?)
    fun applyOption(option: MTHandOption, detectorFrameData: DetectorFrameState)
}
