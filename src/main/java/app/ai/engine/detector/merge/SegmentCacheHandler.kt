/*
 * Adds bit 0x100000 to the engine option of a cached segmentation result when the engine result
 * contains faces. Option preparation and merging use the interface defaults.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class SegmentCacheHandler : DetectorResultMerger<MTSegmentResult> {
    override fun postProcess(option: MTAiEngineOption, result: MTAiEngineResult) {
        // Only the low 32 bits are tested against zero. Option 0x1 with faces present becomes
        // 0x100001, and an option of 0 stays 0.
        if (result.faceResult?.faces != null && option.option.toInt() != 0) {
            option.option = option.option or 0x100000L
        }
    }

    override fun prepareOption(detectorResult: MTSegmentResult, detectorOption: MTAiEngineOption) {
        super.prepareOption(detectorResult, detectorOption)
    }

    override fun merge(
        cacheDetectResult: MTSegmentResult,
        result: MTSegmentResult?
    ): MTSegmentResult {
        return super.merge(cacheDetectResult, result)
    }

    override fun getType(): String = MTSegmentResult::class.java.canonicalName
}
