/*
 * Merger for MTCgStyleResult: merge and prepareOption go to the DetectorResultMerger defaults, and
 * postProcess adds bit 4 to a non-zero option when the fresh result has faces.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

internal class CgStyleCacheUpdate: DetectorResultMerger<MTCgStyleResult> {

    override fun getType(): String = MTCgStyleResult::class.java.canonicalName

    override fun postProcess(
        option: MTAiEngineOption,
        result: MTAiEngineResult
    ) {
        val faceResult = result.faceResult
        if (faceResult?.faces == null) {
            return
        }
        // toInt() tests only the low 32 bits, so an unset option stays 0. Example: option 1 with
        // faces present becomes 1 or 4 = 5.
        val value = option.option
        if (value.toInt() == 0) {
            return
        }
        option.option = value or 4L
    }

    override fun prepareOption(
        detectorResult: MTCgStyleResult,
        detectorOption: MTAiEngineOption,

    ) {
        super.prepareOption(
            detectorResult,
            detectorOption
        )
    }

    /**
     * The cached object is returned as the merged result.
     */
    override fun merge(cacheDetectResult: MTCgStyleResult, detectData: MTCgStyleResult?): MTCgStyleResult {
        return super.merge(cacheDetectResult, detectData)
    }
}
