/*
 * Recovers from 403 play URLs by fetching a refreshed URL and remembering the swap of path and
 * query. Later URLs with the same path and query are then rewritten without another refresh.
 */
package app.cache.dispatch

import app.cache.refresh.UrlRefresher
import com.renvozo.lib.videocache3.statistic.StatisticManager
import video.cache.core.UrlMapper
import video.cache.core.VideoCacheLog
import video.cache.flow.UrlUtils
import java.util.concurrent.ConcurrentHashMap

object ForbiddenUrlRefresher {

    // 缓存 403 刷新后的 URL 替换。
    // Key: 被禁止的 PathWithQuery，Value: 新的 PathWithQuery
    internal val replacements = ConcurrentHashMap<String, String>()

    fun applyReplacement(playUrl: String): String {
        val key = UrlUtils.getPathWithQuery(playUrl)
        // Only the matching path-and-query text is replaced, so the scheme and host are kept. With
        // no stored entry, the URL comes back unchanged.
        return replacements[key]?.let { newPath -> playUrl.replace(key, newPath) } ?: playUrl
    }

    fun refreshForbiddenUrl(mapper: UrlMapper, playUrl: String): String? {
        // A statistic for the mapped identity is reported before the refresh, whether or not the
        // refresh succeeds.
        reportStatistic(mapper.map(playUrl))

        val refreshedUrl = UrlRefresher.refresh(playUrl)

        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logDebug("refresh403Url url = $playUrl, result $refreshedUrl")
        }

        if (refreshedUrl == null) {
            return null
        }

        // A refreshed URL with a different file name is rejected, and no replacement is stored.
        if (UrlUtils.getFileName(playUrl) != UrlUtils.getFileName(refreshedUrl)) {
            if (VideoCacheLog.instance.isLoggable()) {
                VideoCacheLog.logDebug("refresh403Url fileName changed")
            }
            return null
        }

        val forbiddenPath = UrlUtils.getPathWithQuery(playUrl)
        val replacementPath = UrlUtils.getPathWithQuery(refreshedUrl)
        // Stored before returning, so applyReplacement rewrites the same path on later calls. A
        // repeat 403 on the same path overwrites the entry.
        replacements[forbiddenPath] = replacementPath

        return playUrl.replace(forbiddenPath, replacementPath)
    }

    private fun reportStatistic(identity: String?) {
        StatisticManager.getStatistic(identity)?.report()
    }
}
