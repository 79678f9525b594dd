/*
 * Connects the eyelid detector to sessions that implement EyelidRealtimeReceiver: per frame it
 * decides whether eyelid detection runs, hands the eyelid result back to the session, and lets the
 * session adjust the option before the run.
 */
package app.detect.eyelid.component

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class EyelidRealtimeDetectorComponent : AbstractDetectorComponent() {
    override fun name() = "MTEyelidRealtimeDetectorComponent"

    override fun isEnabled(): Boolean {
        return true
    }

    override fun getComponentKey() = "[MTHubAi]eyelidRealtimeDetector"

    /**
     * True only when the session implements EyelidRealtimeReceiver and reports eyelid enabled;
     * other sessions give false through the safe cast.
     */
    override fun processFrame(
        nodesReceiver: AiSession, detectorFrameData: DetectorFrameState
    ) = (nodesReceiver as? EyelidRealtimeReceiver)?.isEyelidEnabled() == true

    /**
     * Uses a hard cast, so a session that is not an EyelidRealtimeReceiver throws
     * ClassCastException here; a null engine result passes null on.
     */
    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        (nodesReceiver as EyelidRealtimeReceiver).setEyelidResult(
            detectedResultCamera.engineResult?.eyelidRealtimeResult
        )
    }

    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {
        if (nodesReceiver is EyelidRealtimeReceiver) {
            (option as MTEyelidRealtimeOption).let { newOption ->
                nodesReceiver.applyEyelidOption(newOption, detectorFrameData)
                if (isReady()) {
                    // When the component is ready and bit 0x2 is set, bit 0x4 is added, e.g. 0b010
                    // becomes 0b110; 0x4 is the bit EyelidRealtimeDetector.onPreDetect checks
                    // before copying face points.
                    if (newOption.option and 0x2 != 0L) {
                        newOption.option = newOption.option or 0x4
                    }
                }
            }
        }
        // Always reports zero cost; the call is used for its option side effects.
        return 0L
    }
}
