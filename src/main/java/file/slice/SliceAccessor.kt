/*
 * Reading, writing and closing of slice data in a RandomAccessFile; read returns an Int and takes
 * a tryCount, and closeFile may throw IOException.
 */
package file.slice

import java.io.IOException
import java.io.RandomAccessFile

interface SliceAccessor {
    fun read(
        file: RandomAccessFile,
        startPosition: Long,
        num: Long,
        bufferSize: Int,
        buffer: ByteArray, tryCount: Int
    ): Int

    fun write(
        file: RandomAccessFile,
        start: Long,
        end: Long,
        num: Int,
        data: ByteArray, length: Int
    )

    @Throws(IOException::class)
    fun closeFile(file: RandomAccessFile)
}
