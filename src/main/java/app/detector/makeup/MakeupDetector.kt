/*
 * Configures the makeup module (brow, eye and mouth models) for the engine through BaseDetector.
 * It builds, syncs, resets and restores an MTMakeupOption whose single Long holds bit flags.
 * Before each detection it also passes face points from the previous result to the engine.
 */
package app.detector.makeup

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTMakeupModule.MTMakeupOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import ai.util.FaceResultUtil

/**
 * 美妆(唇眉瞳)识别
 */
class MakeupDetector : BaseDetector<MTMakeupOption>() {


    override fun getDetectorTag(): String = "[MTHubAi]makeupDetector"

    override fun getModuleType(): Int = 14

    override fun getModelFiles(): Map<String, String> = MODEL_FILES

    override fun createOption(option: Long): MTMakeupOption {
        return MTMakeupOption().also {
            it.option = option
        }
    }

    /**
     * Copies the flags into the existing option in place rather than replacing the object; with
     * logging on, a value of 5 is logged as "101".
     */
    override fun syncOption(oldOption: MTMakeupOption, newOption: MTMakeupOption) {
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
     * Clears every flag on the given option, which must be an MTMakeupOption or the cast throws.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTMakeupOption).option = 0
    }

    /**
     * The second argument is only checked for null; when both are present, the third replaces the
     * engine's makeup option. If either is null, the current option's flags are set to 0 instead.
     */
    override fun restoreOption(
        detectOption: MTAiEngineEnableOption,
        option: MTMakeupOption?,
        makeupOption: MTMakeupOption?
    ) {
        if (option != null && makeupOption != null) { // 恢复
            detectOption.makeupOption = makeupOption
        } else { // 重置
            detectOption.makeupOption.option = 0
        }
    }

    override fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        super.onPreDetect(option, result)
        // Face points are taken from the faceResult of the passed result and set on the option
        // before detection.
        option.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)
    }

    companion object {

        /**
         * Maps engine model keys to model file names for getModelFiles.
         */
        private val MODEL_FILES = mapOf(
            "MTAIENGINE_MODEL_MAKEUP_BROW" to "makeup2.0.0.2_brow.manis",
            "MTAIENGINE_MODEL_MAKEUP_EYE" to "makeup2.0.0.2_eye.manis",
            "MTAIENGINE_MODEL_MAKEUP_MOUTH" to "makeup2.0.0.2_mouth.manis",
        )

    }
}
