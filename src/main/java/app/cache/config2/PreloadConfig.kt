/*
 * Holds preload settings for one task around a fixed size limit. Limits and policies in the
 * companion object are static, so every PreloadConfig instance shares them.
 */
package app.cache.config2

import com.renvozo.lib.videocache3.preload.PreloadMode
import com.renvozo.lib.videocache3.preload.PreloadOrder
import com.renvozo.lib.videocache3.preload.PreloadOverflowPolicy
import video.cache.core.PreloadListener
import video.cache.core.StopFlag

class PreloadConfig(val sizeLimit: Long) {

    /** 预加载模式 */
    var mode: PreloadMode = PreloadMode.FIXED

    /** 预加载超时时间 */
    var timeout: Int = 2000

    /** 预加载状态回调 */
    var listener: PreloadListener? = null

    /** 预加载优先级 */
    var priority: Int = 0
        /**
         * priority, enabled and maxRetries can only be written inside this class, and nothing here
         * writes them, so they stay at 0, true and 0.
         */
        private set

    /** 是否启用预加载 */
    var enabled: Boolean = true
        private set

    /** 停止标志 */
    val statistics = StopFlag()

    /** 最大重试次数 */
    var maxRetries: Int = 0
        private set

    /** 预加载最长时间 */
    var timeoutMillis: Long = 0

    /**
     * Each value exists once per process, and its private setter keeps writes inside
     * PreloadConfig.
     */
    companion object {
        /** 最大预加载任务数量 */
        var maxPreloadCount: Int = 1
            private set

        /** 最大同时进行的预加载数量 */
        var maxConcurrentCount: Int = 1
            private set

        /** 溢出策略 */
        var overflowPolicy: PreloadOverflowPolicy = PreloadOverflowPolicy.WAIT
            private set

        /** 预加载顺序策略 */
        var preloadOrder: PreloadOrder = PreloadOrder.FIFO
            private set
    }
}
