/*
 * Blocks the calling thread while the proxy player preloads, checking it about every 500 ms. It
 * returns once the player is inactive, its duration is known and under five seconds, or its start
 * offset reaches preloadTimeoutMs. It returns at once when there is no proxy player.
 */
package app.cache.preload

import video.cache.core.VideoCacheLog
import video.cache.core.VideoProxyManager

object PreloadWaiter {
    private var preloadTimeoutMs = 2000L
    private val lock = java.lang.Object()
    fun waitForPreload() {

        val proxyPlayer = VideoProxyManager.getProxyPlayer() ?: return

        if (VideoCacheLog.isLoggable()) VideoCacheLog.logDebug("preload block start")

        var active: Boolean
        var startOffset: Long
        var duration: Long

        while (true) {
            active = proxyPlayer.isActive()
            startOffset = proxyPlayer.getStartOffset()
            duration = proxyPlayer.getDuration()

            if (!active) {// 不再活跃，不等待
                break
            }
            // A duration of 0 counts as unknown and keeps the wait going, while 3000 ends it.
            if (duration in 1..4999) {// 时长已知且小于5秒
                break
            }
            if (startOffset >= preloadTimeoutMs) {// 已达到阈值
                break
            }
            synchronized(lock) {
                if (VideoCacheLog.isLoggable()) VideoCacheLog.logDebug("preload block check $active $startOffset $duration")
                // wait releases the lock and returns after 500 ms or after an earlier notify on
                // lock.
                lock.wait(500)
            }
        }

        if (VideoCacheLog.isLoggable()) VideoCacheLog.logDebug("preload block complete $active $startOffset $duration")
    }

}
