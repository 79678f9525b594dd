/*
 * Configures the hair module for the base detector using MTHairOption bit flags, in the same way
 * as the food config. Before detection, onPreDetect feeds the hair module inputs taken from an
 * earlier engine result: face points from the face result and a hair mask from the hair segment.
 * Options are created, synced, reset and restored through the Long option field, and two
 * classifier model files are declared.
 */
package ai.hair

import app.detector.base.BaseDetector
import ai.util.FaceResultUtil
import ai.util.SegmentImageUtil
import app.camera.util2.CameraLog
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTHairModule.MTHairOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class HairDetectorConfig : BaseDetector<MTHairOption>() {

    override fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        // Base setup runs first; then face points and the hair segmentation image are attached to
        // the enable option. If the result is null, both helpers receive null.
        super.onPreDetect(option, result)
        option.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)
        option.hairMask = SegmentImageUtil.getSegmentImage(result?.segmentResult?.hairSegment)
    }

    override fun syncOption(
        oldOption: MTHairOption,
        newOption: MTHairOption
    ) {
        // Updates the existing option object in place rather than replacing it; for example, new
        // flags 6 are logged as 110.
        oldOption.option = newOption.option

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:${java.lang.Long.toBinaryString(newOption.option)}")
        }
    }

    override fun createOption(option: Long): MTHairOption {
        return MTHairOption().also { it.option = option }
    }

    override fun restoreOption(
        detectOption: MTAiEngineEnableOption,
        option: MTHairOption?,
        hairOption: MTHairOption?,
    ) {
        // Swaps in hairOption only when both options are non-null; otherwise the current hair
        // option's flags are set to 0.
        if (option != null && hairOption != null) {
            detectOption.hairOption = hairOption
        } else {
            detectOption.hairOption.option = 0L
        }
    }

    override fun getModelFiles(): Map<String, String> {
        return models
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]hairDetector"
    }

    /**
     * Assumes the option passed in is an MTHairOption.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTHairOption).option = 0L
    }

    override fun getModuleType(): Int = 12

    companion object {
        /**
         * Engine model keys mapped to classifier file names, returned as-is by getModelFiles.
         */
        val models = mapOf(
            "MTAIENGINE_MODEL_HAIR_CLASSIFIER_HCLF0" to "mt_hclf_0.bin",
            "MTAIENGINE_MODEL_HAIR_CLASSIFIER_HCLF1" to "mt_hclf_1.bin",
        )
    }

}
