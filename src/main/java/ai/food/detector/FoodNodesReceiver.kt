/*
 * Contract for sessions taking part in food detection, driven by FoodDetectorComponent through
 * isEnabled, detectFood and setFoodResult.
 */
package ai.food.detector

import ai.detect.AiSession
import app.ai.engine.component.DetectorFrameState
import com.renvozo.mtlab.MTAiInterface.MTFoodModule.MTFoodOption
import com.renvozo.mtlab.MTAiInterface.MTFoodModule.MTFoodResult

interface FoodNodesReceiver : AiSession {

    fun isEnabled(): Boolean

    fun setFoodResult(foodResult: MTFoodResult?)

    fun detectFood(option: MTFoodOption, detectorFrameData: DetectorFrameState)

}
