/*
 * Describes the wrinkle-detection engine module to BaseDetector: module type 31, eight model
 * files, and create, reset, sync and restore of its flag word, which works the same way as the
 * other detectors. Its extra work is in onPreDetect. Before detection, and again on each detect
 * result, it reads the flag word. It then fills the shared enable option with face points, bounds
 * and ids, and a skin mask, all taken from the previous engine result.
 */
package app.wrinkle

import ai.util.FaceResultUtil
import ai.util.SegmentImageUtil
import app.camera.util2.CameraLog
import app.detector.base.BaseDetector
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class WrinkleDetector : BaseDetector<MTWrinkleDetectionOption>() {
    override fun getDetectorTag() = "[MTHubAi]wrinkleDetector"

    override fun getModuleType() = 31

    override fun getModelFiles() = modelFiles

    override fun createOption(option: Long): MTWrinkleDetectionOption {
        return MTWrinkleDetectionOption().apply {
            this.option = option
        }
    }

    /**
     * The option must be an MTWrinkleDetectionOption, or the cast throws.
     */
    override fun resetOption(option: MTAiEngineOption) {
        (option as MTWrinkleDetectionOption).option = 0
    }

    /**
     * 同步标志位
     */
    override fun syncOption(oldOption: MTWrinkleDetectionOption, newOption: MTWrinkleDetectionOption) {
        // The flags are written into the existing object rather than replacing it, and are logged
        // in binary when verbose logging is on.
        oldOption.option = newOption.option

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:" + java.lang.Long.toBinaryString(newOption.option))
        }
    }

    /**
     * Returns true unconditionally, whereas VelneVioDetector keeps the base-class answer.
     */
    override fun isSyncRegister(): Boolean {
        return true
    }

    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTWrinkleDetectionOption?,
                               wrinkleDetectionOption: MTWrinkleDetectionOption?) {
        // When either argument is null the current option stays in place with all flags cleared;
        // otherwise the stored wrinkleDetectionOption object replaces it.
        if (option == null || wrinkleDetectionOption == null) {
            detectOption.wrinkleDetectionOption.option = 0
        } else {
            detectOption.wrinkleDetectionOption = wrinkleDetectionOption
        }
    }

    /**
     * super.onPreDetect runs first, then the face and skin inputs are injected. Bit 0x10 is the
     * same bit that WrinkleDetectorComponent.estimateCost adds once ready. For flags 0x30 both
     * face data and the skin mask are injected; for 0x10 only face data; for 0x20 only the mask.
     */
    override fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        super.onPreDetect(option, result)

        // 为选择生效的检测注入点位和mask
        option.wrinkleDetectionOption?.let { wrinkleDetectionOption ->
            if (wrinkleDetectionOption.option and 0x10L == 0x10L) {
                option.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)

                // When no face points come back, faceRects and faceIds are not overwritten and
                // keep whatever they held before.
                if (option.facePointsList != null) {
                    option.faceRects = FaceResultUtil.getFaceBounds(result?.faceResult)
                    option.faceIds = FaceResultUtil.getFaceIds(result?.faceResult)
                }
            }

            // 皮肤检测mask
            if (wrinkleDetectionOption.option and 0x20L == 0x20L) {
                // The mask is overwritten with whatever getSegmentImage returns, even when the
                // result or its skin segment is null.
                option.skinMask = SegmentImageUtil.getSegmentImage(result?.segmentResult?.skinSegment)
            }
        }
    }

    /**
     * Reruns the full onPreDetect, including the super call, so the injected face data and mask
     * follow the latest result.
     */
    override fun onDetectResult(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        onPreDetect(option, result)
    }

    /**
     * Eight entries, including medium and real-time neck variants and a neck wrinkle segmentation
     * model.
     */
    companion object {
        /** Wrinkle Detection 模块 */
        @JvmField
        val modelFiles: Map<String, String> = mutableMapOf<String, String>().apply {
            put("MTAIENGINE_MODEL_WRINKLEDETECTION_FOREHEAD", "MTWrinkleDetection_forehead.manis")
            put("MTAIENGINE_MODEL_WRINKLEDETECTION_EYE", "MTWrinkleDetection_eye.manis")
            put("MTAIENGINE_MODEL_WRINKLEDETECTION_NASO", "MTWrinkleDetection_naso.manis")
            put("MTAIENGINE_MODEL_WRINKLEDETECTION_NASO_MEDIUM", "MTWrinkleDetection_naso_medium.manis")
            put("MTAIENGINE_MODEL_WRINKLEDETECTION_NECK", "MTWrinkleDetection_neck.manis")
            put("MTAIENGINE_MODEL_WRINKLEDETECTION_NECK_MEDIUM", "MTWrinkleDetection_neck_medium.manis")
            put("MTAIENGINE_MODEL_WRINKLEDETECTION_NECK_REALTIME", "MTWrinkleDetection_neck_realtime.manis")
            put("MTAIENGINE_MODEL_NECKWRINKLESEG_NECK", "neck_wrinkle_seg_medium_256_192.manis")
        }
    }
}
