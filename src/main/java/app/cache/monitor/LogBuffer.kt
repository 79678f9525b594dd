/*
 * Keeps timestamped log entries in memory while enabled and drops the oldest once the list is
 * longer than maxSize.
 */
package app.cache.monitor

import java.util.LinkedList

object LogBuffer {
    val entries = LinkedList<LogEntity>()
    var enabled = false
    /**
     * With the default maxSize of 0, every logged entry is trimmed away at once.
     */
    var maxSize = 0

    fun log(tag: String, msg: String, throwable: Throwable? = null) {
        if (!enabled) return
        synchronized(entries) {
            entries += LogEntity(System.currentTimeMillis(), tag, msg, throwable)
            trimEntries()
        }
    }

    /**
     * Not synchronized by itself, so callers must hold the entries lock the way log does.
     */
    fun trimEntries() {
        while (entries.size > maxSize) {
            entries.removeFirst()
        }
    }

    data class LogEntity(
            val time: Long,
            val tag: String,
            val msg: String,
            val throwable: Throwable?
    )
}
