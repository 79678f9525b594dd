/*
 * Configures the skin BCC detector for the AI engine. It wraps a long bit mask in an
 * MTSkinBCCOption, copies or clears that mask when options change, and reports module type 27 with
 * the single model file bcc.manis under the key MTAIENGINE_MODEL_SKINBCC.
 */
package skin.bcc

import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTSkinBCCModule.MTSkinBCCOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class SkinBccConfig : BaseDetector<MTSkinBCCOption>() {
    override fun getDetectorTag(): String {
        return "[MTHubAi]skinBccDetector"
    }

    override fun createOption(option: Long): MTSkinBCCOption {
        val skinBCCOption = MTSkinBCCOption()
        skinBCCOption.option = option
        return skinBCCOption
    }

    /**
     * If either option is null, only the mask on the engine's current skinBccOption is zeroed;
     * otherwise that field is replaced by the skinBccOption object itself.
     */
    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTSkinBCCOption?, skinBccOption: MTSkinBCCOption?) {
        if (option == null || skinBccOption == null) {
            detectOption.skinBccOption.option = 0L
        } else {
            detectOption.skinBccOption = skinBccOption
        }
    }

    override fun getModelFiles(): Map<String, String> {
        return MODEL_FILES
    }

    override fun getModuleType(): Int {
        return 27
    }

    override fun resetOption(option: MTAiEngineOption) {
        (option as MTSkinBCCOption).option = 0
    }



    /**
     * Only the mask is copied, so the old object keeps its identity; the log prints the new mask
     * in binary, for example 5 as 101.
     */
    override fun syncOption(oldOption: MTSkinBCCOption, newOption: MTSkinBCCOption) {
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:" + java.lang.Long.toBinaryString(newOption.option))
        }
    }



    companion object {
        val MODEL_FILES: Map<String, String> = mapOf(
            "MTAIENGINE_MODEL_SKINBCC" to "bcc.manis"
        )
    }
}
