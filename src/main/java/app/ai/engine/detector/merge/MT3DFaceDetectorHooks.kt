/*
 * Hooks for MT3DFaceResult, keyed by its canonical class name. prepareOption and merge keep the
 * defaults: the option is zeroed and the cached result is kept. postProcess adds bit 8 to the
 * option when the engine result has faces and the option is already nonzero.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceResult
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class MT3DFaceDetectorHooks : DetectorResultMerger<MT3DFaceResult> {

    override fun getType(): String {
        return MT3DFaceResult::class.java.canonicalName
    }

    override fun prepareOption(detectorResult: MT3DFaceResult, detectorOption: MTAiEngineOption) {
        super.prepareOption(detectorResult, detectorOption)
    }

    override fun merge(cacheDetectResult: MT3DFaceResult, result: MT3DFaceResult?): MT3DFaceResult {
        return super.merge(cacheDetectResult, result)
    }

    override fun postProcess(
        option: MTAiEngineOption,
        result: MTAiEngineResult
    ) {
        val faceResult: MTFaceResult? = result.faceResult
        if (faceResult?.faces != null) {
            val optionValue: Long = option.option
            // Only the low 32 bits are tested. Option 5 with faces becomes 5 or 8 = 13, and 0
            // stays 0. A null faceResult or null faces leaves the option as it is.
            if (optionValue.toInt() != 0) {
                option.option = optionValue or 8L
            }
        }
    }
}
