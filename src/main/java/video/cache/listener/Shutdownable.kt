/*
 * Lets a component report whether it has been shut down.
 */
package video.cache.listener

interface Shutdownable {
    fun isShutdown(): Boolean
}
