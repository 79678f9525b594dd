package app.cache.task

import lib.video.cache.engine.response.ResponseCache
import okhttp3.Call

/**
 * The download of one piece of a cached file: bytes [start, end) of [url]; [position] is the next
 * byte to fetch.
 */
class FileRequest(val url: String, val start: Long, val end: Long, var responseCache: ResponseCache? = null) {
    @Volatile
    var position: Long = start

    @Volatile
    var call: Call? = null

    @Volatile
    private var aborted = false

    fun setAborted(aborted: Boolean) {
        this.aborted = aborted
    }

    fun isAborted() = aborted

    /** Stops the download; with [interrupt] the running call is cancelled too. */
    fun cancel(interrupt: Boolean) {
        aborted = true
        if (interrupt) call?.cancel()
    }

    override fun toString() = "FileRequest($start-$end at $position)"
}
