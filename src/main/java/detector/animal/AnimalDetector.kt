/*
 * Adapts the animal engine module to BaseDetector with four model files and a MTAnimalOption whose
 * option field is a bit set of enabled features. createOption wraps a raw Long. syncOption copies
 * the new bit set into the existing option and, when verbose logging is on, logs it in binary, so
 * 6 appears as 110. resetOption clears the bit set to 0, and restoreOption either installs a given
 * option into the engine-wide MTAiEngineEnableOption or clears the one already there.
 */
package detector.animal

import app.detector.base.BaseDetector
import app.camera.util2.CameraLog
import com.renvozo.mtlab.MTAiInterface.MTAnimalModule.MTAnimalOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class AnimalDetector : BaseDetector<MTAnimalOption>() {

    companion object {
        val modelFiles = hashMapOf(
            "MTAIENGINE_MODEL_ANIMAL_IRONMAN_MARK1" to "IronMan_mark1_v1.4.2.manis",
            "MTAIENGINE_MODEL_ANIMAL_IRONMAN_MARK2" to "IronMan_mark2_v1.4.2.manis",
            "MTAIENGINE_MODEL_ANIMAL_SPIDERMAN_MARK1" to "SpiderMan_mark1_v1.3.3.manis",
            "MTAIENGINE_MODEL_ANIMAL_SPIDERMAN_MARK2" to "SpiderMan_mark2_v1.3.3.manis"
        )
    }

    override fun getModuleType(): Int {
        return 2
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]animalDetector"
    }

    override fun getModelFiles(): Map<String, String> {
        return modelFiles
    }

    override fun syncOption(oldOption: MTAnimalOption, newOption: MTAnimalOption) {
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:${java.lang.Long.toBinaryString(newOption.option)}")
        }
    }

    override fun createOption(option: Long): MTAnimalOption {
        val o = MTAnimalOption()
        o.option = option
        return o
    }

    /**
     * Expects an MTAnimalOption, and an option of any other type fails the cast.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTAnimalOption).option = 0
    }


    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTAnimalOption?, animalOption: MTAnimalOption?) {
        if (option == null || animalOption == null) {
            detectOption.animalOption.option = 0
        } else {
            detectOption.animalOption = animalOption
        }
    }

}
