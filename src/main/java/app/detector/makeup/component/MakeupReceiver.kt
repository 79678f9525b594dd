/*
 * Contract that lets a session start makeup detection, report readiness and receive a result that
 * may be null.
 */
package app.detector.makeup.component

import com.renvozo.mtlab.MTAiInterface.MTMakeupModule.MTMakeupOption
import com.renvozo.mtlab.MTAiInterface.MTMakeupModule.MTMakeupResult

import ai.detect.AiSession
import app.ai.engine.component.DetectorFrameState

interface MakeupReceiver: AiSession {

    fun startMakeupDetection(
        option: MTMakeupOption,
        detectorFrameData: DetectorFrameState
    )


    fun isMakeupReady(): Boolean

    fun setMakeupResult(result: MTMakeupResult?)
}
