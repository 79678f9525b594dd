package app.crash.impl

import android.content.Context
import java.util.LinkedList

/**
 * The latest custom log lines of this process (written through the crash callback's logger),
 * attached to crash reports. Lines are kept from init on, at most MAX_LINES of them.
 */
object CustomLogCache {
    private const val MAX_LINES = 100
    private val lines = LinkedList<String>()
    @Volatile
    private var enabled = false

    @JvmStatic
    fun init(context: Context) {
        synchronized(lines) {
            lines.clear()
            enabled = true
        }
    }

    @JvmStatic
    fun add(tag: String, content: String) {
        if (!enabled) {
            return
        }
        synchronized(lines) {
            if (lines.size == MAX_LINES) {
                lines.poll()
            }
            lines.add("${System.currentTimeMillis()} $tag: $content")
        }
    }

    /** The cached lines, oldest first, one a line. */
    @JvmStatic
    fun getLatestLogs(): String {
        synchronized(lines) {
            return lines.joinToString("\n")
        }
    }

    /** The lines handed over from the crashed process when there are any, else this process's. */
    @JvmStatic
    @JvmOverloads
    fun getCustomLog(handedOver: String? = null): String {
        return if (handedOver.isNullOrEmpty()) getLatestLogs() else handedOver
    }
}
