/*
 * Adds flags to the engine option for a cached wrinkle-detection result after detection: bit 0x10
 * for faces and bit 0x20 for a skin segment. Option preparation and merging use the interface
 * defaults.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class WrinkleCacheHandler : DetectorResultMerger<MTWrinkleDetectionResult> {
    override fun postProcess(option: MTAiEngineOption, result: MTAiEngineResult) {
        // Nothing is added when the low 32 bits are zero. Otherwise the checks run independently,
        // so option 0x1 with both results present becomes 0x31, and with only a skin segment it
        // becomes 0x21.
        if (option.option.toInt() == 0) return

        if (result.faceResult?.faces != null) {
            option.option = option.option or 0x10L
        }

        if (result.segmentResult?.skinSegment != null) {
            option.option = option.option or 0x20L
        }
    }

    override fun prepareOption(detectorResult: MTWrinkleDetectionResult, detectorOption: MTAiEngineOption) {
        super.prepareOption(detectorResult, detectorOption)
    }

    override fun merge(
        cacheDetectResult: MTWrinkleDetectionResult,
        result: MTWrinkleDetectionResult?
    ): MTWrinkleDetectionResult {
        return super.merge(cacheDetectResult, result)
    }

    override fun getType(): String = MTWrinkleDetectionResult::class.java.canonicalName
}
