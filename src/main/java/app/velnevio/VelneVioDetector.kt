/*
 * Describes the VelneVio engine module to BaseDetector: its log tag, module type 30, the five
 * model files to load, and how its flag word is created, cleared, synced and restored.
 * createOption wraps a raw flag word in a new option. syncOption copies flags onto the existing
 * option in place, so anything holding that object sees the change. restoreOption either puts a
 * stored option back into the shared enable option or zeroes the current one.
 */
package app.velnevio

import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTVelneVioModule.MTVelneVioOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class VelneVioDetector : BaseDetector<MTVelneVioOption>() {
    override fun getDetectorTag() = "[MTHubAi]velneVioDetector"

    override fun getModuleType() = 30

    override fun getModelFiles() = velneVioModelFiles

    override fun createOption(option: Long): MTVelneVioOption {
        return MTVelneVioOption().apply {
            this.option = option
        }
    }

    /**
     * Clears all flags. The option must be a MTVelneVioOption, or the cast throws.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTVelneVioOption).option = 0
    }

    /**
     * Only the flag word is copied; when verbose logging is on, a new value of 5 is logged as
     * "101".
     */
    override fun syncOption(oldOption: MTVelneVioOption, newOption: MTVelneVioOption) {
        oldOption.option = newOption.option

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:" + java.lang.Long.toBinaryString(newOption.option))
        }
    }

    /**
     * The option argument is only tested for null; its flags are never read.
     */
    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTVelneVioOption?,
                               velneVioOption: MTVelneVioOption?) {
        // If either option is null, the existing option's flags are cleared to 0. Otherwise the
        // stored velneVioOption replaces it.
        if (option == null || velneVioOption == null) {
            detectOption.velneVioOption.option = 0
        } else {
            detectOption.velneVioOption = velneVioOption
        }
    }

    /**
     * Maps engine model keys to file names; the map is built as mutable but exposed only as a
     * read-only Map.
     */
    companion object {
        /** Body in One 模块 */
        @JvmField
        val velneVioModelFiles: Map<String, String> = mutableMapOf<String, String>().apply {
            put("MTAIENGINE_MODEL_VELNEVIO_BOX_A", "boxA.manis")
            put("MTAIENGINE_MODEL_VELNEVIO_BOX_B", "boxB.manis")
            put("MTAIENGINE_MODEL_VELNEVIO_POSE", "pose.manis")
            put("MTAIENGINE_MODEL_VELNEVIO_CONTOUR", "contour.manis")
            put("MTAIENGINE_MODEL_VELNEVIO_SHOULDER", "shoulder.manis")
        }
    }
}
