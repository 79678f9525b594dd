/*
 * Connects an AI session to the ornament detector. A frame is processed only when the session is
 * an OrnamentReceiver with ornament detection enabled. That receiver is handed the engine option
 * before detection and gets the ornament result back afterwards. processFrame and estimateCost
 * skip any other kind of session.
 */
package mtai.ornament.component

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTOrnamentModule.MTOrnamentOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class OrnamentDetectorComponent : AbstractDetectorComponent() {
    override fun processFrame(
        nodesReceiver: AiSession,
        detectorFrameData: DetectorFrameState
    ): Boolean {
        if (nodesReceiver is OrnamentReceiver) {
            // Returns false for any other session type, and also for a receiver whose ornament
            // flag is off.
            return nodesReceiver.isOrnamentEnabled
        }
        return false
    }

    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        // This cast is unchecked and throws ClassCastException if the session is not an
        // OrnamentReceiver. The result passed on is null when the engine result is null.
        val receiver = nodesReceiver as OrnamentReceiver
        receiver.setOrnamentResult(detectedResultCamera.engineResult?.ornamentResult)
    }

    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {
        if (nodesReceiver is OrnamentReceiver) {
            nodesReceiver.processOrnamentOption(
                option as MTOrnamentOption,
                detectorFrameData
            )
        }
        // The reported cost is always zero, whether or not the option was forwarded.
        return 0
    }

    /**
     * Same string as OrnamentDetector's TAG.
     */
    override fun getComponentKey(): String = "[MTHubAi]ornamentDetector"

    override fun name(): String = "MTOrnamentDetectorComponent"
}
