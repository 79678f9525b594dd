package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderResult

/**
 * Merger for the shoulder result: the interface's defaults (option bits cleared while a cached result
 * stands in, the cached result kept on merge).
 */
class ShoulderCacheUpdate : DetectorResultMerger<MTShoulderResult> {
    override fun getType(): String = MTShoulderResult::class.java.canonicalName
}
