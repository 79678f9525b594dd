/*
 * Describes the portrait inpainting module to the detector base and, before each detection, feeds
 * it inputs taken from an earlier engine result. Options carry a Long of flag bits. syncOption
 * copies them in place, resetOption clears them, and restoreOption either puts back the saved
 * option or zeroes the current one.
 */
package mtai.portrait.inpainting

import app.detector.base.BaseDetector
import ai.util.FaceResultUtil
import ai.util.SegmentImageUtil
import app.camera.util2.CameraLog
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTPortraitInpaintingModule.MTPortraitInpaintingOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class PortraitInpaintingDetector : BaseDetector<MTPortraitInpaintingOption>() {
    override fun getModuleType(): Int = 16

    override fun getDetectorTag(): String = TAG

    override fun createOption(option: Long): MTPortraitInpaintingOption =
        MTPortraitInpaintingOption().apply {
            this.option = option
        }

    override fun syncOption(oldOption: MTPortraitInpaintingOption, newOption: MTPortraitInpaintingOption) {
        // Mutates oldOption rather than swapping objects, so anything holding that object sees the
        // new flags.
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:" + java.lang.Long.toBinaryString(newOption.option))
        }
    }

    override fun resetOption(option: MTAiEngineOption) {
        val opt = option as MTPortraitInpaintingOption
        opt.option = 0
    }

    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTPortraitInpaintingOption?, oldOption: MTPortraitInpaintingOption?) {
        // Restores only when both arguments are non-null; any other combination clears the current
        // flags to 0.
        if (option != null && oldOption != null) {
            detectOption.portraitInpaintingOption = oldOption
        } else {
            detectOption.portraitInpaintingOption.option = 0
        }
    }

    override fun getModelFiles(): Map<String, String> {
        return models
    }

    override fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        // The base step runs first, so the face points and mask assigned below overwrite anything
        // it set in those two fields. With a null result, both utilities are called with null.
        super.onPreDetect(option, result)
        // AIInpaint检测器需要目标检测的人脸
        option.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)
        // AIInpaint检测器需要实例分割的人像Mask
        option.inpaintingMask = SegmentImageUtil.getInstanceSegmentImage(result?.instanceSegmentResult)

    }

    companion object {
        private const val TAG = "[MTHubAi]portraitInpaintingDetector"
        private val models = mapOf(
            Pair("MTAIENGINE_MODEL_PORTRAIT_INPAINTING", "portrait_inpainting.manis")
        )
    }

}
