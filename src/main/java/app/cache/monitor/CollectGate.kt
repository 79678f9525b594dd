/*
 * Decides whether LogBuffer collection runs. Mode -1 always collects and -2 never starts
 * collecting. Any other mode allows collection while collectCount is at most mode. startCollect
 * turns on the buffer and resets the count.
 */
package app.cache.monitor

import video.cache.core.VideoCacheLog

object CollectGate {
    private var collectCount = 0

    // -1：始终收集，-2：关闭收集
    var mode = -2
        set(value) {
            field = value
            // Setting mode to -1 starts collection at once.
            if (mode == -1) {
                startCollect("ALWAYS OPEN")
            }
        }

    fun shouldCollect(): Boolean {
        if (!LogBuffer.enabled) return false // 未开启时不收集
        if (mode == -1) return true // 不限个数，任何时候随便收集

        return collectCount <= this.mode
    }

    fun startCollect(reason: String) {
        if (mode == -2) return // 关闭后不再收集
        LogBuffer.enabled = true // 打开log收集器
        collectCount = 0 // 重置个数
        VideoCacheLog.logDebug("start collect: $reason")
    }

    fun stopCollect() {// 关闭不统计
        if (mode != -1 && mode != -2) {
            LogBuffer.enabled = false
        }
    }

}
