/*
 * Sets up the csketch module for the AI engine. It reports a module id, two model files and a log
 * tag, and it creates or copies MTCsketchOption values, whose single option field holds flag bits.
 * Before each detection, onPreDetect fills the shared MTAiEngineEnableOption with face points and
 * with hair and half-body masks taken from the previous engine result. restoreOption and
 * resetOption set the flags to 0L when there is no option to install.
 */
package app.hub.csketch

import ai.util.FaceResultUtil
import ai.util.SegmentImageUtil
import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTCsketchModule.MTCsketchOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class CsketchDetector : BaseDetector<MTCsketchOption>() {

    override fun getModuleType(): Int {
        return MODULE_CSKETCH
    }

    override fun getModelFiles(): Map<String, String> {
        return MODEL_FILES
    }

    override fun getDetectorTag(): String {
        return "[MTHubAi]csketchDetector"
    }

    /**
     * Copies only the flag word into the existing oldOption object rather than replacing it. The
     * log prints the flags in binary, so 5L logs as "101".
     */
    override fun syncOption(
        oldOption: MTCsketchOption,
        newOption: MTCsketchOption) {
        oldOption.option = newOption.option
        // The isEnabled check means the binary string is only built when verbose logging is on.
        if (CameraLog.isEnabled())
            CameraLog.logVerbose(logTag(), "register flag changed:" +
                    java.lang.Long.toBinaryString(newOption.option))
    }

    override fun createOption(option: Long): MTCsketchOption {
        val newOption = MTCsketchOption()
        newOption.option = option
        return newOption
    }

    override fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        super.onPreDetect(option, result)
        // Every lookup uses safe calls, so a null result, face result or segment passes null into
        // the util methods instead of throwing here.
        option.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)
        option.hairMask = SegmentImageUtil.getSegmentImage(result?.segmentResult?.hairSegment)
        option.halfBodyMask =
            SegmentImageUtil.getSegmentImage(result?.segmentResult?.halfBodySegment)
    }

    override fun restoreOption(
        detectOption: MTAiEngineEnableOption,
        option: MTCsketchOption?,
        csketchOption: MTCsketchOption?
    ) {
        // Both arguments must be non-null before csketchOption replaces the engine's option
        // object. The option argument is only null-checked and is not used otherwise. If either
        // argument is null, the current object stays and its flags become 0L, which clears every
        // bit.
        if (null != option && null != csketchOption) {
            detectOption.csketchOption = csketchOption
        } else {
            detectOption.csketchOption.option = 0L
        }
    }

    override fun resetOption(option: MTAiEngineOption) {
        (option as MTCsketchOption).option = 0L
    }

    companion object {
        private const val MODULE_CSKETCH = 11

        private val MODEL_FILES = mapOf(
            "MTAIENGINE_MODEL_CSKETCH_BODY" to "body_net.manis",
            "MTAIENGINE_MODEL_CSKETCH_FACE" to "face_net.manis"
        )
    }
}
