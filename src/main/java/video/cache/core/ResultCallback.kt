/*
 * Receives a single URL result, which may be null.
 */
package video.cache.core

interface ResultCallback {
    fun onResult(url: String?)
}
