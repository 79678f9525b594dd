/*
 * Merger for MTCsketchResult: postProcess adds face, hair and half-body bits to an already
 * non-zero option, based on what the fresh engine result holds, while merge and prepareOption use
 * the DetectorResultMerger defaults.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTCsketchModule.MTCsketchResult
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class CsketchCacheUpdate : DetectorResultMerger<MTCsketchResult> {

    override fun getType(): String = MTCsketchResult::class.java.canonicalName

    override fun prepareOption(detectorResult: MTCsketchResult, detectorOption: MTAiEngineOption) {
        super.prepareOption(detectorResult, detectorOption)
    }

    override fun merge(cacheDetectResult: MTCsketchResult, detectData: MTCsketchResult?): MTCsketchResult {
        return super.merge(cacheDetectResult, detectData)
    }

    override fun postProcess(option: MTAiEngineOption, result: MTAiEngineResult) {
        val optionValue = option.option
        // An option whose low 32 bits are 0 counts as unset and is left unchanged.
        if (optionValue.toInt() == 0) {
            // 未设置option
            return
        }
        // 添加人脸
        val faceResult: MTFaceResult? = result.faceResult
        if (faceResult?.faces != null) {
            option.option = optionValue or 2L
        }
        // 添加头发、半身分割
        val segmentResult: MTSegmentResult? = result.segmentResult
        // Each bit is ORed onto the current option, so the checks add up. Example: option 1 with
        // faces, a hair segment and a half-body segment gives 1 or 2 or 4 or 8 = 15.
        if (segmentResult?.hairSegment != null) {
            option.option = option.option or 4L
        }
        if (segmentResult?.halfBodySegment != null) {
            option.option = option.option or 8L
        }
    }
}
