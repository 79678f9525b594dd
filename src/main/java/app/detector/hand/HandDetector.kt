/*
 * Connects the hand module to the BaseDetector contract by supplying its log tag, module type 1,
 * model file map and option handling. Each option is an MTHandOption carrying one Long bitmask:
 * createOption builds it from a flag, syncOption copies the flag into an existing option,
 * resetOption clears it. restoreOption puts the chosen option into the engine's
 * MTAiEngineEnableOption, or zeroes the existing hand option there.
 */
package app.detector.hand

import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHandOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class HandDetector : BaseDetector<MTHandOption>() {
    companion object{
        /**
         * Maps engine model keys to model file names, and getModelFiles returns this one shared
         * map for every instance.
         */
        val modelFiles = mapOf(
            "MTAIENGINE_MODEL_HAND_GESTURE" to "hg_gesture.manis",
            "MTAIENGINE_MODEL_HAND_GESTURE_A" to "hg_detectionA.manis",
            "MTAIENGINE_MODEL_HAND_GESTURE_B" to "hg_detectionB.manis",
            "MTAIENGINE_MODEL_HAND_POSE" to "hg_kpt.manis",
            "MTAIENGINE_MODEL_HAND_NAIL" to "nail_big.manis",
            "MTAIENGINE_MODEL_HAND_NAIL_HANDJOINTS" to "handjoints.manis",
            "MTAIENGINE_MODEL_HAND_NAIL_YOLOX" to "hand_detect.manis",
            "MTAIENGINE_MODEL_HAND_NAIL_DETECT" to "nail_detect.manis",
        )
    }

    override fun getDetectorTag(): String = "[MTHubAi]handDetector"

    override fun getModuleType(): Int = 1

    override fun getModelFiles(): Map<String, String> = modelFiles

    override fun createOption(flag: Long): MTHandOption {
        return MTHandOption().apply {
            option = flag
        }
    }

    override fun restoreOption(
        enableOption: MTAiEngineEnableOption,
        oldOption: MTHandOption?,
        option: MTHandOption?
    ) {
        // The new object replaces handOption only when both options exist; otherwise the object
        // already held is kept and only its flag is cleared.
        if (oldOption != null && option != null) {
            enableOption.handOption = option
        } else {
            // Missing option disables the hand module for this frame
            enableOption.handOption.apply {
                this.option = 0
            }
        }
    }

    override fun syncOption(
        oldOption: MTHandOption,
        option: MTHandOption
    ) {
        // Only the flag is copied, so oldOption keeps its identity; a flag of 5 logs as "101".
        oldOption.option = option.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(
                logTag(),
                "register flag changed:${java.lang.Long.toBinaryString(option.option)}"
            )
        }
    }

    /**
     * The cast throws ClassCastException for any option that is not an MTHandOption.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTHandOption).apply {
            this.option = 0L
        }
    }

}
