/*
 * Holds a download session, an empty trace and a statistic key; clearStatistic removes the keyed
 * statistic from StatisticManager and then forgets the key.
 */
package app.cache.bean

import com.renvozo.lib.videocache3.statistic.StatisticManager

class TraceHolder {
    var session: DownloadTrace? = null
    val traceItems = EmptyTrace()
    var statisticKey: String? = null

    fun clearStatistic() {
        statisticKey?.let {
            StatisticManager.removeStatistic(it)
        }
        statisticKey = null
    }

}
