/*
 * Maps a host URL to another URL string.
 */
package video.cache.core

interface UrlMapper {
    fun map(hostUrl: String): String
}
