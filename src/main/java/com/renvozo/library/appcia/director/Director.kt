/*
 * Wires the performance modules to one application: construction sets up trace config, logging and
 * the optional uploader, then fills two module lists and registers a lifecycle watcher whose
 * start, foreground and background events fan out to every module, then to the extra ones. Modules
 * signal through the shared UploadCallback, and uploadReport then sends every pending report from
 * the regular list through the DataCollector reporter. Extra modules only get attach and lifecycle
 * calls; they never report here.
 */
package com.renvozo.library.appcia.director

import android.app.Application
import android.util.Log
import androidx.annotation.RestrictTo
import com.renvozo.library.appcia.diskspace.DiskSpaceOfficer
import com.renvozo.library.appcia.trace.config.TraceConfig
import sdk.perf.core.monitor.anr.AnrOfficer
import sdk.perf.core.monitor.collect.DataCollector
import lib.app.monitor.sdk.common.coroutine.CoroutineLauncher
import sdk.perf.core.monitor.common.log.AppLog
import sdk.perf.core.monitor.common.log.LevelLogger
import sdk.perf.core.monitor.common.officer.Officer
import sdk.perf.core.monitor.common.officer.OptionalOfficer
import sdk.perf.core.monitor.common.officer.ReportCallback
import sdk.perf.core.monitor.config.ConfigBuilder
import sdk.perf.core.monitor.lifecycle.ActivityLifecycleWatcher
import sdk.perf.core.monitor.metric.MetricOfficer
import sdk.perf.core.monitor.upload.UploadConfig
import sdk.perf.core.monitor.upload.Uploader
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.LinkedList

/**
 * 所有模块的统一导演
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class Director(private val application: Application, private val builder: ConfigBuilder) : ActivityLifecycleWatcher.Listener {
    /**
     * Lets only one upload run at a time, so concurrent ready signals can't interleave a module's
     * hasReport, buildReport and onReported calls.
     */
    private val mutex = Mutex()

    private val dataCollector: DataCollector = DataCollector(application, builder.isDebug(), builder.getAppKey(), builder.getAppSecret(), builder.getChannel())
    /**
     * Registered in init and removed only by unregisterActivityCallbacks.
     */
    private val lifecycleCallbacks = ActivityLifecycleWatcher(this)

    /**
     * Shared by all reporting modules, so any one module's ready signal uploads every module that
     * has a pending report.
     */
    private val reportCallback = UploadCallback(this)

    private val modules = LinkedList<Officer>()
    private val extraModules = LinkedList<OptionalOfficer>()

    /**
     * Declared above the init block because property initializers and init blocks run in textual
     * order; it is non-null when init adds it to modules.
     */
    private val diskSpaceOfficer = DiskSpaceOfficer(application, reportCallback)

    /**
     * Attaches regular modules first, then extra ones. Init calls it once, so another call
     * attaches every module again.
     */
    fun attachApplication(application: Application) {
        modules.forEach {
            it.attach(application)
        }
        extraModules.forEach {
            it.attach(application)
        }
    }

    init {
        // Runs first so the ANR module is already in extraModules when attachApplication runs
        // below.
        initTraceConfig()

        modules.add(MetricOfficer(builder.getMetricOptions(), reportCallback))
        modules.add(diskSpaceOfficer)

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        // Falls back to a verbose-level logger when the builder supplies none.
        AppLog.setLogger(builder.getLogger() ?: LevelLogger(Log.VERBOSE))
        AppLog.setPrintSwitch(builder.getPrintSwitch())
        AppLog.setFileSwitch(builder.getFileSwitch())
        attachApplication(application)

        if (builder.isUploadEnabled()) {
            UploadConfig().apply {
                setDebug(builder.isDebug())
                setContext(application)
                setSessionId(builder.getSessionId())
                setNetWorkCheck(builder.isNetWorkCheck())
                setAutoUpload(builder.isAutoUpload())
                Uploader.setup(this)
            }
        }
    }

    override fun onAppStart() {
        modules.forEach { it.onAppStart() }
        extraModules.forEach { it.onAppStart() }
    }

    override fun onAppForeground() {
        modules.forEach { it.onAppForeground() }
        extraModules.forEach { it.onAppForeground() }
    }

    override fun onAppBackground() {
        modules.forEach { it.onAppBackground() }
        extraModules.forEach { it.onAppBackground() }

    }

    /**
     * Only class-loading failures are caught; any other exception from TraceConfig.init escapes
     * the constructor.
     */
    fun initTraceConfig() {
        try {
            TraceConfig.init(
                builder.isTraceEnabled(), builder.isAnrEnabled(),
                builder.isBlockEnabled(), builder.getBlockThreshold(), builder.isFrameEnabled(), null,
                builder.isMainThreadOnly(), builder.getAnrTimeout(),
                builder.isCpuEnabled(), builder.isStackEnabled(), builder.getSampleInterval(), builder.isUploadStack(),
                null, builder.getTracePackages())
            // Added only if TraceConfig.init returned normally. A missing class leaves it
            // out and construction continues.
            extraModules.add(AnrOfficer::class.java.newInstance())
        } catch (e: ClassNotFoundException) {
            AppLog.debug(LOG_TAG, "can't add anr")
        } catch (e: NoClassDefFoundError) {
            AppLog.debug(LOG_TAG, "can't add anr")
        }
    }

    fun unregisterActivityCallbacks() {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Any Throwable is swallowed and logged, so the duration silently stays unset.
     */
    fun setTraceDuration(duration: Long) {
        try {
            TraceConfig.traceDuration = duration
        } catch (ex: Throwable) {
            AppLog.debug(LOG_TAG, "can't add anr")
        }
    }

    /**
     * Returns at once; the coroutine takes the lock, reports each module whose hasReport is true,
     * and calls onReported so that module does not report again.
     */
    fun uploadReport() {
        CoroutineLauncher.launch(block = {
            mutex.withLock {
                dataCollector.getReporter().let {
                    modules.forEach { module ->
                        if (module.hasReport()) {
                            val json = module.buildReport()
                            // The JSON body is logged only in debug builds when the log level is
                            // DEBUG or lower.
                            if (builder.isDebug() && AppLog.getLevel() <= Log.DEBUG) {
                                AppLog.debug(LOG_TAG, "json:$json")
                            }

                            it.report(REPORT_NAME, json, null, null)
                            // Runs only after report returns; if report throws, the module keeps
                            // its pending report.
                            module.onReported()
                        }
                    }
                }
            }

        })

    }

    class UploadCallback(private val director: Director) : ReportCallback {
        override fun onReportReady() {
            director.uploadReport()
        }
    }

    companion object {
        private const val LOG_TAG = "director"
        /**
         * Every module's report is sent under this one name.
         */
        private const val REPORT_NAME = "app_performance"
    }


}
