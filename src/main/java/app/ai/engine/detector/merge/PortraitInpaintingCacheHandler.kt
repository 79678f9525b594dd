/*
 * Adds bit 0x2 to the engine option of a cached portrait-inpainting result when the engine result
 * has instance segments. Option preparation and merging use the interface defaults.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTPortraitInpaintingModule.MTPortraitInpaintingResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class PortraitInpaintingCacheHandler : DetectorResultMerger<MTPortraitInpaintingResult> {
    override fun postProcess(option: MTAiEngineOption, result: MTAiEngineResult) {
        // The trigger here is instanceSegmentResult rather than faceResult. Option 0x1 with
        // segments present becomes 0x3, while an option with zero low 32 bits stays unchanged.
        if (result.instanceSegmentResult?.segments != null && option.option.toInt() != 0) {
            option.option = option.option or 0x2L
        }
    }

    override fun prepareOption(detectorResult: MTPortraitInpaintingResult, detectorOption: MTAiEngineOption) {
        super.prepareOption(detectorResult, detectorOption)
    }

    override fun merge(
        cacheDetectResult: MTPortraitInpaintingResult,
        result: MTPortraitInpaintingResult?
    ): MTPortraitInpaintingResult {
        return super.merge(cacheDetectResult, result)
    }

    override fun getType(): String = MTPortraitInpaintingResult::class.java.canonicalName
}
