package app.cache.refresh

import android.net.Uri
import app.cache.dispatch.CdnDispatcher

/**
 * A new url for a play url the CDN refused: the same path on the first backup host the dispatch
 * data names for its host; null without one.
 */
object UrlRefresher {
    @JvmStatic
    fun refresh(playUrl: String): String? {
        val uri = Uri.parse(playUrl)
        val host = uri.host ?: return null
        val backup = CdnDispatcher.getBackupHosts(host)?.firstOrNull { it != host } ?: return null
        return uri.buildUpon().encodedAuthority(if (uri.port > 0) "$backup:${uri.port}" else backup).build().toString()
    }
}
