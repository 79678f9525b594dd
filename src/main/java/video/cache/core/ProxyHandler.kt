/*
 * Resolves a request's URL through a callback and reports finished requests.
 */
package video.cache.core

import com.renvozo.lib.videocache3.main.Request

interface ProxyHandler {
    fun resolveUrl(request: Request, callback: (String?) -> Unit)
    fun finish(request: Request, cached: Boolean)
}
