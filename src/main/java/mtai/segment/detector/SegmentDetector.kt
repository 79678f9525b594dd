/*
 * Describes the segmentation module to the detector base, covering several body, face and scene
 * segmentation models in one detector. New options get the caller's flag bits plus a fixed mode of
 * 2. Later syncs copy only the flags, while change checks log the mode. It registers synchronously
 * and, before each detection, copies face points from an earlier engine result into the option.
 */
package mtai.segment.detector

import app.detector.base.BaseDetector
import ai.util.FaceResultUtil
import app.camera.util2.CameraLog
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

/**
 * 分割相关功能的容器
 */
class SegmentDetector : BaseDetector<MTSegmentOption>() {
    override fun getModuleType(): Int = 4

    override fun getDetectorTag(): String = TAG

    override fun createOption(option: Long): MTSegmentOption =
        MTSegmentOption().apply {
            this.option = option
            // The mode is set only here. syncOption, resetOption and restoreOption touch just the
            // flag bits, so an existing option keeps the mode it was created with.
            this.mode = 2
        }

    override fun syncOption(oldOption: MTSegmentOption, newOption: MTSegmentOption) {
        // The new flags are logged in binary, for example 12 as "1100".
        oldOption.option = newOption.option
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "register flag changed:" + java.lang.Long.toBinaryString(newOption.option))
        }
    }

    override fun restoreOption(detectOption: MTAiEngineEnableOption, option: MTSegmentOption?, oldOption: MTSegmentOption?) {
        // Puts the saved option back only when both are present. If either is null, the current
        // option's flags become 0 but its mode is left as it is.
        if (option != null && oldOption != null) {
            detectOption.segmentOption = oldOption
        } else {
            detectOption.segmentOption.option = 0
        }
    }

    override fun resetOption(option: MTAiEngineOption) {
        val opt = option as MTSegmentOption
        opt.option = 0
    }

    override fun isOptionChanged(oldOption: MTSegmentOption, newOption: MTSegmentOption): Boolean {
        // The decision comes from the base class. This override only adds a verbose log of the old
        // and new mode when a change is reported, and returns the base answer unchanged.
        val result = super.isOptionChanged(oldOption, newOption)
        if (result) {
            if (!CameraLog.isEnabled()) return result
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(logTag(), "mode changed from:${oldOption.mode} to ${newOption.mode}")
            }
        }
        return result
    }

    override fun getModelFiles(): Map<String, String> {
        return models
    }

    override fun isSyncRegister(): Boolean {
        // Always true; none of the other detectors in this document override it.
        return true
    }

    override fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        // The base step runs first, so the face points assigned after it replace any value it set.
        // A null result is passed on as a null face result.
        super.onPreDetect(option, result)
        option.facePointsList = FaceResultUtil.getFacePoints(result?.faceResult)
    }

    companion object {
        private const val TAG = "[MTHubAi]segmentDetector"
        /**
         * Most features have both a realtime and a photo model. The face contour and facial
         * entries use the same photo file for both, while MUTI and CLOTH have only realtime
         * entries.
         */
        private val models = mapOf<String, String>(
            Pair("MTAIENGINE_MODEL_REALTIMESEG_HALFBODY", "RealtimeHalfBody.manis"),
            Pair("MTAIENGINE_MODEL_PHOTOSEG_HALFBODY", "PhotoHalfBody.manis"),
            Pair("MTAIENGINE_MODEL_REALTIMESEG_WHOLEBODY", "RealtimeAllBody.manis"),
            Pair("MTAIENGINE_MODEL_PHOTOSEG_WHOLEBODY", "PhotoFullBody.manis"),
            Pair("MTAIENGINE_MODEL_REALTIMESEG_HAIR", "RealtimeHair.manis"),
            Pair("MTAIENGINE_MODEL_PHOTOSEG_HAIR", "PhotoHair.manis"),
            Pair("MTAIENGINE_MODEL_REALTIMESEG_SKIN", "RealtimeSkin.manis"),
            Pair("MTAIENGINE_MODEL_PHOTOSEG_SKIN", "PhotoSkin.manis"),
            Pair("MTAIENGINE_MODEL_REALTIMESEG_SKY", "RealtimeSky.manis"),
            Pair("MTAIENGINE_MODEL_PHOTOSEG_SKY", "PhotoSky.manis"),
            Pair("MTAIENGINE_MODEL_REALTIMESEG_CW", "RealtimeCw.manis"),
            Pair("MTAIENGINE_MODEL_PHOTOSEG_CW", "PhotoFullBody.manis"),
            Pair(
                "MTAIENGINE_MODEL_REALTIMESEG_FACECONTOUR",
                "PhotoFaceContour.manis"
            ),
            Pair(
                "MTAIENGINE_MODEL_PHOTOSEG_FACECONTOUR",
                "PhotoFaceContour.manis"
            ),
            Pair(
                "MTAIENGINE_MODEL_REALTIMESEG_FACECONTOUR",
                "PhotoFaceContour.manis"
            ),
            Pair(
                "MTAIENGINE_MODEL_PHOTOSEG_FACECONTOUR",
                "PhotoFaceContour.manis"
            ),
            Pair("MTAIENGINE_MODEL_REALTIMESEG_FACIAL", "PhotoFace.manis"),
            Pair("MTAIENGINE_MODEL_PHOTOSEG_FACIAL", "PhotoFace.manis"),
            Pair("MTAIENGINE_MODEL_REALTIMESEG_HEAD", "RealtimeHead.manis"),
            Pair("MTAIENGINE_MODEL_PHOTOSEG_HEAD", "PhotoHead.manis"),
            Pair("MTAIENGINE_MODEL_REALTIMESEG_MUTI", "RealtimeMuti.manis"),
            Pair("MTAIENGINE_MODEL_REALTIMESEG_CLOTH", "RealtimeCloth.manis"),
        )
    }

}
