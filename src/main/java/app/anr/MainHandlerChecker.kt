/*
 * Keeps one probe Runnable in flight on the handler's looper and a bounded history of stack
 * snapshots. The watchdog thread calls postCheck and timeSinceMessageSent on each tick, and
 * recordThreadState when the wait is long, while the looper thread runs the probe.
 */
package app.anr

import android.os.Handler
import android.os.SystemClock
import app.anr.record.StackRecord
import java.util.LinkedList

internal class MainHandlerChecker(private var handler: Handler?): Runnable {
    private val maxRecords: Int = 32
    private val records: MutableList<StackRecord> = LinkedList()
    private var idle: Boolean = true
    private var postTime: Long = 0

    fun recordThreadState() {
        val stackTraceString = StackDumper.dumpMainStack("watchDog")
        val record = StackRecord()
        record.setStack(stackTraceString, System.currentTimeMillis())
        val checkedHandler = handler!!
        record.setThreadName(checkedHandler.looper.thread.name)
        // Holds at most 32 records, dropping the oldest first.
        synchronized(records) {
            while (records.size >= maxRecords) {
                records.removeAt(0)
            }
            records.add(record)
        }
    }

    fun timeSinceMessageSent(): Long {
        return SystemClock.uptimeMillis() - postTime
    }

    /**
     * Returns records younger than duration not yet handed out under this tag and marks them, so
     * each record comes back at most once per tag.
     */
    fun collectRecords(duration: Long, tag: String): List<StackRecord> {
        val now = System.currentTimeMillis()
        synchronized(records) {
            val result: MutableList<StackRecord> = ArrayList(records.size)
            for (i in 0 until records.size) {
                val record = records[i]
                if (!record.isTagged(tag)) {
                    val passed = now - record.getTime()
                    if (passed < duration) {
                        result.add(record)
                        record.setTagged(true, tag)
                    }
                }
            }
            return result
        }
    }

    fun postCheck() {
        // Reposts only after the last probe ran, so postTime keeps the time of the oldest
        // unanswered post and the wait grows while the looper is blocked.
        if (idle) {
            idle = false
            postTime = SystemClock.uptimeMillis()
            handler!!.post(this)
        }
    }

    override fun run() {
        idle = true
    }
}
