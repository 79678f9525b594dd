/*
 * Configures the body module for BaseDetector: module type 3, the body model file table and a log
 * tag. It manages MTBodyOption values whose option field holds flag bits. createOption wraps a raw
 * flag value, syncOption copies new flags into an existing option, and resetOption clears them to
 * 0. restoreOption either installs a body option on the engine's enable option or zeroes the one
 * already there.
 */
package app.detector.body

import app.detector.base.BaseDetector
import app.camera.util2.CameraLog
import com.renvozo.mtlab.MTAiInterface.MTBodyModule.MTBodyOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class BodyDetectorConfig : BaseDetector<MTBodyOption>() {
    override fun getModuleType(): Int {
        return 3
    }

    override fun getModelFiles(): Map<String, String> {
        return modelFiles
    }

    /**
     * Only the flags are copied, so oldOption stays the same object. The verbose log prints the
     * flags in binary; for example, a value of 5 appears as 101.
     */
    override fun syncOption(oldOption: MTBodyOption, newOption: MTBodyOption) {
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:${java.lang.Long.toBinaryString(newOption.option)}")
        }
    }

    override fun createOption(option: Long): MTBodyOption {
        return MTBodyOption().also { it.option = option }
    }

    /**
     * bodyOption is installed only when both arguments are non-null, and option is otherwise
     * unused. If either is null, the bodyOption already on detectOption is kept with its flags set
     * to 0, which needs that existing object to be present.
     */
    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTBodyOption?, bodyOption: MTBodyOption?) {
        if (option != null && bodyOption != null) {
            detectOption.bodyOption = bodyOption
        } else {
            detectOption.bodyOption.option = 0L
        }
    }

    /**
     * Throws ClassCastException when given an option that is not an MTBodyOption.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTBodyOption).also {
            it.option = 0L
        }
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]bodyDetector"
    }

    companion object {
        @JvmField
        val modelFiles: Map<String, String> = mapOf(
            "MTAIENGINE_MODEL_BODY_POSE" to "realtime2.2.1.0_pose_5ae2.manis",
            "MTAIENGINE_MODEL_BODY_POSE_A" to "realtime2.0.0.0_96_detectionA_6eb2.manis",
            "MTAIENGINE_MODEL_BODY_POSE_B" to "realtime2.0.0.0_96_detectionB_66d5.manis",
            "MTAIENGINE_MODEL_BODY_CONTOUR" to "bc_0.1.0_contour_7fd6.manis",
            "MTAIENGINE_MODEL_BODY_CONTOUR_A" to "bc_0.1.0_detectionA_72a5.manis",
            "MTAIENGINE_MODEL_BODY_CONTOUR_B" to "bc_0.1.0_detectionB_f05a.manis",
            "MTAIENGINE_MODEL_BODY_CONTOUR38_REALTIME" to "ct_contour.manis",
            "MTAIENGINE_MODEL_BODY_CONTOUR38_PHOTO" to "ct_contour.manis",
            "MTAIENGINE_MODEL_BODY_CONTOUR38_P_REALTIME" to "ct_pose.manis",
            "MTAIENGINE_MODEL_BODY_CONTOUR38_P_PHOTO" to "ct_pose.manis",
            "MTAIENGINE_MODEL_BODY_CONTOUR38_A" to "ct_detectA.manis",
            "MTAIENGINE_MODEL_BODY_CONTOUR38_B" to "ct_detectB.manis",
            "MTAIENGINE_MODEL_BODY_BOUND_A" to "realtime2.0.0.0_128_detectionA_357c.manis",
            "MTAIENGINE_MODEL_BODY_BOUND_B" to "realtime2.0.0.0_128_detectionB_a719.manis",
        )
    }
}
