/*
 * Contract a session implements to take part in eyelid detection: it reports whether eyelid
 * detection runs, receives each result, and may change the option for a frame before detection.
 */
package app.detect.eyelid.component

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeOption
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeResult
import graph.nodes.InputNode

interface EyelidRealtimeReceiver : InputNode, AiSession {
    fun isEyelidEnabled(): Boolean
    fun setEyelidResult(eyelidRealtimeResult: MTEyelidRealtimeResult?)
    fun applyEyelidOption(option: MTEyelidRealtimeOption?, detectorFrameData: DetectorFrameState)
}
