package video.cache.flow

import android.net.Uri
import android.text.TextUtils
import com.renvozo.lib.videocache3.main.Request
import video.cache.core.VideoCacheLog
import video.player.proxy.core.request.ProxyUrlParams
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object UrlUtils {

@JvmStatic
@JvmName("decode")
fun decodeUrl(url: String?): String? = url.decodeUrl()

fun String?.decodeUrl(): String? {
    return try {
        // An UnsupportedEncodingException is rethrown as an unchecked RuntimeException.
        URLDecoder.decode(this, "utf-8")
    } catch (e: UnsupportedEncodingException) {
        throw RuntimeException("Error decoding url", e)
    }
}

/**
 *以去掉查询参数后url最后一个"/"之后的部分作为缓存文件名
 */
fun getFileName(url: String): String {
    var url = url
    url = removeQuery(url)
    return url.substring(url.lastIndexOf("/") + 1)
}

fun getHost(url: String?): String? {
    if (TextUtils.isEmpty(url)) {
        return null
    }
    val uri = Uri.parse(url)
    return uri.host
}

fun removeQuery(url: String): String {
    // Cuts everything from the first "?" to the end; an empty url gives an empty string.
    return if (!TextUtils.isEmpty(url)) url.replace("\\?.*".toRegex(), "") else ""
}

fun parsePrefixedData(data: String, block: (String?, Boolean, ProxyUrlParams?) -> Unit) {
    var url: String? = null
    var isMtdtV: Boolean
    var proxyUrlParams: ProxyUrlParams? = null
    if (!data.startsWith("MTDT") && !data.startsWith("V3")) {
        isMtdtV = false
        block(data, isMtdtV, null)
    } else {
        isMtdtV = data.startsWith("MTDT")
        try {
            val httpInd = data.indexOf("http")
            if (httpInd > 0) {
                val urlPrefix = data.substring(0, httpInd)
                var urlPrefixDecoded = urlPrefix.decodeUrl()
                proxyUrlParams = if (urlPrefixDecoded != null) {
                    if (isMtdtV) ProxyUrlParams(urlPrefixDecoded, 7) else ProxyUrlParams(urlPrefixDecoded, 5)
                } else {
                    null
                }
                url = data.substring(httpInd)
            }
        } catch (e: Exception) {
            if (VideoCacheLog.instance.isLoggable()) {
                e.printStackTrace()
            }
        }
        block(url, isMtdtV, proxyUrlParams)
    }
}

fun getPathWithQuery(url: String): String {
    val uri = Uri.parse(url)
    // Uri.getEncodedPath and getEncodedQuery keep the original escaping of the url.
    return if (TextUtils.isEmpty(uri.encodedQuery)) {
        uri.encodedPath ?: ""
    } else "${uri.encodedPath}?${uri.encodedQuery}"
}

fun buildUrl(request: Request, direct: Boolean): String {
    val queryString = request.builder.sourceUrl
    var redirectUrl = queryString
    val proxyUrlParams = ProxyUrlParams(request.builder)
    if (request.builder.proxyParams != null) {
        // With proxy params, a direct build returns the source url unchanged; otherwise the MTDT
        // prefix, "&" and the source url are joined. The V3 prefix is added only for builders that
        // are not direct and whose params report isV3.
        redirectUrl = if (direct) redirectUrl else "${proxyUrlParams.withPrefix("MTDT://")}&$redirectUrl"
    } else if (!request.builder.isDirect && proxyUrlParams.isV3) {
        redirectUrl = "${proxyUrlParams.withPrefix("V3://")}&$redirectUrl"
    }
    return redirectUrl
}
}
