package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult

/**
 * Merger for the face result: the interface's defaults (option bits cleared while a cached result
 * stands in, the cached result kept on merge).
 */
class FaceCacheHandler : DetectorResultMerger<MTFaceResult> {
    override fun getType(): String = MTFaceResult::class.java.canonicalName
}
