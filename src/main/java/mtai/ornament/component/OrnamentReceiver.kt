/*
 * Lets a session take part in ornament detection: it reports whether the feature is on, receives
 * the engine option before a frame and receives the possibly null result after it.
 */
package mtai.ornament.component

import app.ai.engine.component.DetectorFrameState
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTOrnamentModule.MTOrnamentOption
import com.renvozo.mtlab.MTAiInterface.MTOrnamentModule.MTOrnamentResult

interface OrnamentReceiver : AiSession {
    val isOrnamentEnabled: Boolean

    fun processOrnamentOption(
        ornamentOption: MTOrnamentOption,
        detectorFrameData: DetectorFrameState
    )

    fun setOrnamentResult(ornamentResult: MTOrnamentResult?)
}
