package video.cache.core

import cache.flow.SocketDataWriter

abstract class AbstractSocketChannel : SocketDataWriter {
    /**
     * Volatile so that a seek on one thread is seen by getPosition on another.
     */
    @Volatile
    var offset: Long = 0L

    var index: Int = 0

    var finished: Boolean = false

    /**
     * Calling flush2 is what makes isWritable report true.
     */
    override fun flush2() {
        finished = true
        flush()
    }

    /** Pushes out what the channel buffers; called once the response header is written. */
    open fun flush() {
    }

    /** A channel no longer read takes no more data. */
    open fun isDetached(): Boolean = false

    override fun isWritable(): Boolean = finished

    override val position: Long get() = offset

    override fun seek(offset: Long) {
        this.offset = offset
    }

    /**
     * index stores whatever value was last passed to setBufferSize.
     */
    override fun setBufferSize(bufferSize: Int) {
        this.index = bufferSize
    }

    override fun close() {
    }
}
