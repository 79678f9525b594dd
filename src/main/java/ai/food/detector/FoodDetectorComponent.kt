/*
 * Connects food detection to an AiSession that implements FoodNodesReceiver; other session types
 * are skipped. processFrame decides from isEnabled, estimateCost forwards the food option and
 * frame to detectFood, and onFrameResult hands the engine's food result back to that receiver.
 */
package ai.food.detector

import app.ai.engine.component.AiDetectionState
import app.ai.engine.component.DetectorFrameState
import app.ai.engine.detector.AbstractDetectorComponent
import ai.detect.AiSession
import com.renvozo.mtlab.MTAiInterface.MTFoodModule.MTFoodOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class FoodDetectorComponent : AbstractDetectorComponent() {

    override fun name() = "MTFoodDetectorComponent"

    override fun getComponentKey(): String = "[MTHubAi]foodDetector"

    override fun processFrame(nodesReceiver: AiSession, detectorFrameData: DetectorFrameState): Boolean {
        // Non-food sessions return false here.
        if (nodesReceiver is FoodNodesReceiver) {
            return nodesReceiver.isEnabled()
        }
        return false
    }

    /**
     * A null engineResult or foodResult is passed to setFoodResult as null.
     */
    override fun onFrameResult(
        nodesReceiver: AiSession,
        detectedResultCamera: AiDetectionState,
        detectorFrameData: DetectorFrameState,
    ) {
        (nodesReceiver as FoodNodesReceiver).setFoodResult(detectedResultCamera.engineResult?.foodResult)
    }


    /**
     * Triggers detectFood on food receivers after casting the option to MTFoodOption, and returns
     * 0 whether or not detection ran.
     */
    override fun estimateCost(
        nodesReceiver: AiSession,
        option: MTAiEngineOption,
        detectorFrameData: DetectorFrameState,
    ): Long {
        if (nodesReceiver is FoodNodesReceiver) {
            nodesReceiver.detectFood(option as MTFoodOption, detectorFrameData)
        }
        return 0
    }

}
