/*
 * Contract that a session implements to start material tracking, report readiness, and accept a
 * tracking result that may be null.
 */
package app.detector.materialtracking.component

import com.renvozo.mtlab.MTAiInterface.MTMaterialTrackingModule.MTMaterialResult
import com.renvozo.mtlab.MTAiInterface.MTMaterialTrackingModule.MTMaterialTrackingOption

import ai.detect.AiSession
import app.ai.engine.component.DetectorFrameState

interface MaterialTrackingReceiver : AiSession {

    fun startMaterialTracking(
        option: MTMaterialTrackingOption,
        detectorFrameData: DetectorFrameState
    )

    fun isMaterialReady(): Boolean

    fun setMaterialResult(result: MTMaterialResult?)

}
