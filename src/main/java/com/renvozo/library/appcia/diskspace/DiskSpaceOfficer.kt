/*
 * Measures the app's disk usage once after startup and turns it into a metric report. onAppStart
 * queues this object as a main-thread idle handler. On the first idle, a coroutine fetches the
 * sizes, stores them in volatile fields and signals the callback. The reporter then calls
 * hasReport, buildReport and onReported in that order, and the finished flag keeps the result from
 * being sent twice.
 */
package com.renvozo.library.appcia.diskspace

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import sdk.perf.core.monitor.common.officer.Officer
import sdk.perf.core.monitor.common.officer.ReportCallback
import sdk.perf.core.monitor.common.storage.PreferenceStore
import sdk.perf.core.monitor.common.log.AppLog
import lib.app.monitor.sdk.common.coroutine.CoroutineLauncher
import sdk.perf.core.monitor.disk.size.AppSizeFetcher
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 记录应用磁盘占用信息，启动时获取一次，获取完后，通过 JSON 的方式返回
 */
class DiskSpaceOfficer(private val context: Context, private val callback: ReportCallback?) : Officer, MessageQueue.IdleHandler {
    /**
     * Written on the fetch callback thread and read by the reporting coroutine, so volatile makes
     * the new values visible there.
     */
    @Volatile
    private var appSize = 0L
    @Volatile
    private var dataSize = 0L
    @Volatile
    private var cacheSize = 0L

    /**
     * Set by onAppStart and cleared only when a fetch fails, which lets a later start try again.
     */
    private val running: AtomicBoolean = AtomicBoolean(false)
    /**
     * Set once after a report is sent and never reset, so each instance reports at most once.
     */
    private val finished: AtomicBoolean = AtomicBoolean(false)

    /**
     * Only ever assigned FUNCTION_NORMAL here; it decides whether buildReport records a timestamp.
     */
    @Volatile
    private var function = FUNCTION_NORMAL

    @Volatile
    private var documentSizes = HashMap<String, Long>()

    /**
     * Returning false removes the handler after this first idle. The size fetch runs in a
     * coroutine, not in the idle callback itself.
     */
    override fun queueIdle(): Boolean {
        CoroutineLauncher.launch(block = {
            AppSizeFetcher.fetch(context, object : AppSizeFetcher.Callback {
                override fun onError(e: Exception) {
                    AppLog.error(LOG_TAG, e, "can't get the app size now!")
                    running.set(false)
                }

                override fun onSuccess(rawDataSize: Long, rawCacheSize: Long, jniCacheSize: Long, documentSizes: HashMap<String, Long>?) {
                    // Stored before onReportReady below, so hasReport already sees non-zero sizes
                    // when the upload runs.
                    this@DiskSpaceOfficer.appSize = rawDataSize
                    this@DiskSpaceOfficer.dataSize = rawCacheSize
                    this@DiskSpaceOfficer.cacheSize = jniCacheSize
                    this@DiskSpaceOfficer.documentSizes = documentSizes!!

                    this@DiskSpaceOfficer.function = FUNCTION_NORMAL


                    AppLog.debug(LOG_TAG, "app:$rawDataSize, data:$rawCacheSize, cache:$jniCacheSize")
                    // With a null callback nothing starts an upload; the sizes wait until some
                    // other module triggers one.
                    callback?.onReportReady()
                }
            }, true)
        })
        return false
    }

    override fun onAppStart() {
        // A second start while a fetch is queued or done is ignored.
        if (running.get()) {
            return
        }

        running.set(true)

        // Looper.getQueue needs API 23. Older devices post to the main thread and use myQueue
        // there, which is the main queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Looper.getMainLooper().queue.addIdleHandler(this)
        } else {
            Handler(Looper.getMainLooper()).post {
                Looper.myQueue().addIdleHandler(this@DiskSpaceOfficer)
            }
        }
    }

    override fun onAppForeground() {

    }

    override fun hasReport(): Boolean {
        // Stays false after a successful fetch that returned all zeros; for example 0, 0 and 0
        // give no report.
        return !finished.get() && running.get() && (appSize > 0 || dataSize > 0 || cacheSize > 0)
    }

    /**
     * Builds name and type, plus a features array holding one object with a source part and a
     * value part, all under the Officer key names.
     */
    override fun buildReport(): JSONObject {
        JSONObject().let {
            it.put(Officer.nameKey(), "disk_occupy")
            it.put(Officer.typeKey(), "metric")

            JSONArray().let { features ->
                JSONObject().let { feature ->
                    JSONObject().let { evenSource ->
                        evenSource.put("event_source", 1)
                        evenSource.put("sdk_version", "2003003")
                        evenSource.put("function", function)
                        JSONObject().let { eventValue ->
                            eventValue.put("packaing_size", appSize * 1.0 / BYTES_PER_MB)
                            eventValue.put("file_size", dataSize * 1.0 / BYTES_PER_MB)
                            eventValue.put("cache_size", cacheSize * 1.0 / BYTES_PER_MB)
                            // Sums only app and data sizes, not cache; for example 10 MB and 4 MB
                            // give 14.0.
                            eventValue.put("disk_occupy_size", (appSize + dataSize) * 1.0 / BYTES_PER_MB)

                            JSONObject().let { docs ->
                                documentSizes.forEach { (name, size) ->
                                    docs.put(name, size * 1.0 / BYTES_PER_MB)
                                }
                                eventValue.put("document_list", docs)
                            }

                            // The array holds the same object, so fields put on it afterwards
                            // still appear in the output.
                            features.put(feature)
                            feature.put(Officer.sourceKey(), evenSource)
                            feature.put(Officer.valueKey(), eventValue)
                        }
                    }


                }
                it.put(Officer.featuresKey(), features)

            }

            AppLog.debug(LOG_TAG, "report over")

            // 设置一个普通磁盘空间记新时间
            if (function == FUNCTION_NORMAL) {
                // Records the current time in preferences each time a normal report is built.
                PreferenceStore.getInstance(context)
                        .putLong("ssdlt", System.currentTimeMillis())
            }
            return it
        }
    }

    override fun onReported() {
        // Called by the reporter only after the report was handed off, which ends further reports
        // from this instance.
        finished.set(true)
    }

    override fun onAppBackground() {

    }

    override fun attach(context: Context) {
    }

    companion object {
        private const val LOG_TAG = "DSO"

        /**
         * 1024 * 1024 = 1048576 bytes per megabyte.
         */
        private const val BYTES_PER_MB = 1024 * 1024

        const val FUNCTION_NORMAL = 1
    }
}
