/*
 * Configures the food module for the base detector, where each MTFoodOption carries its settings
 * as Long bit flags. createOption wraps raw flags, and syncOption copies new flags into an
 * existing option. resetOption and restoreOption clear flags to 0, and getModelFiles supplies the
 * two model files keyed by engine name.
 */
package ai.food

import app.detector.base.BaseDetector
import app.camera.util2.CameraLog
import com.renvozo.mtlab.MTAiInterface.MTFoodModule.MTFoodOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class FoodDetectorConfig : BaseDetector<MTFoodOption>() {

    override fun syncOption(
        oldOption: MTFoodOption,
        newOption: MTFoodOption
    ) {
        // Mutates oldOption in place, so holders of that object see the new flags; for example,
        // flags 5 are logged as 101.
        oldOption.option = newOption.option

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:${java.lang.Long.toBinaryString(newOption.option)}")
        }
    }

    override fun createOption(option: Long): MTFoodOption {
        return MTFoodOption().also { it.option = option }
    }

    override fun restoreOption(
        detectOption: MTAiEngineEnableOption,
        option: MTFoodOption?,
        foodOption: MTFoodOption?,
    ) {
        // The food option object is replaced only when both options exist; otherwise the current
        // option's flags are set to 0, clearing every flag.
        if (option != null && foodOption != null) {
            detectOption.foodOption = foodOption
        } else {
            detectOption.foodOption.option = 0L
        }
    }

    override fun getModelFiles(): Map<String, String> {
        return models
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]foodDetector"
    }

    /**
     * Assumes the option passed in is an MTFoodOption.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTFoodOption).option = 0L
    }

    override fun getModuleType(): Int = 6

    companion object {
        /**
         * Maps engine model keys to file names; getModelFiles returns this shared map itself.
         */
        val models = mapOf(
            "MTAIENGINE_MODEL_FOOD_DETECTOR" to "foodet_detector.manis",
            "MTAIENGINE_MODEL_FOOD_CLASSIFY" to "foodet_classify.manis",
        )
    }

}
