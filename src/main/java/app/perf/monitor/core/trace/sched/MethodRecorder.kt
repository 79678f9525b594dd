package app.perf.monitor.core.trace.sched

/**
 * The slow-method trace's figures for ANR reports: the per-method times and counts that the
 * trace buffers hold (indexed by method id), the costliest method seen, and when the current
 * stack sampling began.
 */
object MethodRecorder {

    /** Uptime (ms) at which the current stack sampling began. */
    @JvmField
    @Volatile
    var stackBeginTime: Long = 0L

    @JvmField
    @Volatile
    var maxCostMethod: String = ""

    /** -1 stops further lag reports. */
    @JvmField
    @Volatile
    var maxCostTime: Long = 0L

    /** "elapsed=<ms>" and each method id with a recorded time, e.g. "elapsed=3800;4:12,9:30". */
    @JvmStatic
    fun getMethodInfo(elapsedMs: Long, times: LongArray?): String {
        return getMethodInfoWithCounts(elapsedMs, times, null)
    }

    /** As getMethodInfo, each entry followed by its call count when counts are kept ("4:12x3"). */
    @JvmStatic
    fun getMethodInfoWithCounts(elapsedMs: Long, times: LongArray?, counts: IntArray?): String {
        val entries = StringBuilder()
        times?.forEachIndexed { id, time ->
            if (time > 0) {
                if (entries.isNotEmpty()) entries.append(',')
                entries.append(id).append(':').append(time)
                val count = counts?.getOrNull(id) ?: 0
                if (count > 0) entries.append('x').append(count)
            }
        }
        return "elapsed=$elapsedMs;$entries"
    }
}
