/*
 * Handles a dispatch result by storing the bean in CdnDispatcher. Request options are applied only
 * if no bean was held before. A non-null bean also sets flags and monitor timing, and the log
 * collection mode is applied last.
 */
package com.renvozo.lib.videocache3.dispatch

import com.renvozo.lib.videocache3.bean.DispatchCdnBean
import app.cache.config2.CacheFlags
import app.cache.config2.RequestOptions
import app.cache.dispatch.CdnDispatcher

class InitDispatchCallback(private val config: RequestOptions?,
                           private val startTime: Long) : ((DispatchCdnBean?) -> Unit) {

    override fun invoke(bean: DispatchCdnBean?) {
        val cdnDispatcher = CdnDispatcher
        val first = cdnDispatcher.getDispatchBean() == null
        cdnDispatcher.setDispatchBean(bean)
        if (first) {
            config?.let { cdnDispatcher.applyRequestChain(it) }
        }
        // 设置监控模式
        bean?.let {
            CacheFlags.setFlags(bean.option)
            // Milliseconds elapsed since startTime, narrowed to Int.
            val duration = System.currentTimeMillis() - startTime
            cdnDispatcher.setMonitorMode(duration.toInt())
        }
        // Falls back to mode 0 when the dispatcher holds no bean.
        cdnDispatcher.applyMode(cdnDispatcher.getDispatchBean()?.log_collect_enable ?: 0)
    }
}
