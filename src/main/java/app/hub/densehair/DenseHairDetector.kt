/*
 * Sets up the dense-hair module for the AI engine. It reports module id 32, one model file and a
 * log tag, and it creates or copies MTDenseHairOption flag values. Of the detectors here, it is
 * the only one that overrides isSyncRegister to return true. Before detection, onPreDetect copies
 * face points and the face-contour skin mask from the earlier engine result into the shared enable
 * option. restoreOption installs the given option only when both arguments are non-null; otherwise
 * it zeroes the current flags.
 */
package app.hub.densehair

import ai.util.FaceResultUtil
import ai.util.SegmentImageUtil
import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTDenseHairModule.MTDenseHairOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class DenseHairDetector : BaseDetector<MTDenseHairOption>() {
    override fun getModuleType(): Int {
        return MODULE_ID_DENSE_HAIR
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]denseHairDetector"
    }

    override fun getModelFiles(): Map<String, String> {
        return MODEL_FILES
    }

    override fun isSyncRegister(): Boolean {
        return true
    }

    override fun syncOption(
        oldOption: MTDenseHairOption,
        newOption: MTDenseHairOption) {
        // Mutates oldOption in place and replaces only its flag word; the binary log is built only
        // when logging is enabled.
        oldOption.option = newOption.option
        if (CameraLog.isEnabled())
            CameraLog.logVerbose(logTag(), "register flag changed:" +
                    java.lang.Long.toBinaryString(newOption.option))
    }

    override fun createOption(option: Long): MTDenseHairOption {
        val newOption = MTDenseHairOption()
        newOption.option = option
        return newOption
    }

    /**
     * Safe calls carry a null result or segment through as null to the util methods rather than
     * failing in this method.
     */
    override fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        super.onPreDetect(option, result)
        option.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)
        option.faceContourMask =
            SegmentImageUtil.getSegmentImage(result?.segmentResult?.faceContourSkinSegment)
    }

    override fun resetOption(option: MTAiEngineOption) {
        (option as MTDenseHairOption).option = 0L
    }

    override fun restoreOption(
        detectOption: MTAiEngineEnableOption,
        option: MTDenseHairOption?,
        denseHairOption: MTDenseHairOption?
    ) {
        // Same rule as csketch. denseHairOption is what gets installed, and option is only checked
        // for null. With either argument null, the existing object stays and its flags are set to
        // 0L.
        if (null != option && null != denseHairOption) {
            detectOption.denseHairOption = denseHairOption
        } else {
            detectOption.denseHairOption.option = 0L
        }
    }

    companion object {
        private const val MODULE_ID_DENSE_HAIR = 32
        /**
         * Built with hashMapOf, but getModelFiles exposes it only as a read-only Map.
         */
        private val MODEL_FILES = hashMapOf(
            "MTAIENGINE_MODEL_DENSEHAIR_DISTILLATION" to "fastscnnv2_distillation_18epoch_nomax.manis",
        )
    }
}
