package app.file

import java.io.File
import java.io.RandomAccessFile

/**
 * Bounded record files of the memory monitors: a 4-byte header holds the length of the data that
 * follows it, and header plus data never pass maxSize. The monitors name the calls two ways
 * (size/append/read/clear and getDataLength/appendBytes/readBytes/clearFile).
 */
object FileUtils {

    private const val HEADER = 4

    @JvmStatic
    @Synchronized
    fun size(file: File, maxSize: Int): Int {
        if (!file.exists() || file.length() < HEADER) {
            return 0
        }
        return RandomAccessFile(file, "r").use { readLength(it, maxSize) }
    }

    @JvmStatic
    @Synchronized
    fun read(file: File, maxSize: Int): ByteArray? {
        if (!file.exists() || file.length() < HEADER) {
            return null
        }
        return RandomAccessFile(file, "r").use {
            val bytes = ByteArray(readLength(it, maxSize))
            it.readFully(bytes)
            bytes
        }
    }

    /** Appends the bytes after the data; false (and nothing written) when they would not fit. */
    @JvmStatic
    @Synchronized
    fun append(file: File, bytes: ByteArray, maxSize: Int): Boolean {
        file.parentFile?.mkdirs()
        return RandomAccessFile(file, "rw").use {
            val used = if (it.length() < HEADER) 0 else readLength(it, maxSize)
            if (HEADER + used + bytes.size > maxSize) {
                return@use false
            }
            it.seek((HEADER + used).toLong())
            it.write(bytes)
            it.seek(0)
            it.writeInt(used + bytes.size)
            it.setLength((HEADER + used + bytes.size).toLong())
            true
        }
    }

    @JvmStatic
    @Synchronized
    fun clear(file: File, maxSize: Int) {
        if (maxSize < HEADER) {
            return
        }
        file.parentFile?.mkdirs()
        RandomAccessFile(file, "rw").use {
            it.setLength(HEADER.toLong())
            it.seek(0)
            it.writeInt(0)
        }
    }

    @JvmStatic
    fun getDataLength(file: File, maxSize: Int): Int = size(file, maxSize)

    @JvmStatic
    fun appendBytes(file: File, bytes: ByteArray, maxSize: Int): Boolean = append(file, bytes, maxSize)

    @JvmStatic
    fun readBytes(file: File, maxSize: Int): ByteArray? = read(file, maxSize)

    @JvmStatic
    fun clearFile(file: File, maxSize: Int) = clear(file, maxSize)

    /** The stored length, cut to what the file and maxSize can hold (a torn write reads short). */
    private fun readLength(raf: RandomAccessFile, maxSize: Int): Int {
        raf.seek(0)
        val stored = raf.readInt()
        val limit = minOf(maxSize.toLong(), raf.length()) - HEADER
        return stored.coerceIn(0, limit.coerceAtLeast(0).toInt())
    }
}
