package video.player.proxy.core.request

/** The url a cache flow was made for. */
class SourceRequest(private val sourceUrl: String) {
    fun requestUrl(): String = sourceUrl
}
