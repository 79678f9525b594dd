/*
 * Measures the app's package, data and cache sizes once, when the main thread first goes idle
 * after start(), and turns them into a JSON disk-occupancy report. start() registers the reporter
 * as an idle handler. queueIdle() rolls against sampleRate and, if the roll passes, runs the
 * measurement on TaskExecutor through StorageStatsHelper. The stats callback stores the sizes in
 * volatile fields and notifies the listener, after which isReady() turns true and buildReport()
 * converts bytes to megabytes. release() sets a stop flag that keeps isReady() false from then on.
 */
package app.report.disk

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue

import app.file.PrefsHelper
import app.log.Logger2
import app.report.ReportProvider
import app.report.SizeCallback
import app.storage.stats.StorageStatsHelper
import app.thread.TaskExecutor

import com.renvozo.library.appcia.base.activitytask.ActivityTaskDetective

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONArray
import org.json.JSONObject

class DiskOccupyReporter(
    private val context: Context,
    private val listener: SizeCallback?,
    private val appLimitMb: Long?,
    private val dataLimitMb: Long?,
    private val scanDepth: Int?,
    /**
     * [0, 100]
     */
    private val sampleRate: Int
) : ReportProvider, MessageQueue.IdleHandler, ActivityTaskDetective.LifecycleCallbacks {

    companion object {
        /**
         * 1,048,576 bytes; used to turn the MB limits into bytes and the measured bytes back into
         * MB.
         */
        private const val BYTES_PER_MB = 1024L * 1024L
        /**
         * Passed to StorageStatsHelper when a limit was not configured.
         */
        private const val UNKNOWN_SIZE = -1L
        /**
         * The current state is written to the header's function field; buildReport also branches
         * on it.
         */
        private const val STATE_INITIAL = 1
        private const val STATE_CALLBACK_1 = 2
        private const val STATE_CALLBACK_2 = 3
    }

    @Volatile
    private var appSize = 0L

    @Volatile
    private var dataSize = 0L

    @Volatile
    private var cacheSize = 0L

    private val started = AtomicBoolean(false)

    private val stopped = AtomicBoolean(false)

    @Volatile
    private var reportType = STATE_INITIAL

    @Volatile
    private var documentSizes = HashMap<String, Long>(0)

    override fun isReady(): Boolean {
        // All sizes stay 0 until the stats callback runs, so this is false before the first
        // successful measurement; onError clears started, which also keeps it false.
        return !stopped.get() && started.get() && (appSize > 0L || dataSize > 0L || cacheSize > 0L)
    }

    override fun buildReport(): JSONObject {
        val report = JSONObject()
        report.put(ReportProvider.KEY_TYPE, "disk_occupy")
            .put(ReportProvider.KEY_METRIC, "metric")
        val metrics = JSONArray()
        val metricList = JSONObject()
        val header = JSONObject()
        header.put("event_source", 1)
            .put("sdk_version", "3005002")
            .put("function", reportType)
        val body = JSONObject()
        // Example: appSize 52,428,800 bytes gives 52,428,800 / 1,048,576 = 50.0 MB.
        val packageSizeMb = appSize * 1.0 / BYTES_PER_MB
        val fileSizeMb = dataSize * 1.0 / BYTES_PER_MB
        val cacheSizeMb = cacheSize * 1.0 / BYTES_PER_MB
        // The disk occupancy total is app plus data only; cache is reported separately and not
        // added in.
        val diskOccupySizeMb = (appSize + dataSize) * 1.0 / BYTES_PER_MB
        body.put("packaing_size", packageSizeMb)
            .put("file_size", fileSizeMb)
            .put("cache_size", cacheSizeMb)
            .put("disk_occupy_size", diskOccupySizeMb)
        val documentList = JSONObject()
        documentSizes.entries.forEach {
            documentList.put(it.key, it.value * 1.0 / BYTES_PER_MB)
        }
        body.put("document_list", documentList)
        when (reportType) {
            STATE_INITIAL -> {
                // The initial state stores the current time in prefs under "ssdlt"; the callback
                // states mark the body instead.
                PrefsHelper.getInstance(context).put("ssdlt", System.currentTimeMillis())
            }
            STATE_CALLBACK_1 -> {
                body.put("is_callback", "1")
            }
            STATE_CALLBACK_2 -> {
                body.put("is_callback", "2")
            }
            else -> {

            }
        }
        // The JSONArray keeps a reference to metricList, so the header and body put into it on the
        // next line still appear in the report.
        metrics.put(metricList)
        metricList.put(ReportProvider.KEY_HEADER, header)
            .put(ReportProvider.KEY_BODY, body)
        report.put(ReportProvider.KEY_METRIC_LIST, metrics)
        Logger2.debug("DSO", "report over")
        return report
    }

    override fun onEnterBackground() {
    }

    override fun startLaunchCheck(context: Context) {
    }

    override fun release() {
        stopped.set(true)
    }

    override fun start() {
        // Repeat calls do nothing while started is set; onError clears it, so a later start() can
        // register and measure again.
        if (started.get()) {
            return
        }
        started.set(true)
        // Looper.getQueue() exists only from API 23; older versions post to the main thread and
        // take that thread's queue through myQueue().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Looper.getMainLooper().queue.addIdleHandler(this)
        } else {
            Handler(Looper.getMainLooper()).post {
                Looper.myQueue().addIdleHandler(this)
            }
        }
    }

    override fun queueIdle(): Boolean {
        // Returning false removes this handler either way, so each start() gets one sampling roll;
        // a failed roll leaves started set and no measurement is made.
        if (!shouldSample()) {
            return false
        }
        // The size scan runs off the main thread, since the idle callback itself runs on it.
        TaskExecutor.execute {
            measureAppSize()
        }
        return false
    }

    private fun toBytes(size: Long?): Long {
        // Example: 200 MB gives 209,715,200 bytes; null gives -1.
        return if (size != null) size * BYTES_PER_MB else UNKNOWN_SIZE
    }

    private fun shouldSample(): Boolean {
        // Math.random() * 100 lies in [0, 100), so a rate of 100 always samples, 0 never does, and
        // 30 samples about 30% of the time.
        return sampleRate > Math.random() * 100
    }

    private fun measureAppSize() {
        val callback = object : StorageStatsHelper.StatsCallback {
            override fun onStats(
                appSize: Long,
                dataSize: Long,
                cacheSize: Long,
                documentSizes: HashMap<String, Long>?
            ) {
                this@DiskOccupyReporter.appSize = appSize
                this@DiskOccupyReporter.dataSize = dataSize
                this@DiskOccupyReporter.cacheSize = cacheSize
                // A null map becomes empty so buildReport can iterate it without a null check.
                this@DiskOccupyReporter.documentSizes = documentSizes ?: HashMap(0)
                reportType = STATE_INITIAL
                Logger2.debug("DSO", "app:${this@DiskOccupyReporter.appSize}, data:${this@DiskOccupyReporter.dataSize}, cache:${this@DiskOccupyReporter.cacheSize}")
                // The fields are set before the listener hears of it, so a readiness check made
                // from onReady already sees the new sizes.
                listener?.onReady()
            }

            override fun onError(e: Exception) {
                Logger2.error("DSO", e, "can't get the app size now!")
                started.set(false)
            }

        }
        StorageStatsHelper.reportStats(
            context,
            callback,
            true,
            null,
            toBytes(appLimitMb),
            toBytes(dataLimitMb),
            scanDepth ?: 0
        )
    }

}
