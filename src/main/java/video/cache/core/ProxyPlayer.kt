/*
 * Reports a player's start offset, its duration and whether it is active.
 */
package video.cache.core

interface ProxyPlayer {
    fun getStartOffset(): Long
    fun getDuration(): Long
    fun isActive(): Boolean
}
