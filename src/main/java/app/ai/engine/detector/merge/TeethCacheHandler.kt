/*
 * Adds bit 0x4 to the engine option of a cached teeth result when the engine result contains
 * faces. Option preparation and merging use the interface defaults.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTTeethModule.MTTeethResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class TeethCacheHandler : DetectorResultMerger<MTTeethResult> {
    override fun postProcess(option: MTAiEngineOption, result: MTAiEngineResult) {
        // Only the low 32 bits are tested against zero. Option 0x1 with faces present becomes 0x5,
        // and option 0x4 stays 0x4.
        if (result.faceResult?.faces != null && option.option.toInt() != 0) {
            option.option = option.option or 0x4L
        }
    }

    override fun prepareOption(detectorResult: MTTeethResult, detectorOption: MTAiEngineOption) {
        super.prepareOption(detectorResult, detectorOption)
    }

    override fun merge(
        cacheDetectResult: MTTeethResult,
        result: MTTeethResult?
    ): MTTeethResult {
        return super.merge(cacheDetectResult, result)
    }

    override fun getType(): String = MTTeethResult::class.java.canonicalName
}
