/*
 * Configures the face module of the AI engine within the BaseDetector flow, building, syncing,
 * comparing, restoring and resetting MTFaceOption values and naming the model files it needs. New
 * options get a mode that depends on whether the engine is ready, and a mode change counts as an
 * option change when isOptionSupported accepts the new flags. restoreOption also records the
 * asyncFd flag of the active face option in lastAsyncFd, so it logs only when that flag changes.
 * The class is open, and its onPreDetect adds nothing to the base step.
 */
package app.detect.face

import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

open class FaceDetector : BaseDetector<MTFaceOption>() {

    override fun onPreDetect(
        engineTaskOption: MTAiEngineEnableOption, result: MTAiEngineResult?
    ) {
        super.onPreDetect(engineTaskOption, result)
    }

    override fun getModuleType(): Int {
        return 0
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]faceDetector"
    }

    /**
     * Last asyncFd value seen by restoreOption; it starts null, so the first restore logs whenever
     * asyncFd is not null.
     */
    var lastAsyncFd: Boolean? = null
    override fun syncOption(oldOption: MTFaceOption, newOption: MTFaceOption) {
        if (CameraLog.isEnabled()) CameraLog.logVerbose(
            logTag(),
            "register flag changed from ${java.lang.Long.toBinaryString(oldOption.option)} to ${java.lang.Long.toBinaryString(newOption.option)} mode from:${oldOption.mode} to ${newOption.mode}"
        )
        // Copies only option and mode into oldOption in place; the log above reads oldOption
        // before it is overwritten.
        oldOption.option = newOption.option
        oldOption.mode = newOption.mode
    }

    override fun createOption(option: Long): MTFaceOption = MTFaceOption().apply {
        // Mode is 2 when isEngineReady() is true at creation time and 6 otherwise; afterwards it
        // changes only through syncOption copying a new option's mode.
        mode = if (isEngineReady()) 2 else 6
        this.option = option
    }

    override fun restoreOption(
        engineTaskOption: MTAiEngineEnableOption,
        lastOption: MTFaceOption?,
        newOption: MTFaceOption?
    ) {
        // Null on either side clears the flags of the existing face option to 0 instead of
        // replacing it; otherwise newOption becomes the engine task's face option.
        if (lastOption == null || newOption == null) {
            engineTaskOption.faceOption.option = 0L
        } else {
            engineTaskOption.faceOption = newOption
        }
        // Reads asyncFd from the option now in place, after the replace-or-clear above, so the log
        // reflects the option the engine will use.
        if (lastAsyncFd != engineTaskOption.faceOption.asyncFd) {
            lastAsyncFd = engineTaskOption.faceOption.asyncFd
            if (CameraLog.isEnabled()) CameraLog.logInfo(
                logTag(), "option：${
                    java.lang.Long.toBinaryString(
                        engineTaskOption.faceOption.option
                    )
                } async:${engineTaskOption.faceOption.asyncFd}"
            )
        }
    }

    /**
     * Only the flags are zeroed; mode and other fields keep their values.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTFaceOption).option = 0L
    }

    override fun isOptionChanged(oldOption: MTFaceOption, newOption: MTFaceOption): Boolean {
        if (super.isOptionChanged(oldOption, newOption)) {
            return true
        }
        // Beyond the base check, a mode change counts: e.g. mode 6 to 2 with flags that
        // isOptionSupported accepts returns true, while with unsupported flags the mode change is
        // ignored.
        if (oldOption.mode != newOption.mode && isOptionSupported(newOption.option)) {
            if (CameraLog.isEnabled()) CameraLog.logVerbose(
                logTag(),
                "mode changed from:${oldOption.mode} to ${newOption.mode}"
            )
            return true
        }
        return false
    }

    override fun getModelFiles(): Map<String, String> = faceModelFiles

    companion object {
        /**
         * mapOf keeps one entry per key, with the later pair winning, so the repeated root-config
         * and analysis-config keys end up as single entries with the same file names.
         */
        val faceModelFiles = mapOf(
            "MTAIENGINE_MODEL_FACE_FD" to "mtface_fd.bin",
            "MTAIENGINE_MODEL_FACE_FA_HEAVY" to "mtface_fa_heavy.bin",
            "MTAIENGINE_MODEL_FACE_FA_LIGHT" to "mtface_fa_light.bin",
            "MTAIENGINE_MODEL_FACE_FA_MEDIUM" to "mtface_fa_medium.bin",
            "MTAIENGINE_MODEL_FACE_AGE" to "mtface_age_fast.bin",
            "MTAIENGINE_MODEL_FACE_AGE_SEA" to "mtface_age_normal.bin",
            "MTAIENGINE_MODEL_FACE_GENDER" to "mtface_gender.bin",
            "MTAIENGINE_MODEL_FACE_RACE" to "mtface_race.bin",
            "MTAIENGINE_MODEL_FACE_GLASSES" to "mtface_glasses.bin",
            "MTAIENGINE_MODEL_FACE_BEAUTY" to "mtface_beauty.bin",
            "MTAIENGINE_MODEL_FACE_EYELID" to "mtface_eyelid.bin",
            "MTAIENGINE_MODEL_FACE_MUSTACHE" to "mtface_mustache.bin",
            "MTAIENGINE_MODEL_FACE_EAR" to "mtface_ear.bin",
            "MTAIENGINE_MODEL_FACE_EMOTION" to "mtface_emotion.bin",
            "MTAIENGINE_MODEL_DETECT_FRAMEWORK_ROOT_CONFIG" to "config.xml",
            "MTAIENGINE_MODEL_FACE_NECK_CONFIG" to "neck_contain.xml",
            "MTAIENGINE_MODEL_FACE_NECK" to "MTNeck_ptr_model.manis",
            "MTAIENGINE_MODEL_FACE_CHEEK" to "MTCheek_model.manis",
            "MTAIENGINE_MODEL_FACE_JAW" to "MTJaw_model.manis",
            "MTAIENGINE_MODEL_FACE_FR" to "mtface_fr.bin",
            "MTAIENGINE_MODEL_FACE_PART" to "mtface_facialfeature.bin",
            "MTAIENGINE_MODEL_DETECT_FRAMEWORK_ROOT_CONFIG" to "config.xml",
            "MTAIENGINE_MODEL_FACE_ANA_CONFIG" to "face_contain_attrib.xml",
            "MTAIENGINE_MODEL_FACE_REFINE_EYES" to "mtface_refine_eyes.bin",
            "MTAIENGINE_MODEL_FACE_REFINE_MOUTH" to "mtface_refine_mouth.bin",
            "MTAIENGINE_MODEL_DETECT_FRAMEWORK_ROOT_CONFIG" to "config.xml",
            "MTAIENGINE_MODEL_FACE_ANA_CONFIG" to "face_contain_attrib.xml",
            "MTAIENGINE_MODEL_FACE_ANALYSIS_DL_EYE_BAG" to "MTEyebags_model.manis",
            "MTAIENGINE_MODEL_DETECT_FRAMEWORK_ROOT_CONFIG" to "config.xml",
            "MTAIENGINE_MODEL_FACE_ANA_CONFIG" to "face_contain_attrib.xml",
            "MTAIENGINE_MODEL_FACE_ANALYSIS_DL_FACE_TYPE" to "MTFaceType_model.manis",
            "MTAIENGINE_MODEL_DETECT_FRAMEWORK_ROOT_CONFIG" to "config.xml",
            "MTAIENGINE_MODEL_FACE_ANA_CONFIG" to "face_contain_attrib.xml",
            "MTAIENGINE_MODEL_FACE_ANALYSIS_DL_TEMPLE" to "MTTemple_model.manis",
            "MTAIENGINE_MODEL_DETECT_FRAMEWORK_ROOT_CONFIG" to "config.xml",
            "MTAIENGINE_MODEL_FACE_ANA_CONFIG" to "face_contain_attrib.xml",
            "MTAIENGINE_MODEL_FACE_ANALYSIS_DL_RISORIUS" to "MTRisorius_model.manis",
            "MTAIENGINE_MODEL_FACE_QUALITY" to "mtface_face_quality.bin",
            "MTAIENGINE_MODEL_FACE_DL3D" to "mtface_3d.bin"
        )
    }
}
