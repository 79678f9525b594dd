/*
 * Destination that processTask hands to the chain: seekable, positioned writes with buffer sizing,
 * flushing, a writability check and close.
 */
package cache.flow

/**
 * 输出流或outputSocket
 */
interface SocketDataWriter {

    val position: Long

    fun setBufferSize(bufferSize: Int)

    fun seek(position: Long)

    fun write(buffer: ByteArray, offset: Long, length: Int)

    fun flush2()

    fun isWritable(): Boolean

    fun close()
}
