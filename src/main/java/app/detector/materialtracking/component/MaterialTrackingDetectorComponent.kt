/*
 * Links material tracking to sessions that implement MaterialTrackingReceiver, using the same key
 * string as MaterialTrackingDetector's tag. estimateCost asks the receiver to start tracking with
 * the option and frame state. processFrame reports its readiness, and onFrameResult passes
 * materialResult back to it, or null when the engine result is missing.
 */
package app.detector.materialtracking.component

import com.renvozo.mtlab.MTAiInterface.MTMaterialTrackingModule.MTMaterialTrackingOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

import ai.detect.AiSession
import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent

class MaterialTrackingDetectorComponent : AbstractDetectorComponent() {
    override fun getComponentKey(): String = "[MTHubAi]materialTrackingDetector"

    override fun name(): String {
        return "MTMaterialTrackingDetectorComponent" // 物体(素材)跟踪检测
    }

    override fun processFrame(
        nodesReceiver: AiSession,
        detectorFrameData: DetectorFrameState
    ): Boolean {
        // Any other session type returns false here.
        if (nodesReceiver is MaterialTrackingReceiver) {
            return nodesReceiver.isMaterialReady()
        }
        return false
    }

    /**
     * The unchecked cast means this must only run for receiver sessions.
     */
    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        (nodesReceiver as MaterialTrackingReceiver).setMaterialResult(detectedResultCamera.engineResult?.materialResult)
    }

    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {

        // The option is cast to MTMaterialTrackingOption; the method returns 0 even when no
        // receiver matched.
        if (nodesReceiver is MaterialTrackingReceiver) {
            nodesReceiver.startMaterialTracking(
                option as MTMaterialTrackingOption,
                detectorFrameData
            )
        }
        return 0
    }
}
