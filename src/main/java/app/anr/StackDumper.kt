/*
 * Captures the main thread's current stack as text, one "  at" line per frame, and logs each
 * capture's time and source in a list of the last 100 entries. On API 29 and above, calls closer
 * together than minIntervalMs return a short notice instead of a stack.
 */
package app.anr

import android.os.Build
import android.os.Looper
import android.os.SystemClock
import app.log.Logger2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

object StackDumper {
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private var dumpRecords = LinkedList<String>()
    private var dumpCount = 0
    private var lastDumpTime: Long = 0
    private var minIntervalMs = 1000

    fun setMinIntervalMs(intervalMs: Int) {
        minIntervalMs = intervalMs
    }

    fun dumpMainStack(source: String): String {
        var traceBuilder: StringBuilder = StringBuilder(1024)
        val currentTime = SystemClock.uptimeMillis()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val interval = currentTime - lastDumpTime
            // Because the check uses <=, a gap of exactly 1000 ms is still refused. With watchdog
            // ticks 500 ms apart and the default limit, a dump right after another returns only
            // the notice.
            if(interval <= minIntervalMs) {
                traceBuilder.append("Dump Stack too frequently,the interval is less than ${minIntervalMs} ms.\n")
                return traceBuilder.toString()
            }
        }

        try {
            try {
                dumpCount++
                addDumpRecord(source)
                val mainThread = Looper.getMainLooper().thread
                val elements = mainThread.stackTrace
                if (elements.isNotEmpty()) {
                    for (e in elements) {
                        traceBuilder.append("  at " + e + "\n")
                    }
                } else {
                    traceBuilder.append("Thread does not have stack trace.\n")
                }
            } catch (e: Exception) {
                traceBuilder = traceBuilder.append("getStackTrace() encountered:\n")
                traceBuilder = traceBuilder.append(e.message)
                traceBuilder = traceBuilder.append("\n")
                Logger2.debug("MtDumpStack", e.toString())
            }
        } catch (t: Throwable) {
            // errors are swallowed too; whatever was collected is still returned
        } finally {
            // Runs for every attempt that passed the throttle, even a failed one, so the next
            // interval is measured from it.
            lastDumpTime = currentTime
        }

        return traceBuilder.toString()
    }

    fun addDumpRecord(source: String?) {
        // Drops the oldest entry when 100 are held, so the list never grows past 100.
        if (dumpRecords.size == 100) {
            dumpRecords.pop()
        }
        dumpRecords.add("t:" + formatTime(System.currentTimeMillis()) + ", src:" + source + "\n")
    }

    fun formatTime(time: Long): String {
        return dateFormat.format(Date(time))
    }
}
