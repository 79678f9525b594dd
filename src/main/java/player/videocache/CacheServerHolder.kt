/*
 * Owns a TraceHolder whose statistics release clears.
 */
package player.videocache

import app.cache.bean.TraceHolder

class CacheServerHolder {
    val cacheManager = TraceHolder()

    fun release() {
        cacheManager.clearStatistic()
    }
}
