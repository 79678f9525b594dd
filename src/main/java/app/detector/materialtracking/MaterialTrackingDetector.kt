/*
 * Configures the material tracking module for the engine through BaseDetector, offering fast,
 * normal and heavy models. Its MTMaterialTrackingOption keeps bit flags in a single Long that is
 * created, synced in place, cleared or restored. No pre-detect step is overridden here.
 */
package app.detector.materialtracking

import com.renvozo.mtlab.MTAiInterface.MTMaterialTrackingModule.MTMaterialTrackingOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

import app.camera.util2.CameraLog
import app.detector.base.BaseDetector

/**
 * 素材跟踪识别
 */
class MaterialTrackingDetector : BaseDetector<MTMaterialTrackingOption>() {


    override fun getDetectorTag(): String = "[MTHubAi]materialTrackingDetector"

    override fun getModuleType(): Int = 8

    override fun getModelFiles(): Map<String, String> = MODEL_FILES

    override fun createOption(option: Long): MTMaterialTrackingOption {
        return MTMaterialTrackingOption().also {
            it.option = option
        }
    }

    /**
     * Overwrites only the flags of the existing option, so other references to it see the change;
     * a value of 6 is logged as "110".
     */
    override fun syncOption(oldOption: MTMaterialTrackingOption, newOption: MTMaterialTrackingOption) {
        oldOption.option = newOption.option

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(
                logTag(), "register flag changed:${
                    java.lang.Long.toBinaryString(newOption.option)
                }"
            )
        }
    }

    /**
     * Sets every flag to 0; a non-tracking option makes the cast throw.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTMaterialTrackingOption).option = 0
    }

    /**
     * Restores materialTrackingOption only if both arguments are non-null; otherwise the engine's
     * current tracking option stays in place with all its flags cleared.
     */
    override fun restoreOption(
        detectOption: MTAiEngineEnableOption,
        option: MTMaterialTrackingOption?,
        materialTrackingOption: MTMaterialTrackingOption?
    ) {
        if (option != null && materialTrackingOption != null) { // 恢复
            detectOption.materialTrackingOption = materialTrackingOption
        } else { // 重置
            detectOption.materialTrackingOption.option = 0
        }
    }

    companion object {

        /**
         * Maps each of the three engine model keys to its file name.
         */
        private val MODEL_FILES = mapOf(
            "MTAIENGINE_MODEL_MATERIAL_TRACKING_FAST" to "mttm_fast.bin",
            "MTAIENGINE_MODEL_MATERIAL_TRACKING_NORMAL" to "mttm_normal.bin",
            "MTAIENGINE_MODEL_MATERIAL_TRACKING_HEAVY" to "mttm_heavy.bin",
        )

    }

}
