/*
 * Reads and writes file slices through memory-mapped buffers, with one READ_WRITE mapping per
 * RandomAccessFile covering bytes 0 to fileMapSize. Mappings are created on first use and cached.
 * A recency queue keeps cached mappings for only the three most recently used files and drops
 * older ones from the map. Each read or write works on a duplicate of the cached buffer, so
 * callers never share its position.
 */
package com.renvozo.lib.videocache3.cache.policy

import file.slice.SliceAccessor
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min

class RafMMapPolicy :
    SliceAccessor {
    //文件限制最大只能读写 3 个
    private val bufferMap by lazy {
        ConcurrentHashMap<RandomAccessFile, MappedByteBuffer>(10)
    }
    private val queue by lazy {
        LinkedList<RandomAccessFile>()
    }

    override fun read(
        raf: RandomAccessFile,
        fileMapSize: Long,
        position: Long,
        offset: Int,
        buffer: ByteArray,
        length: Int
    ): Int {
        // The duplicate shares the bytes but has its own position, and clear resets the limit to
        // the capacity, so positions are absolute offsets into the mapping.
        val mapBuffer = getMappedBuffer(raf, fileMapSize).duplicate().apply { clear() }
        val start: Int = position.toInt()
        mapBuffer.position(start)
        // Example: with a 100-byte mapping, position 90 and length 20, this reads 10 bytes and
        // returns 10.
        val readLength = min(length, mapBuffer.remaining())
        mapBuffer.get(buffer, offset, readLength);
        return mapBuffer.position() - start;
    }

    override fun write(
        raf: RandomAccessFile,
        fileMapSize: Long,
        position: Long,
        offset: Int,
        buffer: ByteArray,
        length: Int
    ) {
        val mapBuffer = getMappedBuffer(raf, fileMapSize).duplicate().apply { clear() }
        val writePosition = position.toInt()
        mapBuffer.position(writePosition)
        // A write running past the mapping's end throws BufferOverflowException instead of being
        // truncated.
        mapBuffer.put(buffer, offset, length)
    }

    override fun closeFile(raf: RandomAccessFile) {
        raf.channel.close()
    }

    private fun getMappedBuffer(
        file: RandomAccessFile,
        fileMapSize: Long
    ): MappedByteBuffer {
        // Held here: another thread may drop the file's entry from the map before this returns.
        var mappedBuffer: MappedByteBuffer? = bufferMap[file]
        if (mappedBuffer == null) {
            // Checks again under the lock so that two threads do not both map the same file.
            synchronized(RafMMapPolicy::class.java) {
                mappedBuffer = bufferMap[file]
                if (mappedBuffer == null) {
                    mappedBuffer = file.channel.map(
                        FileChannel.MapMode.READ_WRITE,
                        0, fileMapSize
                    )
                    if (!mappedBuffer.isLoaded) {
                        mappedBuffer.load()
                    }
                    bufferMap[file] = mappedBuffer
                }
            }
            synchronized(queue) {
                queue.remove(file)
                // Example: with queue [A,B,C], adding D drops A's mapping and the queue becomes
                // [B,C,D].
                if (queue.size >= 3) {
                    val first: RandomAccessFile = queue.removeFirst()
                    bufferMap.remove(first)
                }
                queue.add(file)
            }
        } else {
            synchronized(queue) {
                queue.remove(file)
                queue.add(file)
            }
        }
        return mappedBuffer!!
    }
}
