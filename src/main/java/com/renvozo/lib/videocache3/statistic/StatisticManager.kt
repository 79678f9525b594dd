package com.renvozo.lib.videocache3.statistic

import app.cache.bean.DownloadTrace
import app.cache.bean.TraceHolder
import java.util.concurrent.ConcurrentHashMap

/**
 * The download traces of the videos being played, keyed by their cache file name.
 */
object StatisticManager {
    private val traces = ConcurrentHashMap<String, DownloadTrace>()

    /** The trace of a file, if a playback started one. */
    @JvmStatic
    fun getStatistic(fileName: String?): DownloadTrace? = fileName?.let { traces[it] }

    /** Starts the trace of a played file and hands it to the player's holder. */
    @JvmStatic
    fun startStatistic(fileName: String, holder: TraceHolder) {
        val trace = traces.getOrPut(fileName) { DownloadTrace() }
        holder.session = trace
    }

    /** Ends the trace of a file once its playback is finished. */
    @JvmStatic
    fun finishStatistic(fileName: String) {
        traces[fileName]?.finish()
    }



    @JvmStatic
    fun removeStatistic(key: String) {
        traces.entries.removeIf { it.key == key || it.value.statisticKey == key }
    }
}
