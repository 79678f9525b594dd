/*
 * Adds flags to the engine option for a cached dense-hair result after detection: bit 0x80 when
 * faces are present and bit 0x200 when a face-contour skin segment is present. Option preparation
 * and merging use the interface defaults.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTDenseHairModule.MTDenseHairResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class DenseHairCacheHandler : DetectorResultMerger<MTDenseHairResult> {
    override fun postProcess(option: MTAiEngineOption, result: MTAiEngineResult) {
        // An option whose low 32 bits are zero is left alone. Otherwise the two checks run
        // independently, so option 0x1 with both results present becomes 0x281, and with faces
        // only it becomes 0x81.
        if (option.option.toInt() == 0) return

        if (result.faceResult?.faces != null) {
            option.option = option.option or 0x80L
        }

        if (result.segmentResult?.faceContourSkinSegment != null) {
            option.option = option.option or 0x200L
        }
    }

    override fun prepareOption(detectorResult: MTDenseHairResult, detectorOption: MTAiEngineOption) {
        super.prepareOption(detectorResult, detectorOption)
    }

    override fun merge(
        cacheDetectResult: MTDenseHairResult,
        result: MTDenseHairResult?
    ): MTDenseHairResult {
        return super.merge(cacheDetectResult, result)
    }

    override fun getType(): String = MTDenseHairResult::class.java.canonicalName
}
