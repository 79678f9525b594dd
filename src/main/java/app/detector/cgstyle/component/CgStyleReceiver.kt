/*
 * Session side of the cgStyle component: isEnabled gates processing, applyOption edits each
 * frame's option, and setCgStyleResult receives the result, which may be null.
 */
package app.detector.cgstyle.component

import ai.detect.AiSession
import app.ai.engine.component.DetectorFrameState
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleOption
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleResult

interface CgStyleReceiver : AiSession {

    val isEnabled: Boolean

    fun setCgStyleResult(result: MTCgStyleResult?)

    fun applyOption(option: MTCgStyleOption, ctx: DetectorFrameState)
}
