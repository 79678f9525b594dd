package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTBodyModule.MTBodyResult

/**
 * Merger for the body result: the interface's defaults (option bits cleared while a cached result
 * stands in, the cached result kept on merge).
 */
class BodyCacheHandler : DetectorResultMerger<MTBodyResult> {
    override fun getType(): String = MTBodyResult::class.java.canonicalName
}
