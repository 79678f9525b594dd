/*
 * Adapts the anchor generation engine module to BaseDetector by supplying a module type, a log tag
 * and two model files. It manages a MTAnchorGenerationOption whose option field is a bit set of
 * enabled features. Options are built from a raw Long, synced by copying that bit set, and either
 * restored into the engine-wide MTAiEngineEnableOption or cleared to 0.
 */
package detector.anchor

import app.detector.base.BaseDetector
import app.camera.util2.CameraLog
import com.renvozo.mtlab.MTAiInterface.MTAnchorGenerationModule.MTAnchorGenerationOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class AnchorGenerationDetector : BaseDetector<MTAnchorGenerationOption>() {
    companion object {
        /**
         * Maps each engine model key to its file name, and getModelFiles returns this same mutable
         * map.
         */
        val modelFiles = hashMapOf(
            "MTAIENGINE_MODEL_ANCHOR_GENERATION_A" to "AnchorGeneration_A.manis",
            "MTAIENGINE_MODEL_ANCHOR_GENERATION_B" to "AnchorGeneration_B.manis"
        )
    }

    override fun getModuleType(): Int {
        return 19
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]anchorGenerationDetector"
    }

    override fun getModelFiles(): Map<String, String> {
        return modelFiles
    }

    override fun syncOption(oldOption: MTAnchorGenerationOption, newOption: MTAnchorGenerationOption) {
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:" + java.lang.Long.toBinaryString(newOption.option))
        }
    }

    override fun createOption(option: Long): MTAnchorGenerationOption {
        val o = MTAnchorGenerationOption()
        o.option = option
        return o
    }

    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTAnchorGenerationOption?, anchorGenerationOption: MTAnchorGenerationOption?) {
        // Restoring needs both arguments; if either is null, the existing option keeps its object
        // but all flags go to 0, otherwise the given object replaces it.
        if (option == null || anchorGenerationOption == null) {
            detectOption.anchorGenerationOption.option = 0
        } else {
            detectOption.anchorGenerationOption = anchorGenerationOption
        }
    }

    override fun resetOption(option: MTAiEngineOption) {
        (option as MTAnchorGenerationOption).option = 0
    }

}
