/*
 * Links the skin detector to sessions that implement SkinDetectorReceiver. processFrame is true
 * only when the session's isSkinEnabled is true. estimateCost runs detectSkin on the session and
 * always returns 0. onFrameResult forwards the engine's skinResult, which may be null, to
 * onSkinResult.
 */
package skin.detector

import ai.detect.AiSession
import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class SkinDetectorComponent : AbstractDetectorComponent() {
    override fun name(): String {
        return "MTSkinDetectorComponent"
    }

    override fun getComponentKey(): String {
        return "[MTHubAi]skinDetector"
    }

    override fun processFrame(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean {
        if (nodesReceiver is SkinDetectorReceiver) {
            return nodesReceiver.isSkinEnabled
        }
        return false
    }

    /**
     * The cast is unchecked, so the session must implement SkinDetectorReceiver; otherwise a
     * ClassCastException is thrown, unlike the type-checked paths in processFrame and
     * estimateCost.
     */
    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        (nodesReceiver as SkinDetectorReceiver).onSkinResult(
            detectedResultCamera.engineResult?.skinResult
        )
    }

    /**
     * The option is cast to MTSkinOption only after the session type is confirmed; for other
     * sessions nothing runs and the result is still 0.
     */
    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {
        return 0L.also {
            if (nodesReceiver is SkinDetectorReceiver) {
                nodesReceiver.detectSkin(option as MTSkinOption, detectorFrameData)
            }
        }
    }
}
