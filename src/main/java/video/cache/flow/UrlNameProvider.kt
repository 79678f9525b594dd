/*
 * Maps each url to its cache file name: the last path segment, without the query.
 */
package video.cache.flow

import video.cache.core.UrlMapper

class UrlNameProvider : UrlMapper {
    override fun map(url: String): String {
        return UrlUtils.getFileName(url)
    }
}
