/*
 * Applies the interface's default prepare, post-process and merge behaviour to a result type named
 * at construction time rather than bound through a generic type. Every method except getType
 * delegates to the interface defaults.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

/**
 * typeName is returned unchanged by getType and is the only type identity this handler reports.
 */
class GenericCacheHandler(@JvmField val typeName: String) : DetectorResultMerger<Any> {
    override fun postProcess(option: MTAiEngineOption, result: MTAiEngineResult) {
        super.postProcess(option, result)
    }

    override fun prepareOption(detectorResult: Any, detectorOption: MTAiEngineOption) {
        super.prepareOption(detectorResult, detectorOption)
    }

    override fun merge(cacheDetectResult: Any, result: Any?): Any {
        return super.merge(cacheDetectResult, result)
    }

    override fun getType(): String = typeName
}
