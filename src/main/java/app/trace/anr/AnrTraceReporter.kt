package app.trace.anr

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.crash.SoloTracker
import app.crash.impl.ActivityTracker
import app.report.MemoryReporter
import app.sched.ScheduledPool
import com.renvozo.library.appcia.trace.config.TraceConfig
import java.util.concurrent.TimeUnit

/**
 * The slow-method trace's reporter, attached by the director while the trace is on. Every second
 * the trace pool posts a probe to the main thread; when a probe has waited longer than the lag
 * threshold (TraceConfig.sessionTimeoutMs, set through AppLaunch.reportDuration; off while not
 * positive), the trace's ANR info is reported once as "appcia_anr_trace" until the main thread
 * runs again.
 */
class AnrTraceReporter : MemoryReporter {

    @Volatile
    private var probePostedAt = 0L

    @Volatile
    private var reported = false

    override fun onAttach(context: Context) {
        val app = context.applicationContext
        val main = Handler(Looper.getMainLooper())
        ScheduledPool.getExecutor().scheduleWithFixedDelay({ check(app, main) }, 1, 1, TimeUnit.SECONDS)
    }

    private fun check(context: Context, main: Handler) {
        if (!TraceConfig.traceEnabled || !TraceConfig.uploadEnabled) {
            return
        }
        val now = SystemClock.uptimeMillis()
        val posted = probePostedAt
        if (posted == 0L) {
            probePostedAt = now
            main.post {
                probePostedAt = 0L
                reported = false
            }
            return
        }
        val blocked = now - posted
        val threshold = TraceConfig.sessionTimeoutMs
        if (threshold in 1 until blocked && !reported) {
            reported = true
            val info = AnrTrace.buildAnrInfo(
                context, AnrTrace.getLastFrameTime(), !ActivityTracker.isForeground(), blocked, now, null
            )
            val map = HashMap<String, String>()
            info.keys().forEach { map[it] = info.opt(it).toString() }
            SoloTracker.trackMap("appcia_anr_trace", map, true)
        }
    }
}
