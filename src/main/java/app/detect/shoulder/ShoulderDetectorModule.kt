/*
 * Configures the engine's shoulder detector. It builds options from a bit flag, installs or clears
 * them in the shared enable option, copies flag changes into a held option, and lists the model
 * files the detector needs.
 */
package app.detect.shoulder

import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class ShoulderDetectorModule : BaseDetector<MTShoulderOption>() {

    override fun getDetectorTag(): String = "[MTHubAi]shoulderDetector"

    override fun getModuleType(): Int = 9

    override fun createOption(flag: Long): MTShoulderOption {
        val resultOption = MTShoulderOption()
        resultOption.option = flag
        return resultOption
    }

    /**
     * When both the old and new options exist, the new object replaces the enable option's
     * shoulder option by reference. Otherwise the existing object stays, but its flag is zeroed.
     */
    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTShoulderOption?, newModuleOption: MTShoulderOption?) {
        if (option != null && newModuleOption != null) {
            detectOption.shoulderOption = newModuleOption
        } else {
            detectOption.shoulderOption.option = 0L
        }
    }

    override fun getModelFiles(): Map<String, String> = shoulderModelFiles

    override fun resetOption(option: MTAiEngineOption) {
        (option as MTShoulderOption).option = 0L
    }

    /**
     * Only the flag is copied, so the old object keeps its identity. With logging on, a flag of 5
     * is logged as "101".
     */
    override fun syncOption(oldOption: MTShoulderOption, newOption: MTShoulderOption) {
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:" + java.lang.Long.toBinaryString(newOption.option))
        }
    }

    companion object {

        @JvmField
        val shoulderModelFiles: Map<String, String> = mapOf(
                Pair("MTAIENGINE_MODEL_SHOULDER_DETECTION", "shoulder_point_detection.manis"),
                Pair("MTAIENGINE_MODEL_SHOULDER_A", "ct_detectA.manis"),
                Pair("MTAIENGINE_MODEL_SHOULDER_B", "ct_detectB.manis"))
    }
}
