/*
 * Configures the realtime eyelid module of the AI engine within the shared BaseDetector flow,
 * building, syncing, comparing, restoring and resetting MTEyelidRealtimeOption values and naming
 * the model files it loads. Before detection, and again on each result, it copies face points and
 * visibility from the face result into the engine task option, but only when bit value 4 of the
 * eyelid option is set. An option change is either one the base check reports or a modelType
 * change under flags that isOptionSupported accepts.
 */
package app.detect.eyelid

import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import ai.util.FaceResultUtil
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class EyelidRealtimeDetector : BaseDetector<MTEyelidRealtimeOption>() {

    override fun onPreDetect(
        engineTaskOption: MTAiEngineEnableOption, result: MTAiEngineResult?
    ) {
        super.onPreDetect(engineTaskOption, result)
        // Face data is copied only when the eyelid option exists and has bit 1 shl 2 (value 4)
        // set, e.g. option 0b110 passes and 0b010 does not; a null eyelidRealtimeOption makes the
        // let yield null, which is not == true, so nothing is copied.
        if (engineTaskOption.eyelidRealtimeOption?.let { (it.option and (1 shl 2).toLong()) != 0L } == true) {
            engineTaskOption.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)
            engineTaskOption.visibility = FaceResultUtil.getFaceVisibility(result?.faceResult)
        }
    }

    override fun onDetectResult(engineTaskOption: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        // Repeats the pre-detect step with the fresh result, so face points and visibility are
        // refreshed from that result under the same bit-4 condition.
        onPreDetect(engineTaskOption, result)
    }

    override fun getModuleType(): Int {
        return 44
    }

    override fun isSyncRegister(): Boolean {
        return true
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]eyelidRealtimeDetector"
    }

    override fun syncOption(
        oldOption: MTEyelidRealtimeOption, newOption: MTEyelidRealtimeOption
    ) {
        if (CameraLog.isEnabled()) CameraLog.logVerbose(
            logTag(),
            "register flag changed:${java.lang.Long.toBinaryString(newOption.option)} mode changed from:${oldOption.modelType} to ${newOption.modelType}"
        )
        // Mutates oldOption in place and copies only option and modelType, so other fields of
        // newOption are not carried over.
        oldOption.option = newOption.option
        oldOption.modelType = newOption.modelType
    }

    override fun createOption(option: Long): MTEyelidRealtimeOption =
        MTEyelidRealtimeOption().apply {
            this.option = option
        }

    override fun restoreOption(
        engineTaskOption: MTAiEngineEnableOption,
        lastOption: MTEyelidRealtimeOption?,
        newOption: MTEyelidRealtimeOption?
    ) {
        // If either side is null, the existing eyelid option object is kept but its flags are
        // cleared to 0; otherwise newOption replaces it.
        if (lastOption == null || newOption == null) engineTaskOption.eyelidRealtimeOption.option =
            0L
        else engineTaskOption.eyelidRealtimeOption = newOption
    }

    override fun resetOption(option: MTAiEngineOption) {
        (option as MTEyelidRealtimeOption).option =
            0L
    }

    override fun isOptionChanged(
        oldOption: MTEyelidRealtimeOption,
        newOption: MTEyelidRealtimeOption
    ): Boolean {
        if (super.isOptionChanged(oldOption, newOption)) {
            return true
        }
        // A modelType change alone counts as a change only when isOptionSupported accepts the new
        // flags, e.g. a new model type with unsupported flags returns false.
        if (oldOption.modelType != newOption.modelType && isOptionSupported(newOption.option)) {
            if (CameraLog.isEnabled()) CameraLog.logVerbose(
                logTag(),
                "mode changed from:${oldOption.modelType} to ${newOption.modelType}"
            )
            return true
        }
        return false
    }

    override fun getModelFiles(): Map<String, String> = eyelidModelFiles

    companion object {
        /**
         * Four model keys, each mapped to its own file name, returned as-is by getModelFiles.
         */
        val eyelidModelFiles = hashMapOf(
            "MTAIENGINE_MODEL_EYELID_REALTIME_KAI" to "eyelid_rt_kai.manis",
            "MTAIENGINE_MODEL_EYELID_REALTIME_DAN" to "eyelid_rt_dan.manis",
            "MTAIENGINE_MODEL_EYELID_REALTIME_OU" to "eyelid_rt_ou.manis",
            "MTAIENGINE_MODEL_EYELID_REALTIME_PING" to "eyelid_rt_ping.manis",
        )
    }
}
