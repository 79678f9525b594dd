/*
 * Detector for engine module 33 that always asks for synchronous registration and supplies two
 * model files. The option is put into each frame's enable option only after a registration has
 * succeeded; until then the frame's flags are zeroed. When flag bit 4 is set, face points from the
 * passed result are copied into the enable option before detection.
 */
package app.detector.cgstyle

import ai.util.FaceResultUtil
import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class CgStyleDetector : BaseDetector<MTCgStyleOption>() {

    override fun isSyncRegister(): Boolean = true
    override fun getModuleType(): Int = 33

    override fun getModelFiles(): Map<String, String> = MODEL_FILES

    override fun createOption(flag: Long): MTCgStyleOption {
        return MTCgStyleOption().also {
            it.option = flag
            it.useBigModel = false
        }
    }

    /**
     * Copies the new flags into the base class's default option, making them the baseline for the
     * next change check.
     */
    override fun syncOption(oldOption: MTCgStyleOption, newOption: MTCgStyleOption) {
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(),
                "register flag changed:${java.lang.Long.toBinaryString(newOption.option)}")
        }
    }

    override fun restoreOption(
        detectOption: MTAiEngineEnableOption,
        registeredOption: MTCgStyleOption?,
        pendingOption: MTCgStyleOption?
    ) {
        // Once any registration has succeeded, the pending option object itself is assigned, so an
        // option from a later updateOption call applies here even if its registration was
        // rejected.
        if (registeredOption != null && pendingOption != null) {
            detectOption.cgStyleOption = pendingOption
        } else {
            detectOption.cgStyleOption.option = 0L
        }
    }

    override fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        super.onPreDetect(option, result)
        val cgStyleOption = option.cgStyleOption
        if (cgStyleOption != null) {
            if ((cgStyleOption.option and 4L) != 0L) {
                option.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)
            }
        }
    }

    /**
     * Replaces the base behaviour so the hook runs whatever the engine mode is.
     */
    override fun onDetectResult(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        onPreDetect(option, result)
    }

    override fun resetOption(option: MTAiEngineOption) {
        (option as MTCgStyleOption).option = 0L
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]cgStyleDetector"
    }

    companion object {
        @JvmField
        val MODEL_FILES = hashMapOf(
            "MTAIENGINE_MODEL_CGSTYLE_BIG_NET" to "big_model.manis",
            "MTAIENGINE_MODEL_CGSTYLE_SMALL_NET" to "small_model.manis"
        )
    }
}
