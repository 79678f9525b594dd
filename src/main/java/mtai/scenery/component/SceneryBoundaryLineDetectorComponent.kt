/*
 * Connects a session to the scenery boundary line detector. Only a SceneryBoundaryLineReceiver
 * with the feature enabled gets frames processed. It receives the engine option before detection
 * and the boundary line result after it.
 */
package mtai.scenery.component

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTSceneryBoundaryLineModule.MTSceneryBoundaryLineOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class SceneryBoundaryLineDetectorComponent : AbstractDetectorComponent() {
    override fun processFrame(
        nodesReceiver: AiSession,
        detectorFrameData: DetectorFrameState
    ): Boolean {
        // Sessions of any other type yield false, and so do receivers with the feature turned off.
        if (nodesReceiver is SceneryBoundaryLineReceiver) {
            return nodesReceiver.isSceneryBoundaryLineEnabled
        }
        return false
    }

    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState
    ) {
        // This cast is unchecked and throws ClassCastException for a session that is not a
        // receiver. The result is null if the engine produced none.
        val receiver = nodesReceiver as SceneryBoundaryLineReceiver
        receiver.setSceneryBoundaryLineResult(detectedResultCamera.engineResult?.sceneryBoundaryLineResult)
    }

    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState
    ): Long {
        if (nodesReceiver is SceneryBoundaryLineReceiver) {
            nodesReceiver.processSceneryBoundaryLineOption(
                option as MTSceneryBoundaryLineOption,
                detectorFrameData
            )
        }
        // Returns zero whether or not the option was forwarded.
        return 0
    }

    /**
     * Same string as SceneryBoundaryLineDetector's TAG.
     */
    override fun getComponentKey(): String = "[MTHubAi]sceneryBoundaryLineDetector"

    override fun name(): String = "MTSceneryBoundaryLineDetectorComponent"
}
