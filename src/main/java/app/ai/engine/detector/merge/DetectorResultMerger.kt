/*
 * Hooks for one result type, selected by the string from getType. By default prepareOption zeroes
 * the option, postProcess does nothing, and merge keeps the cached result, ignoring the new one,
 * which may be null.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption

interface DetectorResultMerger<T : Any> {

    /**
     * 准备检测选项
     */
    fun prepareOption(detectorResult: T, detectorOption: MTAiEngineOption) {
        detectorOption.option = 0L
    }

    /**
     * 后处理事件
     */
    fun postProcess(
        option: MTAiEngineOption,
        result: MTAiEngineResult
    ) {
        // 默认空实现
    }

    /**
     * 合并事件
     */
    fun merge(cacheDetectResult: T, result: T?): T {
        return cacheDetectResult
    }

    /**
     * 获取类型
     */
    fun getType():String
}
