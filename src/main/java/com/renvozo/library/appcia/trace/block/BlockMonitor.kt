/*
 * Watches the main thread for stalls and keeps a rolling record of thread stacks to report when
 * one happens. A Choreographer callback compares each frame time with the one before it, and a
 * background scheduler samples the stacks of all threads into a BlockCallback buffer at a fixed
 * interval. When the gap between two frames passes the configured timeout, uploadMethodData builds
 * a report from that buffer and sends it through EventReporter. Two things limit these reports: a
 * random proportion check and a cap on how many are sent. The collecting and uploading flags are
 * guarded by the BlockMonitor lock, so a sampling tick is skipped while the previous tick or an
 * upload is still running. start must be called first, because it stores the context that sampling
 * and uploads need.
 */
package com.renvozo.library.appcia.trace.block

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import android.view.Choreographer
import com.renvozo.library.appcia.trace.config.TraceConfig
import base.common.library.analytics.event.model.upload.item.ReportItem
import lib.app.monitor.sdk.common.coroutine.CoroutineLauncher
import sdk.perf.core.monitor.common.log.AppLog
import base.common.library.monitor.trace.TraceReporter
import base.common.library.monitor.trace.sampling.BlockCallback
import base.common.library.monitor.trace.sampling.SamplingScheduler
import base.common.library.monitor.trace.sampling.StackUtils
import base.common.library.report.api.EventReporter
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class BlockMonitor {

    /**
     * The timeout is in seconds and is converted to nanoseconds; for example, a timeout of 5 gives
     * 5_000_000_000.
     */
    private val thresholdNanos: Long = TraceConfig.timeout * 1000 * 1000 * 1000L

    // sampling interval, never shorter than 500 ms
    private val sampleIntervalNanos: Long = (thresholdNanos / TraceConfig.frequency).let {
        // For example, a 5 s threshold with frequency 20 gives 250 ms, which is raised to 500 ms;
        // with frequency 5 it gives 1 s, which is kept.
        if (it > 500 * 1000 * 1000L) {
            it
        } else {
            500 * 1000 * 1000L
        }
    }

    /**
     * Zero means no frame has been seen yet, so doFrame copies the current frame time here and the
     * first gap it measures is 0.
     */
    private var lastFrameTimeNanos: Long = 0

    private var reportDataTimes: Int = 0

    private var frameMonitorEnabled = false

    private var context: Context? = null
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    private var stopped = false
    private var stackCallback: BlockCallback? = null
    /**
     * Both flags are read and written under the BlockMonitor lock, from the scheduler thread and
     * from coroutines.
     */
    @Volatile
    private var collecting = false
    @Volatile
    private var uploading = false
    private var started = AtomicBoolean(false)

    // true until the first frame after start has been seen
    private var traceAllowed = true

    private val frameCallback = object : Choreographer.FrameCallback {
        // This runs on the main thread and reposts itself every frame. The chain ends when stop
        // removes it, or when frameMonitorEnabled is false, because the callback then returns
        // before reposting.
        override fun doFrame(frameTimeNanos: Long) {
            if (!frameMonitorEnabled) {
                return
            }
            if (lastFrameTimeNanos == 0L) {
                lastFrameTimeNanos = frameTimeNanos
            }

            val diffTime = (frameTimeNanos - lastFrameTimeNanos)
            // With a 5 s threshold, frames 16 ms apart never trigger this. A 6 s stall gives a gap
            // of 6e9, which is more than 5e9, so an upload starts. traceAllowed blocks the first
            // frame after a start, whose gap may be measured from an old lastFrameTimeNanos.
            if (diffTime > thresholdNanos && !traceAllowed) {
                uploadMethodData(frameTimeNanos, lastFrameTimeNanos)
            }

            lastFrameTimeNanos = frameTimeNanos

            traceAllowed = false

            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    private val samplingTask = object : Runnable {
        override fun run() {
            if (stopped) {
                return
            }
            synchronized(this@BlockMonitor) {
                // Skipping the tick keeps the buffer from being written while the previous sample
                // or an upload is still using it.
                if (uploading || collecting) {
                    AppLog.debug("BlockMonitor", "last turn not end!")
                    return
                } else {
                    collecting = true
                }
            }
            stackCallback?.let {
                // The time spent collecting is measured and logged only when debug logging is on.
                if (AppLog.getLevel() <= Log.DEBUG) {
                    val start = SystemClock.elapsedRealtime()
                    it.record(
                            StackUtils.getAllStackInfo(),
                            TraceReporter.getSampleInfo()
                    )
                    if (AppLog.isDebugEnabled())
                        AppLog.debug("BlockMonitor", "stack collect cost:" + (SystemClock.elapsedRealtime() - start))
                } else {
                    it.record(
                            StackUtils.getAllStackInfo(),
                            TraceReporter.getSampleInfo()
                    )
                }
                synchronized(this@BlockMonitor) {
                    collecting = false
                }
            } ?: AppLog.debug("BlockMonitor", "Not ready!")
        }

    }

    private fun checkUploadQuota(): Boolean {
        // proportion is a percentage, and Math.random() * 100 falls in [0, 100), so a proportion
        // of 30 passes about 30% of the time.
        return TraceConfig.proportion > Math.random() * 100 && reportDataTimes < TraceConfig.traceReportDataMaxNum
    }

    fun start(context: Context) {
        this.context = context
        if (!TraceConfig.isEnable) {
            return
        }
        // Only the first enabled call gets past this point. The context above is stored even when
        // tracing is disabled or has already started.
        if (started.getAndSet(true)) {
            return
        }
        startFrameMonitor()
        startThreadSampling()
    }

    fun startFrameMonitor() {
        // Resetting traceAllowed here keeps the first frame after a restart from being compared
        // with a stale frame time.
        traceAllowed = true
        frameMonitorEnabled = true
        stopped = false

        if (handlerThread == null) {
            handlerThread = HandlerThread("default_cia_thread")
            handlerThread!!.start()
            val looper = handlerThread!!.looper
            handler = Handler(looper)
            Handler(looper)
        }
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    fun startThreadSampling() {
        // When the switch is off, removing the task stops any sampling that was already scheduled.
        if (!TraceConfig.isEnable || !TraceConfig.isTSEnable) {
            SamplingScheduler.getExecutor().remove(samplingTask)
            AppLog.warn("BlockMonitor", "t-s switch off now!")
            return
        }
        if (Build.MANUFACTURER.toUpperCase() in listOf("HUAWEI","HONOR","HUA_WEI")) {
            AppLog.warn("BlockMonitor", "HUAWEI brand ，startThreadSampling return")
            return
        }
        val currentContext = context
        if (currentContext == null) {
            AppLog.warn("BlockMonitor", "start t-s failure! context is null!")
            return
        }

        CoroutineLauncher.launch {
            // For example, a 5 s threshold with 500 ms sampling gives maxSize 20. handleLimit 8
            // gives a limit of 16, so the first branch applies: maxSize 16, limit 26. handleLimit
            // 15 gives 30, so maxSize 20, limit 35. handleLimit 60 gives maxSize 20, limit 120.
            var maxSize = (thresholdNanos / sampleIntervalNanos).toInt() * 2
            val traceReportStackMaxLimitSize = (TraceConfig.handleLimit * 1_000_000_000L / sampleIntervalNanos).toInt()
            val fileName = currentContext.filesDir.absolutePath + File.separator + "appcia_trace_floop"
            stackCallback = if (maxSize >= traceReportStackMaxLimitSize) {
                BlockCallback(maxSize = traceReportStackMaxLimitSize, limit = traceReportStackMaxLimitSize + 10, persistentFile = fileName)
            } else if (maxSize > traceReportStackMaxLimitSize / 2) {
                BlockCallback(maxSize = maxSize, limit = traceReportStackMaxLimitSize + 5, persistentFile = fileName)
            } else {
                BlockCallback(maxSize = maxSize, limit = traceReportStackMaxLimitSize, persistentFile = fileName)
            }
            SamplingScheduler.getExecutor().let {
                // Removing the task before rescheduling keeps repeated calls from stacking
                // duplicate tasks. Resetting the flags stops an interrupted earlier tick or upload
                // from blocking new ticks.
                it.remove(samplingTask)

                synchronized(this@BlockMonitor) {
                    collecting = false
                    uploading = false
                }

                // The first sample runs one interval after scheduling.
                it.scheduleAtFixedRate(samplingTask, sampleIntervalNanos, sampleIntervalNanos,
                        TimeUnit.NANOSECONDS)
            }
        }
    }

    fun stop() {
        // stopped makes each later tick return at once, but the task stays scheduled with the
        // executor.
        stopped = true
        frameMonitorEnabled = false
        Choreographer.getInstance().removeFrameCallback(frameCallback)
    }

    fun uploadMethodData(thisTime: Long, lastFrameTimeNanos: Long) {
        CoroutineLauncher.launch {
            if (!checkUploadQuota()) {
                AppLog.debug("BlockMonitor",
                        "isUpload:false,reportDataTimes:$reportDataTimes,traceReportDataMaxNum:${TraceConfig.traceReportDataMaxNum}")
                return@launch
            }
            synchronized(this@BlockMonitor) {
                uploading = true
            }

            // Frame times are in nanoseconds, so 6_200_000_000 becomes 6200 ms. The block start is
            // then estimated as the current wall time minus 6200.
            val duration = (thisTime - lastFrameTimeNanos) / 1_000_000
            val currentMS = System.currentTimeMillis()
            val currentRealTime = SystemClock.elapsedRealtime()
            val startMs = currentMS - duration
            val stateJson = TraceReporter.buildBlockInfo(context, startMs, stopped, currentMS,
                    currentRealTime, stackCallback)
            if (stateJson != null) {
                // The count goes up whenever a body is built, even when reporting is disabled, so
                // it still uses up the quota.
                reportDataTimes++
            }
            if (TraceConfig.isReportEnable) {
                if (stateJson != null) {
                    AppLog.debug("BlockMonitor", "anr message body size:${stateJson.toString().length}")
                    (EventReporter.report(1, "appcia_slow_method", ReportItem("trace_anr_info", stateJson.toString())))
                }
            }
            // Clearing this flag lets sampling ticks resume; the early return on quota exits
            // before the flag is ever set.
            synchronized(this@BlockMonitor) {
                uploading = false
            }
        }
    }
}
