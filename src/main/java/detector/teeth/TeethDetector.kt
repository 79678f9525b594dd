/*
 * Adapts the teeth engine module to BaseDetector, using a classification model and a refine model.
 * Before each detection it fills the engine option with face points, mouth mask images and mask
 * matrices taken from the preceding face result, so teeth detection is fed that result's face
 * data. Options carry the enabled-feature bit set plus a strengths array, and they are synced,
 * restored or cleared like those of the other detectors.
 */
package detector.teeth

import app.detector.base.BaseDetector
import ai.util.FaceResultUtil
import app.camera.util2.CameraLog
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTTeethModule.MTTeethOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class TeethDetector : BaseDetector<MTTeethOption>() {
    companion object {
        val modelFiles = mapOf(
            "MTAIENGINE_MODEL_TEETH_CLASSIFY" to "squeezenet_teeth_classify.manis",
            "MTAIENGINE_MODEL_TEETH_REFINE" to "n2n_teeth.manis"
        )
    }

    /**
     * This single array belongs to the detector and is set on every option that createOption
     * builds.
     */
    val strengths = intArrayOf(1)

    override fun getModuleType(): Int {
        return 26
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]teethDetector"
    }

    override fun getModelFiles(): Map<String, String> {
        return modelFiles
    }

    /**
     * super runs first, so these three fields hold the face-derived values afterwards. A null
     * result passes a null face result to each helper.
     */
    override fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        super.onPreDetect(option, result)
        option.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)
        option.mouthMasks = FaceResultUtil.getMaskImages(result?.faceResult)
        option.maskMatrixs = FaceResultUtil.getMaskMatrices(result?.faceResult)
    }

    override fun syncOption(oldOption: MTTeethOption, newOption: MTTeethOption) {
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:${java.lang.Long.toBinaryString(newOption.option)}")
        }
    }

    override fun createOption(option: Long): MTTeethOption {
        val o = MTTeethOption()
        o.option = option
        o.nStrengths = strengths
        return o
    }

    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTTeethOption?, teethOption: MTTeethOption?) {
        if (option == null || teethOption == null) {
            detectOption.teethOption.option = 0
        } else {
            detectOption.teethOption = teethOption
        }
    }

    override fun resetOption(option: MTAiEngineOption) {
        (option as MTTeethOption).option = 0
    }

}
