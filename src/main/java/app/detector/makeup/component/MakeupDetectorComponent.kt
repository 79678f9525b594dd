/*
 * Connects makeup detection to sessions that implement MakeupReceiver. Its component key is the
 * same string as MakeupDetector's tag. estimateCost starts detection on the receiver, processFrame
 * asks whether it is ready, and onFrameResult delivers makeupResult, which may be null.
 */
package app.detector.makeup.component

import com.renvozo.mtlab.MTAiInterface.MTMakeupModule.MTMakeupOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

import ai.detect.AiSession
import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent

class MakeupDetectorComponent : AbstractDetectorComponent() {
    override fun getComponentKey(): String = "[MTHubAi]makeupDetector"

    override fun name(): String {
        return "MTMakeupDetectorComponent" // 美妆检测
    }

    override fun processFrame(
        nodesReceiver: AiSession,
        detectorFrameData: DetectorFrameState
    ): Boolean {
        // Sessions that are not receivers are never ready.
        if (nodesReceiver is MakeupReceiver) {
            return nodesReceiver.isMakeupReady()
        }
        return false
    }

    /**
     * Casts without a check, so only MakeupReceiver sessions may arrive here.
     */
    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        (nodesReceiver as MakeupReceiver).setMakeupResult(detectedResultCamera.engineResult?.makeupResult)
    }

    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {
        // The option must be an MTMakeupOption or the cast throws; the cost returned is always 0.
        if (nodesReceiver is MakeupReceiver) {
            nodesReceiver.startMakeupDetection(option as MTMakeupOption, detectorFrameData)
        }
        return 0
    }
}
