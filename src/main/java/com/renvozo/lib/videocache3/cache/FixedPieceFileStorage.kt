/*
 * Stores one video file of known length split into a fixed number of piece files inside a
 * directory. Slice i starts at i times sliceLength, and the last slice also holds the remainder.
 * open records the directory and length and must run before read or write. Both read and write map
 * an absolute position to a slice index and an offset. They then loop across slice boundaries,
 * handing each chunk to the policy under that slice's read or write lock. Slice files and their
 * locks are created lazily and released together by close.
 */
package com.renvozo.lib.videocache3.cache

import android.content.Context
import android.util.SparseArray
import com.renvozo.lib.videocache3.cache.policy.RafMMapPolicy
import lib.media.video.core.cache.FileStorage
import file.slice.SliceAccessor
import video.cache.core.VideoCacheLog
import video.cache.flow.LockUtils
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * 固定数量 piece 的分段存储
 */
class FixedPieceFileStorage(private val sliceCount: Int = 10) : FileStorage {

    /**
     * Directory that holds the piece files. It is set by open, so a read or write before open
     * fails when it creates its first slice file.
     */
    private lateinit var dictionaryFile: File
    private var totalLength: Long = 0L
    // 分片长度
    private var sliceLength: Long = 0
    /**
     * Open slice files by index. getSliceFile fills them lazily, close empties them, and every
     * access is guarded by synchronized on this.
     */
    private var sliceFiles = SparseArray<RandomAccessFile>(sliceCount)
    /**
     * One lock per open slice file, keyed by the file object. A capacity of sliceCount / 0.75 + 1
     * (14 for 10 slices) holds every slice without resizing at the default load factor.
     */
    private var sectionLocks = ConcurrentHashMap<RandomAccessFile, ReadWriteLock>((sliceCount / 0.75).toInt() + 1)

    /**
     * Does the actual byte transfer within one slice, given the slice's length and an offset
     * inside it.
     */
    private var policy: SliceAccessor

    init {
        policy = RafMMapPolicy()
        // Zero slices would leave nothing to index, and open would divide by zero.
        require(sliceCount >= 1)
    }

    override fun open(context: Context, saveVideoFileToDir: File, length: Long): Boolean {
        // Zero length is rejected with IllegalArgumentException; no other length is checked here.
        if (length == 0L) throw IllegalArgumentException()
        this.dictionaryFile = saveVideoFileToDir
        this.totalLength = length
        // Integer division: 1005 bytes over 10 slices gives 100 per slice, and the 5 left over go
        // to the last slice.
        this.sliceLength = totalLength / sliceCount

        // Returns whether the directory exists, but the fields are set either way.
        return saveVideoFileToDir.exists()
    }

    override fun read(position: Long, buffer: ByteArray, length: Int): Int {
        var readBytes = 0

        var dataLength = length
        var bufferPosition = 0
        // Every position past the start of the last slice maps to that slice, because it is longer
        // than the others. With a slice length of 100, position 950 gives index 9, and 250 gives
        // index 2 by integer division.
        var sliceIndex: Int = if (position > sliceLength * (sliceCount - 1)) {
            // -1 为了防止索引处理多一个分区
            sliceCount - 1
        } else {
            (position / sliceLength * 1.0).toInt()
        }
        var readPosition = position
        var readPositionOffset: Long
        var currentSliceLength: Long
        while (dataLength > 0) {
            val sliceFile = getSliceFile(sliceIndex)
            // Offset inside the current slice. On later iterations readPosition sits at the start
            // of the new slice, so the offset is 0.
            readPositionOffset = readPosition - sliceIndex * sliceLength
            currentSliceLength = sliceLength
            // 文件的最后一分片负责填充剩余数据；
            if (sliceIndex >= sliceCount - 1) {
                // In the running example the last slice is 100 + 1005 % 10 = 105 bytes.
                currentSliceLength += totalLength % sliceCount
            }
            // Position 250 gives offset 50, which leaves 50 bytes in slice 2.
            val remainingSpaceInCurrentSlice = currentSliceLength.toInt() - readPositionOffset.toInt() // 当前分片可以填充的余量
            // Snapshots of the loop variables, captured by the locked lambda.
            val bufferPositionFinal = bufferPosition
            val sliceLengthFinal = currentSliceLength
            // Shared lock: reads of the same slice may run together, but they wait for any writer
            // on that slice.
            LockUtils.readLocked(getSectionLock(sliceFile)) {
                // When the request crosses the slice end, only the bytes up to the boundary are
                // read before moving on. Reading 80 bytes at 250 takes 50 from slice 2, then 30
                // from slice 3 at offset 0.
                if (dataLength > remainingSpaceInCurrentSlice) {
                    val readAmount = policy.read(sliceFile, sliceLengthFinal, readPositionOffset, bufferPositionFinal, buffer, remainingSpaceInCurrentSlice)
                    readBytes += readAmount
                    dataLength -= remainingSpaceInCurrentSlice
                    bufferPosition += remainingSpaceInCurrentSlice
                    readPosition += remainingSpaceInCurrentSlice
                    sliceIndex++
                } else {
                    // The rest of the request fits in this slice, so this is the final iteration.
                    val bytesRead = policy.read(sliceFile,  sliceLengthFinal, readPositionOffset, bufferPositionFinal, buffer, dataLength)
                    readBytes += bytesRead
                    dataLength = 0
                    bufferPosition = 0
                }
            }
        }
        // Sum of the counts the policy reported for each slice.
        return readBytes
    }

    override fun write(position: Long, buffer: ByteArray, length: Int) {
        var dataLength = length
        var bufferPosition = 0
        // Same position-to-slice mapping as in read.
        var sliceIndex = if (position > sliceLength * (sliceCount - 1)) {
            sliceCount - 1
        } else {
            (position / sliceLength).toInt()
        }
        var writePosition = position
        var writePositionOffset: Long
        var currentSliceLength: Long
        while (dataLength > 0) {
            val sliceFile = getSliceFile(sliceIndex)
            writePositionOffset = writePosition - sliceIndex * sliceLength
            currentSliceLength = sliceLength
            // 文件的最后一分片负责填充剩余数据；
            if (sliceIndex >= sliceCount - 1) {
                currentSliceLength += totalLength % sliceCount
            }
            val remainingSpaceInCurrentSlice = currentSliceLength.toInt() - writePositionOffset.toInt() // 当前分片可以填充的余量
            val bufferPositionFinal = bufferPosition
            val sliceLengthFinal = currentSliceLength
            // Exclusive lock on this slice only, so writes to different slices can proceed in
            // parallel.
            LockUtils.writeLocked(getSectionLock(sliceFile)) {
                // Splits at slice boundaries exactly as read does.
                if (dataLength > remainingSpaceInCurrentSlice) {
                    policy.write(sliceFile, sliceLengthFinal, writePositionOffset, bufferPositionFinal, buffer, remainingSpaceInCurrentSlice)

                    dataLength -= remainingSpaceInCurrentSlice
                    bufferPosition += remainingSpaceInCurrentSlice
                    writePosition += remainingSpaceInCurrentSlice
                    sliceIndex++
                } else {
                    policy.write(sliceFile, sliceLengthFinal, writePositionOffset, bufferPositionFinal, buffer, dataLength)

                    dataLength = 0
                    bufferPosition = 0
                }
            }
        }
    }

    override fun close() {
        // Any failure while closing is swallowed, so close never throws.
        try {
            // Skipped when no slice was ever opened.
            if (sliceFiles.size() > 0) {
                synchronized(this) {
                    if (VideoCacheLog.isLoggable()) {
                        VideoCacheLog.logDebug("cacheFlow close FixedPieceFileStorage")
                    }
                    val size = sliceFiles.size()
                    for (i in 0 until size) {
                        val randomAccessFile = sliceFiles.valueAt(i)
                        if (randomAccessFile != null) {
                            // Each file is passed to the policy's closeFile before it is closed
                            // itself.
                            policy.closeFile(randomAccessFile)
                            randomAccessFile.close()
                        }
                    }
                    // With both maps cleared, a later read or write reopens slice files through
                    // getSliceFile.
                    sliceFiles.clear()
                    sectionLocks.clear()
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * @see .write
     * @see .read
     */
    private fun getSliceFile(index: Int): RandomAccessFile {
        // Locking on this stops two threads from opening the same slice file twice.
        synchronized(this@FixedPieceFileStorage) {
            if (sliceFiles[index] == null) {
                // Each slice file is named video-<index>.piece inside the directory given to open.
                val sliceFile = File(dictionaryFile, "video-$index.piece")
                VideoCacheLog.logDebugTagged("FixedSliceFileStorage", "createCacheSlice:" + sliceFile.absolutePath)
                sliceFiles.put(index, RandomAccessFile(sliceFile, "rw"))
            }
            return sliceFiles[index]!!
        }
    }

    /**
     * @see .write
     * @see .read
     */
    private fun getSectionLock(randomAccessFile: RandomAccessFile): ReadWriteLock {
        // Double-checked creation: the fast path skips locking once a lock exists. Synchronizing
        // on the file object stops two threads from installing different locks for one slice.
        if (sectionLocks[randomAccessFile] == null) {
            synchronized(randomAccessFile) {
                if (sectionLocks[randomAccessFile] == null) {
                    // Fair lock, so waiting threads acquire it roughly in arrival order.
                    sectionLocks[randomAccessFile] = ReentrantReadWriteLock(true)
                }
            }
        }
        return sectionLocks[randomAccessFile]!!
    }
}
