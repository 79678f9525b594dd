/*
 * Adds flags to the engine option for a cached hair result after detection: bit 0x2 for faces and
 * bit 0x4 for a hair segment. Option preparation and merging use the interface defaults.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTHairModule.MTHairResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class HairCacheHandler : DetectorResultMerger<MTHairResult> {
    override fun postProcess(option: MTAiEngineOption, result: MTAiEngineResult) {
        // Nothing is added when the low 32 bits are zero. Otherwise each check ORs in its own bit,
        // so option 0x1 with both results present becomes 0x7.
        if (option.option.toInt() == 0) return

        if (result.faceResult?.faces != null) {
            option.option = option.option or 0x2L
        }

        if (result.segmentResult?.hairSegment != null) {
            option.option = option.option or 0x4L
        }
    }

    override fun prepareOption(detectorResult: MTHairResult, detectorOption: MTAiEngineOption) {
        super.prepareOption(detectorResult, detectorOption)
    }

    override fun merge(
        cacheDetectResult: MTHairResult,
        result: MTHairResult?
    ): MTHairResult {
        return super.merge(cacheDetectResult, result)
    }

    override fun getType(): String = MTHairResult::class.java.canonicalName
}
