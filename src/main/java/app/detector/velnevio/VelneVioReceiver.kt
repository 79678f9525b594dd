/*
 * Session side of the VelneVio component: isEnabled gates processing, applyOption edits each
 * frame's option, and setBodyResult receives the result, which may be null.
 */
package app.detector.velnevio

import ai.detect.AiSession
import app.ai.engine.component.DetectorFrameState
import com.renvozo.mtlab.MTAiInterface.MTVelneVioModule.MTVelneVioOption
import com.renvozo.mtlab.MTAiInterface.MTVelneVioModule.MTVelneVioResult

interface VelneVioReceiver : AiSession {

    val isEnabled: Boolean

    fun setBodyResult(result: MTVelneVioResult?)

    fun applyOption(option: MTVelneVioOption, ctx: DetectorFrameState)
}
