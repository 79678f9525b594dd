/*
 * Links the skin micro detector to sessions that implement SkinMicroReceiver. A frame is processed
 * only while the session's isSkinMicroEnabled is true. estimateCost passes the option and frame to
 * detectSkinMicro and reports 0 in every case. onFrameResult gives the engine's skinMicroResult,
 * which may be null, to onSkinMicroResult.
 */
package skin.micro.detector

import ai.detect.AiSession
import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import com.renvozo.mtlab.MTAiInterface.MTSkinMicroModule.MTSkinMicroOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class SkinMicroDetectorComponent : AbstractDetectorComponent() {
    override fun name(): String {
        return "MTSkinMicroDetectorComponent"
    }

    override fun getComponentKey(): String {
        return "[MTHubAi]skinMicroDetector"
    }

    override fun processFrame(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean {
        if (nodesReceiver is SkinMicroReceiver) {
            return nodesReceiver.isSkinMicroEnabled
        }
        return false
    }

    /**
     * The cast is unchecked, so a session that does not implement SkinMicroReceiver throws
     * ClassCastException here.
     */
    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        (nodesReceiver as SkinMicroReceiver).onSkinMicroResult(detectedResultCamera.engineResult?.skinMicroResult)
    }

    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {
        // also runs the detection as a side effect and still returns 0; the option cast happens
        // only for a matching session.
        return 0L.also {
            if (nodesReceiver is SkinMicroReceiver) {
                nodesReceiver.detectSkinMicro(option as MTSkinMicroOption, detectorFrameData)
            }
        }
    }

}
