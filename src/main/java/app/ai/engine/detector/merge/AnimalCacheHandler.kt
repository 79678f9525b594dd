package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAnimalModule.MTAnimalResult

/**
 * Merger for the animal result: the interface's defaults (option bits cleared while a cached result
 * stands in, the cached result kept on merge).
 */
class AnimalCacheHandler : DetectorResultMerger<MTAnimalResult> {
    override fun getType(): String = MTAnimalResult::class.java.canonicalName
}
