/*
 * Links the skin BCC detector to sessions that implement SkinBccReceiver. A frame is processed
 * only when the session reports BCC as enabled. estimateCost hands the option and frame to the
 * session's detectSkinBcc and always returns 0. The engine result's skinBCCResult, which may be
 * null, is passed to onSkinBccResult.
 */
package skin.bcc.detector

import ai.detect.AiSession
import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import com.renvozo.mtlab.MTAiInterface.MTSkinBCCModule.MTSkinBCCOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class SkinBccDetectorComponent : AbstractDetectorComponent() {
    override fun name(): String {
        return "MTSkinBCCDetectorComponent"
    }

    override fun getComponentKey(): String {
        return "[MTHubAi]skinBccDetector"
    }

    override fun processFrame(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean {
        if (nodesReceiver is SkinBccReceiver) {
            return nodesReceiver.isSkinBccEnabled
        }
        return false
    }

    /**
     * The cast is unchecked, so this relies on processFrame having returned true for this session;
     * any other AiSession throws ClassCastException.
     */
    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        (nodesReceiver as SkinBccReceiver).onSkinBccResult(detectedResultCamera.engineResult?.skinBCCResult)
    }

    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {
        return 0L.also {
            if (nodesReceiver is SkinBccReceiver) {
                nodesReceiver.detectSkinBcc(option as MTSkinBCCOption, detectorFrameData)
            }
        }
    }

}
