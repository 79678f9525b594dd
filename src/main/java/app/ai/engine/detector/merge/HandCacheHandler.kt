/*
 * Handles cached hand results by clearing the engine option to 0 before detection. merge returns
 * the cached result without reading the new one, and postProcess uses the interface default.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHandResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class HandCacheHandler : DetectorResultMerger<MTHandResult> {
    override fun postProcess(option: MTAiEngineOption, result: MTAiEngineResult) {
        super.postProcess(option, result)
    }

    override fun prepareOption(detectorResult: MTHandResult, detectorOption: MTAiEngineOption) {
        detectorOption.option = 0L
    }

    /**
     * The new result may be null and is never read, so the cached result always wins.
     */
    override fun merge(cacheDetectResult: MTHandResult, result: MTHandResult?): MTHandResult = cacheDetectResult

    override fun getType(): String = MTHandResult::class.java.canonicalName
}
