/*
 * Keeps the list of downloaded byte ranges for one cached file and stores it as JSON in a 20 KiB
 * memory-mapped file named current.slice. init maps that file, and loadSlices parses it, checks it
 * against the FileStorage, merges overlapping pieces, recomputes their limits and reports usage
 * statistics. While the pool is running, insertSlice and updateSliceEnd change the list under the
 * object lock and notify piece listeners. flush writes the list back to the mapped buffer. close
 * flushes, drops the mapping, shuts down every piece and clears the list, so a later init loads
 * the file again.
 */
package com.renvozo.lib.videocache3.cache

import video.cache.flow.PieceListeners
import video.cache.core.VideoCacheLog
import app.cache.task.FileRequest
import app.cache.bean.CacheStatistic
import lib.media.video.core.cache.FileStorage
import com.renvozo.lib.videocache3.statistic.StatisticManager
import org.json.JSONArray
import java.io.File
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import java.util.LinkedList
import kotlin.math.min

/**
 * 文件的片段信息
 */
class FileSliceCachePool {
    private lateinit var sliceFile: File
    private var mappedBuffer: MappedByteBuffer? = null
    private var randomAccessFile: RandomAccessFile? = null
    var sourceUrlFileName: String? = null
    private var contentLength: Long = 0

    /**
     * After loadSlices the list is sorted by start with no overlaps, and each piece's limit is the
     * next piece's start, or contentLength for the last piece.
     */
    val slicePieceList: LinkedList<FileSlicePiece> = LinkedList()

    /**
     * Set by the first loadSlices and reset by close. While it is set, loadSlices returns the
     * current list unchanged; while it is unset, flush does nothing.
     */
    @Volatile
    private var running: Boolean = false

    fun init(
        sourceUrlFileName: String,
        dir: String,
        contentLength: Long,
        fileStorage: FileStorage
    ) {
        sliceFile = File(dir, "current.slice")
        this.sourceUrlFileName = sourceUrlFileName
        this.contentLength = contentLength
        // A new empty file maps to all zero bytes, which loadSlices reads as having no slices.
        if (!sliceFile.exists()) {
            sliceFile.createNewFile()
            mappedBuffer = null
        }
        loadSlices(dir, contentLength, fileStorage)
    }

    @Synchronized
    private fun loadSlices(
        sliceFileName: String,
        contentLength: Long,
        fileStorage: FileStorage
    ): LinkedList<FileSlicePiece> {
        if (running) {
            return slicePieceList
        }
        running = true
        mapSliceFile()
        slicePieceList.clear()
        // Without a buffer, the empty list is returned with no default piece and no usage report.
        val buffer = mappedBuffer ?: return slicePieceList
        buffer.rewind()
        val remaining = buffer.remaining()
        if (remaining > 0) {
            val array = ByteArray(remaining)
            buffer.get(array)
            // 计算byte数组非0的长度
            var len = 0
            // flush pads the JSON with zero bytes up to 20 KiB, so the text ends at the first zero
            // byte. For example, 30 JSON bytes followed by zeros give len 30.
            for (i in 0 until remaining) {
                if (array[i].toInt() and 0xff > 0) {
                    len++
                } else {
                    break
                }
            }
            if (len > 0) {
                val temp = ByteArray(len)
                System.arraycopy(array, 0, temp, 0, temp.size)
                val sliceText = String(temp, Charset.defaultCharset())
                VideoCacheLog.logWarn("slice text:$sliceText")
                try {
                    val jsonArray = JSONArray(sliceText)
                    val arraySize = jsonArray.length()
                    repeat(arraySize) { index ->
                        jsonArray.getJSONObject(index).toString().let {
                            // Only start and end are read back because limit and fileRequest are
                            // transient. Loaded pieces therefore have no request, and mergePieces
                            // reassigns their limit.
                            val fileSlicePiece = GsonFactory.gson.fromJson(it, FileSlicePiece::class.java)
                            slicePieceList.add(fileSlicePiece)
                        }
                    }
                    // mergePieces needs the pieces in start order.
                    if (slicePieceList.size > 1) {
                        slicePieceList.sortBy { it.start }
                    }
                } catch (throwable: Throwable) {
                    VideoCacheLog.logException(throwable)
                }
            }
        }
        VideoCacheLog.logDebug("fileSlicePool loadSlice ${slicePieceList.size}")

        // The value passed here is the dir from init. If the storage rejects the recorded pieces,
        // the records are dropped and the file is treated as uncached.
        if (!slicePieceList.isNullOrEmpty() && !fileStorage.checkSliceFile(slicePieceList, File(sliceFileName), contentLength)) {
            VideoCacheLog.logDebug("fileSlicePool slicePiece is not exist")
            recordError("RafLost")
            // 从磁盘缓存中没有，但是记录在 slices 文件里，以磁盘缓存的数据为主，slices 清空重新构建
            slicePieceList.clear()
        }
        if (slicePieceList.isNullOrEmpty()) {
            // One piece covers the whole file: start and end are 0 and limit is contentLength, so
            // nothing counts as downloaded yet.
            val slicePiece = FileSlicePiece(
                start = 0,
                end = 0,
                limit = contentLength,
                fileRequest = null
            )
            slicePieceList.add(slicePiece)
            // 当全部没有缓存时，记录到 NoCache 中
            reportUsage(0, slicePieceList)
            return slicePieceList
        }

        // 合并重叠的slice并设置各自的limit
        mergePieces(contentLength)

        // For example, merged pieces [0,600] and [500,1000] with length 1000 leave one piece
        // [0,1000] and report 2.
        if (slicePieceList.size == 1 && slicePieceList[0]?.end == contentLength) {
            // 若只剩下一个slice且长度为全长，则记录为WholeCache
            reportUsage(2, slicePieceList)
        } else {
            // 否则记录为PartCache
            reportUsage(1, slicePieceList)
        }
        saveSlices()
        return slicePieceList
    }

    private fun recordError(error: String) {
        sourceUrlFileName?.let {
            StatisticManager.getStatistic(it)?.onFileException(error)
        }
    }

    private fun reportUsage(cacheType: Int, slicePieceList: LinkedList<FileSlicePiece>) {
        // Sums the downloaded bytes. For example, [0,200] and [300,400] give 300.
        val cachedBytes = slicePieceList.sumOf { it.end - it.start }
        VideoCacheLog.logDebug("statisticUseCache $sourceUrlFileName $cacheType $cachedBytes")
        sourceUrlFileName?.let {
            val statistic: CacheStatistic? = StatisticManager.getStatistic(it)
            statistic?.let { s ->
                s.recordUsage(contentLength.toInt(), cacheType)
            }
            statistic?.let { s ->
                s.recordCachedBytes(cachedBytes)
            }
        }
    }


    /**
     * Needs a non-empty, start-sorted list. A piece starting at or before the previous end is
     * absorbed and the larger end kept. Every other piece is limited by the next start. E.g.
     * [0,100],[50,200],[300,400] with length 1000 gives [0,200] limit 300 and [300,400] limit
     * 1000.
     */
    private fun mergePieces(contentLength: Long) {
        var slice = slicePieceList[0]
        var index = 1
        while (index < slicePieceList.size) {
            val tempSlice = slicePieceList[index]
            if (tempSlice.start <= slice.end) {
                slicePieceList.removeAt(index)
                // maxOf stops a piece that lies inside the previous one from shrinking it. For
                // example, [0,300] followed by [50,200] stays [0,300].
                slice.end = maxOf(slice.end, tempSlice.end)
            } else {
                slice.limit = tempSlice.start
                index++
                slice = tempSlice
            }
        }
        slice.limit = contentLength
    }

    private fun mapSliceFile() {
        val sliceFilePath = sliceFile.path
        // Maps only once per open, and close resets the buffer so the next init maps again.
        // Mapping the first 20 KiB read-write grows a shorter file to that size.
        if (mappedBuffer == null) {
            if (sliceFilePath.isNotEmpty()) {
                val file = File(sliceFilePath)
                val raf1View = RandomAccessFile(file, "rw")
                mappedBuffer = raf1View.channel.map(FileChannel.MapMode.READ_WRITE, 0, 20 * 1024).apply {
                    if (!isLoaded) {
                        load()
                    }
                }
                randomAccessFile = raf1View
            }
        }
    }

    /**
     * 插入一个slice后保存一次
     */
    @Synchronized
    fun insertSlice(insertAfter: FileSlicePiece, slicePiece: FileSlicePiece) {
        // FileSlicePiece does not override equals, so the search is by identity. If insertAfter is
        // absent, indexOf gives -1 and the new piece goes first.
        val indexOf = slicePieceList.indexOf(insertAfter)
        VideoCacheLog.logDebug("fileSlicePool insertSlice $indexOf")
        slicePieceList.add(indexOf + 1, slicePiece)
        saveSlices()
    }

    /**
     * 更新 fileRequest 对应切片的有效结束偏移值，
     * 如果当前切片已写到 limit 且与下一个切片相接，则删除此切片并合并到下一个切片
     * @param fileRequest 映射的文件
     * @param start 开始
     * @param newEnd 最大有效值
     * @return 是否找到对应的切片
     */
    @Synchronized
    fun updateSliceEnd(
        fileRequest: FileRequest,
        start: Long,
        newEnd: Long
    ): Boolean {
        if (slicePieceList.isEmpty()) {
            return false
        }
        var iFileSlice: FileSlicePiece? = null
        var index = -1
        // Takes the first piece whose fileRequest equals the given one.
        for (i in 0 until slicePieceList.size) {
            val slice = slicePieceList[i]
            if (slice.fileRequest != fileRequest) {
                continue
            }
            iFileSlice = slice
            index = i
            break
        }
        if (iFileSlice != null) {
            // Clamped so that a piece never grows past its limit.
            iFileSlice.end = min(newEnd, iFileSlice.limit)
            var nextSlice: FileSlicePiece? = null
            if (index + 1 < slicePieceList.size) {
                nextSlice = slicePieceList[index + 1]
            }
            // For example, a piece [0,100] with limit 300 and next piece [300,400] gets newEnd
            // 350. Its end becomes 300, which reaches the limit and touches the next start, so the
            // next piece becomes [0,400].
            if (nextSlice != null && iFileSlice.end >= iFileSlice.limit && nextSlice.start <= iFileSlice.end) {
                // 当前切片已写满且与下一个切片相接，合并到下一个切片
                if (VideoCacheLog.isLoggable()) {
                    VideoCacheLog.logDebug("merge slice ${iFileSlice.start} ${iFileSlice.end} ${nextSlice.start} ${nextSlice.end}")
                }
                iFileSlice.discard()
                slicePieceList.removeAt(index)
                // The next piece is extended back over the removed range, which keeps the list
                // contiguous and free of overlaps.
                nextSlice.start = iFileSlice.start
            }
        }
        // Listeners are notified even when no piece matched.
        saveSlices()
        return iFileSlice != null
    }

    /**
     * Only notifies listeners; the list reaches the disk through flush.
     */
    private fun saveSlices() {
        // 通知监听者
        if (PieceListeners.isEnabled()) {
            PieceListeners.notifyListeners(sliceFile.path, slicePieceList)
        }
    }

    @Synchronized
    fun flush() {
        VideoCacheLog.logDebug("fileSlicePool flush call $running")
        if (!running) {
            return
        }
        // The JSON holds start and end pairs and is copied into a zero-filled 20 KiB array, so
        // older, longer text is overwritten and loadSlices finds the end at the first zero. Text
        // longer than the array makes arraycopy throw. The exception is caught, and the buffer
        // keeps its old contents.
        try {
            mappedBuffer?.apply {
                rewind()
                val sliceText = GsonFactory.gson.toJson(slicePieceList)
                val temp = ByteArray(20 * 1024)
                val array = sliceText.toByteArray(Charset.defaultCharset())
                System.arraycopy(array, 0, temp, 0, array.size)
                clear()
                VideoCacheLog.logDebug("fileSlicePool flush bufferCache $sliceText")
                put(temp)
                // force writes the mapped changes through to the file.
                force()
            }
        } catch (throwable: Throwable) {
            if (VideoCacheLog.isLoggable()) {
                throwable.printStackTrace()
            }
        }
    }

    /**
     * 关闭slice，保存切片并关闭引用
     */
    @Synchronized
    fun close() {
        if (running) {
            if (VideoCacheLog.isLoggable()) {
                VideoCacheLog.logDebug("cacheFlow close slice pool")
            }
            // Flushes before dropping the mapping, while running is still true, because flush
            // returns early otherwise.
            flush()
            randomAccessFile?.close()
            randomAccessFile = null
            mappedBuffer = null
            // Each piece cancels its request and marks itself discarded.
            forEachPiece { s ->
                s.shutdown()
            }
            slicePieceList.clear()
        }
        // Reset even when the pool was not running, so a later init loads again.
        running = false
    }

    @Synchronized
    fun forEachPiece(each: (slice: FileSlicePiece) -> Unit) {
        slicePieceList.iterator().forEach {
            each(it)
        }
    }
}
