package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTMaterialTrackingModule.MTMaterialResult

/**
 * Merger for the material-tracking result: the interface's defaults (option bits cleared while a cached result
 * stands in, the cached result kept on merge).
 */
class MaterialCacheHandler : DetectorResultMerger<MTMaterialResult> {
    override fun getType(): String = MTMaterialResult::class.java.canonicalName
}
