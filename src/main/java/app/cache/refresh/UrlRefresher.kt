package app.cache.refresh

import app.cache.CacheManager

/** Asks the dispatch handlers the host registered for a new url of a refused play url. */
object UrlRefresher {
    @JvmStatic
    fun refresh(playUrl: String): String? =
        CacheManager.getInstance().handlers.values.firstNotNullOfOrNull { it.refreshUrl(playUrl) }
}
