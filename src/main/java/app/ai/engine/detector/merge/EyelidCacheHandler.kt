/*
 * Adds bit 0x4 to the engine option of a cached realtime eyelid result when the engine result has
 * faces. prepareOption leaves the option as it is, and merge uses the interface default.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class EyelidCacheHandler : DetectorResultMerger<MTEyelidRealtimeResult> {
    override fun postProcess(option: MTAiEngineOption, result: MTAiEngineResult) {
        // Only the low 32 bits decide whether the option counts as zero. Option 0x1 with faces
        // present becomes 0x5.
        if (result.faceResult?.faces != null && option.option.toInt() != 0) {
            option.option = option.option or 0x4L
        }
    }

    /**
     * The empty body keeps whatever option value the caller already set, so postProcess later
     * tests that value.
     */
    override fun prepareOption(detectorResult: MTEyelidRealtimeResult, detectorOption: MTAiEngineOption) {
    }

    override fun merge(
        cacheDetectResult: MTEyelidRealtimeResult,
        result: MTEyelidRealtimeResult?
    ): MTEyelidRealtimeResult {
        return super.merge(cacheDetectResult, result)
    }

    override fun getType(): String = MTEyelidRealtimeResult::class.java.canonicalName
}
