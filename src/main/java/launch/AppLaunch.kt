/*
 * Keeps the process-wide launch-monitoring state and its configuration. Builder collects settings
 * as public mutable fields. start swaps the active Director: it releases any previous one, then
 * makes a DefaultDirector in the main process or a CacheReportTask elsewhere, each given the
 * builder itself. reportDuration forwards to whichever director is current and does nothing before
 * start.
 */
package launch

import android.app.Application
import app.sdk.library.launch.common.listener.LaunchListener
import app.file.DeviceInfo2
import app.crash.collector.CrashCollector
import app.crash.callback.CrashCallback
import app.crash.callback.CrashInitializer
import g.p.g.d.d.upload.PuffUploader
import app.director.CacheReportTask
import app.director.DefaultDirector
import app.director.Director
import com.renvozo.library.appcia.launch.AppLaunchRecorderImpl
import com.renvozo.library.appcia.trace.config.TraceConfig

@Suppress("unused")
object AppLaunch {

    /**
     * Null until Builder.start runs; each later start replaces it after releasing the old one.
     */
    @JvmStatic
    var current: Director? = null

    /**
     * One recorder for the whole process, created with the object; every Builder uses it unless
     * its recorder field is reassigned.
     */
    @JvmStatic
    val recorder: AppLaunchRecorderImpl = AppLaunchRecorderImpl()

    /**
     * Returns CrashCollector.stateHandler as is, without involving the current director.
     */
    fun getLaunchMetrics(): CrashCallback {
        return CrashCollector.stateHandler
    }

    /**
     * Silently dropped when no director has been started yet.
     */
    fun reportDuration(duration: Long) {
        current?.setEventThreshold(duration)
    }

    fun newBuilder(application: Application): Builder {
        return Builder(application)
    }

    /**
     * Defaults taken from TraceConfig are read when the Builder is constructed, so later changes
     * to TraceConfig do not reach an existing builder. start passes this builder object itself to
     * the new director.
     */
    class Builder(val application: Application) {

        var path: String? = null
        var token: String? = null
        var appKey: String? = null
        var forceDebug: Boolean = false
        var recorder = AppLaunch.recorder
        var startThreshold: Int? = TraceConfig.slowMethodSampleRate
        var endThreshold: Int? = TraceConfig.slowMethodIntervalMs
        var warmupCount: Int? = TraceConfig.uploadIntervalMs
        var warmupThreshold: Int? = TraceConfig.slowMethodThreshold
        var stopThreshold: Int? = TraceConfig.maxStackDepth
        var startTimeout: Long = TraceConfig.sessionTimeoutMs
        var shutdownTimeout: Int? = TraceConfig.maxSampleCount
        var jankThreshold: Int? = TraceConfig.uploadBatchSize
        var jankFrameCount: Int = 2
        var tags: ArrayList<String> = ArrayList()
        var tagDefaultThreshold: Boolean? = TraceConfig.slowMethodUploadAllThread
        var tagGlobalThreshold: Boolean? = TraceConfig.slowMethodThreadSamplingSw
        var matchStrict: Boolean = TraceConfig.slowMethodThreadStackSw
        var traceAll: Boolean = TraceConfig.traceEnabled
        var forceReport: Boolean = false
        var heapEnabled: Boolean = true
        var gcEnabled: Boolean = true
        var jankEnabled: Boolean = true
        var binderEnabled: Boolean = true
        var ioEnabled: Boolean = true
        var netEnabled: Boolean = true
        var callback: LaunchListener? = null
        var crashEnabled: Boolean = false
        var fpsEnabled: Boolean = false
        var memoryEnabled: Boolean = false
        var cpuEnabled: Boolean = false
        var coldStartEnabled: Boolean = false
        var activityEnabled: Boolean = true
        var listener: CrashInitializer? = null
        var sampleRate: Int = 100
        var anrEnabled: Boolean = true
        var lowMemoryEnabled: Boolean = true
        var reportWidth: Int = 100
        var reportDelay: Long = 5L

        // 1 MB
        var maxFileSize: Long = 1048576L
        var uploader: PuffUploader? = null

        var versionName: String? = null
        var channel: String? = null
        var isWarmStartEnabled: Boolean = false
        var sampleConfig: PuffUploader.UploadParams? = null

        // disk occupation: app size limit (MB) and the depth of the directory scan
        var timeoutSeconds: Long = 1024L
        var bufferLevel: Int = 3

        // memory sampling rate, 0..100
        var bufferSize: Int = 100

        var stackFilter: Int = 6

        /**
         * Only stackFilter and forceReport have chaining setters; every other field is assigned
         * directly.
         */
        fun setStackFilter(stackFilter: Int): Builder {
            this.stackFilter = stackFilter
            return this
        }

        fun setForceReport(forceReport: Boolean): Builder {
            this.forceReport = forceReport
            return this
        }

        fun start() {
            // The old director is released before the new one is built, so calling start again
            // tears down the previous instance first. The process check then picks DefaultDirector
            // for the main process and CacheReportTask for any other.
            current?.release()
            current = if (DeviceInfo2.ProcessChecker.isMainProcess(application)) {
                DefaultDirector(application, this)
            } else {
                CacheReportTask(application, this)
            }
        }
    }
}
