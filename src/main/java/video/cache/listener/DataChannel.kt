/*
 * Reads a stored range into a socket writer, and writes bytes at a position.
 */
package video.cache.listener

import cache.flow.SocketDataWriter

interface DataChannel {
    /**[position] 位置
     */
    fun read(writer: SocketDataWriter, position: Long, count: Int): Int
    fun write(position: Long, byteArray: ByteArray, count: Int): Boolean
}
