/*
 * Sets up the engine option for a cached 3D face result. prepareOption clears the option to 0,
 * postProcess adds bit 0x8 when the engine result carries faces, and merge returns the cached
 * result and ignores the new one.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

class DL3DCacheHandler : DetectorResultMerger<MTDL3DResult> {
    override fun postProcess(option: MTAiEngineOption, result: MTAiEngineResult) {
        // The guard tests only the low 32 bits, so an option cleared by prepareOption stays 0. For
        // example, option 0x1 with faces present becomes 0x9.
        if (result.faceResult?.faces != null && option.option.toInt() != 0) {
            option.option = option.option or 0x8L
        }
    }

    override fun prepareOption(detectorResult: MTDL3DResult, detectorOption: MTAiEngineOption) {
        detectorOption.option = 0L
    }

    override fun merge(
        cacheDetectResult: MTDL3DResult,
        result: MTDL3DResult?
    ): MTDL3DResult = cacheDetectResult

    override fun getType(): String = MTDL3DResult::class.java.canonicalName
}
