/*
 * Configures the 3D face module, type 28, for BaseDetector. It uses the same flag handling as the
 * body module: create, sync, reset and restore the option bits of an MT3DFaceOption. Before
 * detection, onPreDetect copies data from the previous engine result's face part into the enable
 * option. This data covers face points, ids, image size, orientation, and yaw and pitch angles, so
 * the 3D step works on that face data.
 */
package app.detector.face3d

import app.detector.base.BaseDetector
import ai.util.FaceResultUtil
import app.camera.util2.CameraLog
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceOption
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

/**
 * 此检测器依赖于人脸检测的结果
 */
class ThreeDFaceConfig : BaseDetector<MT3DFaceOption>() {
    override fun getModuleType(): Int {
        return 28
    }

    override fun getModelFiles(): Map<String, String> {
        return modelFiles
    }

    override fun createOption(option: Long): MT3DFaceOption {
        return MT3DFaceOption().also { it.option = option }
    }

    /**
     * Copies only the flag value, keeping oldOption's identity, and logs the new flags in binary
     * when verbose logging is on.
     */
    override fun syncOption(oldOption: MT3DFaceOption, newOption: MT3DFaceOption) {
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:${java.lang.Long.toBinaryString(newOption.option)}")
        }
    }

    /**
     * Throws ClassCastException for any option that is not an MT3DFaceOption.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MT3DFaceOption).also {
            it.option = 0L
        }
    }

    /**
     * option serves only in the null check. When either argument is null, the existing
     * threeDFaceOption on detectOption is kept with its flags cleared to 0.
     */
    override fun restoreOption(
        detectOption: MTAiEngineEnableOption,
        option: MT3DFaceOption?,
        threeDFaceOption: MT3DFaceOption?,
    ) {
        if (option != null && threeDFaceOption != null) {
            detectOption.threeDFaceOption = threeDFaceOption
        } else {
            detectOption.threeDFaceOption.option = 0L
        }
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]threeDFace"
    }

    /**
     * The base preparation runs first, then the face-derived fields are written onto the same
     * enable option.
     */
    override fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        super.onPreDetect(option, result)
        option.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)
        option.faceIds = FaceResultUtil.getFaceIds(result?.faceResult)
        // With no result or no face result, width and height fall back to 0 and orientation to 1,
        // and the FaceResultUtil calls receive null.
        option.nImageWidth = result?.faceResult?.size?.width ?: 0
        option.nImageHeight = result?.faceResult?.size?.height ?: 0
        option.nImageOrientation = result?.faceResult?.orientation ?: 1
        option.yawAngles = FaceResultUtil.getYawAngles(result?.faceResult)
        option.pitchAngles = FaceResultUtil.getPitchAngles(result?.faceResult)
    }

    companion object {
        @JvmField
        val modelFiles: HashMap<String, String> = hashMapOf(
            "MTAIENGINE_MODEL_3DFACE_CONTOURVERTEX" to "ContourVertex.bin",
            "MTAIENGINE_MODEL_3DFACE_EXPRESSMAT_INITPARAM" to "ExpressMat_InitParam.bin",
            "MTAIENGINE_MODEL_3DFACE_LANMARK" to "Lanmark.bin",
            "MTAIENGINE_MODEL_3DFACE_MODELCORE" to "ModelCore.bin",
            "MTAIENGINE_MODEL_3DFACE_UVMAP_3DOBJ" to "UVmap_3DObj.bin",
        )
    }
}
