/*
 * Adds bit 0x4000000 to the engine option of a cached skin result when the engine result contains
 * faces. Option preparation and merging use the interface defaults.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class SkinCacheHandler : DetectorResultMerger<MTSkinResult> {
    override fun postProcess(option: MTAiEngineOption, result: MTAiEngineResult) {
        // Only the low 32 bits are tested against zero. Option 0x1 with faces present becomes
        // 0x4000001, and an option of 0 stays 0.
        if (result.faceResult?.faces != null && option.option.toInt() != 0) {
            option.option = option.option or 0x4000000L
        }
    }

    override fun prepareOption(detectorResult: MTSkinResult, detectorOption: MTAiEngineOption) {
        super.prepareOption(detectorResult, detectorOption)
    }

    override fun merge(
        cacheDetectResult: MTSkinResult,
        result: MTSkinResult?
    ): MTSkinResult {
        return super.merge(cacheDetectResult, result)
    }

    override fun getType(): String = MTSkinResult::class.java.canonicalName
}
