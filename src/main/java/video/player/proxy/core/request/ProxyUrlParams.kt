package video.player.proxy.core.request

import android.net.Uri
import com.renvozo.lib.videocache3.main.Request
import com.renvozo.lib.videocache3.main.VideoResolution

/**
 * The request's options that travel in front of the source url in a proxy url
 * ("V3://resolution=VIDEO_1080&http://..."), so the proxy serves the rendition that was asked for.
 */
class ProxyUrlParams private constructor(val resolution: VideoResolution?, val isV3: Boolean) {

    /** From a request: only a request with several renditions needs them (V3). */
    constructor(builder: Request.Builder) : this(builder.resolution, builder.hasVideoData())

    /** From the decoded prefix of a proxy url; [prefixLength] is the scheme's length ("V3://" 5, "MTDT://" 7). */
    constructor(decodedPrefix: String, prefixLength: Int) :
        this(parseResolution(decodedPrefix.substring(prefixLength)), prefixLength == 5)

    /** The params after [prefix]; the proxy url encodes them with the url they precede. */
    fun withPrefix(prefix: String): String = prefix + "resolution=" + resolution?.name.orEmpty()

    /** Params that name no known rendition can't be cached under it. */
    fun isValid(): Boolean = resolution != null

    private companion object {
        fun parseResolution(query: String): VideoResolution? {
            val value = Uri.parse("p://p?" + query.trimEnd('&')).getQueryParameter("resolution")
            return VideoResolution.values().firstOrNull { it.name == value }
        }
    }
}
