/*
 * Chooses the URL a video is fetched from and counts failures per host to steer retries. The
 * companion picks a URL from a bean's codec maps, preferring the requested resolution. findPlayUrl
 * puts the real file name into the source URL and swaps in a backup CDN host that has no recorded
 * errors. It falls back to the source host only while that host has none. recordPlayError raises
 * the count for the failing play URL's host so later lookups avoid it, and resetHostErrorCounts
 * clears all counts; all three lock on the controller, so the shared map stays consistent.
 */
package com.renvozo.lib.videocache3.dispatch

import android.net.Uri
import com.renvozo.lib.videocache3.bean.VideoDataBean
import com.renvozo.lib.videocache3.main.VideoResolution
import com.renvozo.lib.videocache3.qingcdn.QingCdnTransformException
import com.renvozo.lib.videocache3.statistic.StatisticManager
import video.cache.core.UrlMapper
import video.cache.core.VideoCacheLog
import app.cache.dispatch.CdnDispatcher
import app.cache.dispatch.ForbiddenUrlRefresher
import video.cache.flow.UrlUtils

/**
 * Video下载重试控制
 */
class DispatchControllerV2(private val fileNameGenerator: UrlMapper) {

    /**
     * Maps each host to its failure count; the map is created on first access and is only read or
     * written inside methods that hold this object's monitor.
     */
    private val hostErrorCountMapDelegate: Lazy<LinkedHashMap<String, Int>> = lazy { LinkedHashMap<String, Int>(4) }

    companion object {

        /**
         * Returns sourceUrl when the bean is null or has no codec map. Otherwise it returns the
         * map's entry under the preferred size key, then the map's first value, then sourceUrl.
         * Example: if the size string is "720" and the map holds only "480" to a, the result is a.
         */
        fun pickPlayUrl(sourceUrl: String, bean: VideoDataBean?, preferredVideoSize: VideoResolution): String {
            if (bean == null) {
                return sourceUrl
            }
            (pickVideoMap(bean, preferredVideoSize) ?: run {
                if (VideoCacheLog.instance.isLoggable()) {
                    VideoCacheLog.logDebug("video file map not found.")
                }
                return sourceUrl
            }).let {
                val size = preferredVideoSize.size
                // An empty map has no first value, so the elvis falls back to sourceUrl.
                return (if (it[size.toString()] != null) it[size.toString()] else firstValue(it)) ?: sourceUrl
            }
        }

        fun pickVideoMap(bean: VideoDataBean?, preferVideoResolution: VideoResolution): Map<String, String>? {
            if (bean == null) {
                return null
            }
            // h265 wins, then h264, when either holds the preferred size key; if neither does,
            // h265 is returned whenever present, otherwise h264, which may itself be null.
            return when {
                bean.h265 != null && bean.h265!!.containsKey(preferVideoResolution.size.toString()) -> {
                    bean.h265
                }
                bean.h264 != null && bean.h264!!.containsKey(preferVideoResolution.size.toString()) -> {
                    bean.h264
                }
                bean.h265 != null -> {
                    bean.h265
                }
                else -> {
                    bean.h264
                }
            }
        }

        /**
         * Returns the value of the first entry in the map's iteration order, or null for an empty
         * map.
         */
        fun firstValue(map: Map<String, String>): String? {
            for ((_, value) in map) {
                return value
            }
            return null
        }

        /**
         * QingCdnTransformException goes to the CDN error record and any other throwable to the
         * general one, both with code 0; nothing is recorded when no statistic exists for the key.
         */
        private fun recordStatistic(sourceUrl: String, e: Throwable) {
            StatisticManager.getStatistic(sourceUrl)?.apply {
                if (e is QingCdnTransformException) {
                    addQingCdnError(0, "$e")
                } else {
                    recordError(0, "$e")
                }
            }
        }
    }


    /**
     * 找到目前最合适的播放地址
     *
     * 1. 优先选择没有失败记录的备用CDN地址
     * 2. 没有可用CDN时，若源host没有失败记录则使用源地址，否则返回null
     *
     */
    fun findPlayUrl(sourceUrl: String, realPlayFileName: String): String? {
        // Same monitor as the @Synchronized methods, so recordPlayError cannot change counts
        // partway through the scan.
        synchronized(this) {
            val uri = Uri.parse(sourceUrl)
            // Throws if the source URL has no host.
            val host = uri.host!!
            if (VideoCacheLog.instance.isLoggable()) {
                VideoCacheLog.logDebugTagged("DispatchControllerV2", "find best fileName $realPlayFileName")
            }
            var bestCdn: String? = null
            // A starting threshold of 1 admits only backups with zero errors, and the first such
            // backup in list order wins because later ones must be strictly lower. Example: counts
            // a:1, b:0, c:0 pick b.
            var bestErrorCount = 1
            // A null backup list skips the scan, leaving no CDN chosen.
            val cdns = CdnDispatcher.getBackupHosts(host)
            cdns?.let {
                for (cdn in cdns) {
                    val cdnErrorCount = getHostErrorCountMap()[cdn] ?: 0
                    if (cdnErrorCount < bestErrorCount) {
                        bestErrorCount = cdnErrorCount
                        bestCdn = cdn
                    }
                }
            }

            if (VideoCacheLog.instance.isLoggable()) {
                VideoCacheLog.logDebugTagged("DispatchControllerV2", "cacheFlow find best cdn $bestCdn")
            }
            // Without a clean backup, the source host is used only if it has not failed since the
            // last reset; otherwise null means nothing is left to try.
            return if (bestCdn == null) {
                val hostErrorCount = getHostErrorCountMap()[host] ?: 0
                if (hostErrorCount > 0) {
                    if (VideoCacheLog.instance.isLoggable()) {
                        VideoCacheLog.logDebugTagged("DispatchControllerV2", "cacheFlow not url to play, stop.")
                    }
                    return null
                }
                if (VideoCacheLog.instance.isLoggable()) {
                    VideoCacheLog.logDebugTagged("DispatchControllerV2", "cacheFlow host error full, use source url $sourceUrl")
                }
                buildPlayUrl(sourceUrl, realPlayFileName)
            } else {
                // String.replace swaps every occurrence of the host text for the chosen CDN, and
                // the result then passes through ForbiddenUrlRefresher before it is returned.
                val playUrl = buildPlayUrl(sourceUrl, realPlayFileName).replace(host, bestCdn!!)
                if (VideoCacheLog.instance.isLoggable()) {
                    VideoCacheLog.logDebugTagged("DispatchControllerV2", "find best cdn url $playUrl")
                }
                ForbiddenUrlRefresher.applyReplacement(playUrl).also {
                    if (VideoCacheLog.instance.isLoggable()) {
                        VideoCacheLog.logDebugTagged("DispatchControllerV2", "cacheFlow find best play url $it")
                    }
                }
            }
        }
    }

    /**
     * The failure counts against the play URL's host, which may be a backup CDN rather than the
     * source host; a play URL without a host records only the statistic.
     */
    @Synchronized
    fun recordPlayError(sourceUrl: String, playUrl: String, e: Exception) {
        // The statistic is looked up by the mapped name of the source URL, not by the raw URL.
        recordStatistic(fileNameGenerator.map(sourceUrl), e)
        val uri = Uri.parse(playUrl)
        val host = uri.host
        if (host != null) {
            // A first failure stores 1, which already excludes that host from findPlayUrl's
            // choices.
            val playError = (getHostErrorCountMap()[host] ?: 0) + 1
            getHostErrorCountMap()[host] = playError
            if (VideoCacheLog.instance.isLoggable()) {
                VideoCacheLog.logDebugTagged("DispatchControllerV2", "cacheFlow onError $host $playError")
            }
        }
    }

    private fun buildPlayUrl(sourceUrl: String, realPlayFileName: String): String {
        // Every occurrence of the text returned by UrlUtils.getPathWithQuery is replaced with
        // realPlayFileName.
        return sourceUrl.replace(UrlUtils.getPathWithQuery(sourceUrl), realPlayFileName)
    }

    @Synchronized
    fun resetHostErrorCounts() {
        // Clearing every count makes all backup hosts and the source host eligible again.
        getHostErrorCountMap().clear()
        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logDebugTagged("DispatchControllerV2", "cacheFlow hostErrorCountMap reset")
        }
    }

    private fun getHostErrorCountMap(): LinkedHashMap<String, Int> {
        return hostErrorCountMapDelegate.value
    }
}
