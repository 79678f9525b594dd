/*
 * Sets up the DL3D module for the AI engine. It reports module id 24, a network model file and a
 * mesh tensor file, and a log tag, and it creates or copies MTDL3DOption flag values. onPreDetect
 * fills the shared enable option with face points, face ids, and the image size and orientation,
 * all taken from the earlier face result. restoreOption and resetOption follow the same pattern of
 * zeroing the flags as the other detectors.
 */
package app.hub.dl3d

import ai.util.FaceResultUtil
import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class Dl3dDetector : BaseDetector<MTDL3DOption>() {
    override fun getModuleType(): Int {
        return MODULE_ID_DL3D
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]dl3dDetector"
    }

    override fun getModelFiles(): Map<String, String> {
        return MODEL_FILES
    }

    override fun syncOption(
        oldOption: MTDL3DOption,
        newOption: MTDL3DOption) {
        // Replaces only the flag word on the existing object; the binary string is built only when
        // verbose logging is on.
        oldOption.option = newOption.option
        if (CameraLog.isEnabled())
            CameraLog.logVerbose(logTag(), "register flag changed:" +
                    java.lang.Long.toBinaryString(newOption.option))
    }

    override fun createOption(option: Long): MTDL3DOption {
        val newOption = MTDL3DOption()
        newOption.option = option
        return newOption
    }

    override fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        super.onPreDetect(option, result)
        option.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)
        option.faceIds = FaceResultUtil.getFaceIds(result?.faceResult)
        // Runs only when a face result exists. Otherwise nImageWidth, nImageHeight and
        // nImageOrientation keep whatever values the option already held.
        result?.faceResult?.run {
            // A face result without a size yields 0 × 0. Orientation is copied unchanged and has
            // no fallback.
            option.nImageWidth = this.size?.width ?: 0
            option.nImageHeight = this.size?.height ?: 0
            option.nImageOrientation = this.orientation
        }
    }

    override fun resetOption(option: MTAiEngineOption) {
        (option as MTDL3DOption).option = 0L
    }

    override fun restoreOption(
        detectOption: MTAiEngineEnableOption,
        option: MTDL3DOption?,
        dl3dOption: MTDL3DOption?
    ) {
        // dl3dOption is installed only when both arguments are non-null. Otherwise the current
        // object's flags are reset to 0L.
        if (null != option && null != dl3dOption) {
            detectOption.dl3dOption = dl3dOption
        } else {
            detectOption.dl3dOption.option = 0L
        }
    }

    companion object {
        private const val MODULE_ID_DL3D = 24

        private val MODEL_FILES = mapOf(
            "MTAIENGINE_MODEL_DL3D_NET" to "model.manis",
            "MTAIENGINE_MODEL_DL3D_MESH" to "CoreTensor.bin"
        )
    }
}
