/*
 * A one-way volatile flag: once stop is called, isStopped returns true on every thread.
 */
package video.cache.core

class StopFlag {
    @Volatile
    private var stopped = false

    fun stop() {
        stopped = true
    }

    fun isStopped(): Boolean = stopped
}
