package video.cache.core

import video.cache.flow.UrlUtils.parsePrefixedData
import video.player.proxy.core.request.ProxyUrlParams
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * A GET that the player sent to the proxy: the proxied url (still url-encoded), its byte range
 * and whether its data may be cached.
 *
 * @param rangeStart first byte asked for
 * @param length bytes asked for, -1 for all to the end
 */
class HttpGetRequest(
    val url: String,
    val rangeStart: Long,
    val length: Long,
    var proxyParams: ProxyUrlParams?
) {
    /** Exclusive end of the range, -1 when open. */
    val rangeEnd: Long = if (length > 0) rangeStart + length else -1L

    val offset: Long get() = rangeStart

    /** True when the player asked for a range, so the answer is 206. */
    var isPartial: Boolean = rangeStart > 0 || length > 0

    var cacheable: Boolean = true

    override fun toString() = "HttpGetRequest(url=$url, range=$rangeStart-$rangeEnd, cacheable=$cacheable)"

    companion object {
        private val RANGE = Regex("bytes=(\\d*)-(\\d*)", RegexOption.IGNORE_CASE)

        /** Reads the request line and headers ("GET /<encoded url> HTTP/1.1", "Range: bytes=a-b"). */
        @JvmStatic
        @Throws(IOException::class)
        fun parse(input: InputStream): HttpGetRequest {
            val reader = BufferedReader(InputStreamReader(input, Charsets.UTF_8))
            val requestLine = reader.readLine() ?: throw IOException("empty request")
            val path = requestLine.split(' ').getOrNull(1) ?: throw IOException("bad request: $requestLine")
            var range: MatchResult? = null
            while (true) {
                val line = reader.readLine()
                if (line.isNullOrEmpty()) break
                val colon = line.indexOf(':')
                if (colon > 0 && line.substring(0, colon).trim().equals("Range", true)) {
                    range = RANGE.find(line.substring(colon + 1))
                }
            }
            val start = range?.groupValues?.get(1)?.toLongOrNull() ?: 0L
            val end = range?.groupValues?.get(2)?.toLongOrNull()
            var result: HttpGetRequest? = null
            parsePrefixedData(path.removePrefix("/")) { url, _, params ->
                result = HttpGetRequest(url.orEmpty(), start, if (end != null) end - start + 1 else -1L, params)
            }
            return result!!.apply { isPartial = range != null }
        }
    }
}
