/*
 * Keeps memory samples in one app-private file as a run of Parcel-marshalled blocks: a 4-byte
 * length, then the body, then a 4-byte Int.MAX_VALUE end marker. append marshals a record and
 * writes it, first calling the caller's callback when the file would pass 512000 bytes. readBean
 * splits the file back into blocks, parses the first as an MtMemoryBean and the rest as its
 * records. readBean, append and clearFile are synchronized on the instance, so they don't
 * interleave.
 */
package com.renvozo.library.appcia.memory.core

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.renvozo.library.appcia.memory.bean.MtMemoryBean

import app.file.FileUtils
import app.log.Logger2

import java.io.File

/**
 * Description:  内存存储，
 *              Explan：[ByteArray[4] + ByteArray(size)]...[ByteArray[4] + ByteArray(size)] ByteArray(size)要求必须以[Int.MAX_VALUE]结尾，用于数据合法性校验
 */
class MtMemoryStorage(private val mContext: Context) {

    val headerSize = 4


    private val fileName = "memory_record"


    // 总量512k
    private val maxSize = 512000

    // 结尾标记，用于校验数据合法性
    private val endMarker = Int.MAX_VALUE

    /**
     * The position is rewound to 0 after unmarshall so that reader starts at the first byte. The
     * parcel is recycled once reader returns.
     */
    private fun <T> parseParcel(
        bytes: ByteArray,
        reader: (Parcel) -> T
    ): T {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        parcel.setDataPosition(0)
        val result = reader.invoke(parcel)
        parcel.recycle()
        return result
    }


    /**
     * 读取内存块长度
     */
    private fun readLength(start: Int, bytes: ByteArray): Int {
        val lengthParcel = Parcel.obtain()
        lengthParcel.unmarshall(bytes, start, headerSize)
        lengthParcel.setDataPosition(0)
        var length = lengthParcel.readInt()
        lengthParcel.recycle()
        // Any length over the cap becomes maxSize + 1 so that splitRecords rejects it. Negative
        // values pass through here and are rejected there as <= 0.
        if (length > maxSize) {
            // 长度数据非法
            length = maxSize + 1
        }
        return length
    }

    /**
     * 从整个内存数据中读取所有的内存信息
     * 1. 第一坨内存信息必定是[MtMemoryBean]
     * 2. 后续的内存信息必定是[MtMemoryBean.MemoryRecord]
     * 3. 内存数据读取过程需要校验结尾标识符
     */
    @Synchronized
    fun readBean(): MtMemoryBean? {
        val bytes = readFile()
        if (bytes != null && bytes.isNotEmpty()) {
            val records: List<ByteArray> = splitRecords(bytes)
            if (records.isEmpty()) {
                // 数据非法
                return null
            }
            val bean = parseParcel(records[0]) {
                MtMemoryBean(it)
            }
            val collection = mutableListOf<MtMemoryBean.MemoryRecord>()
            for (i in 1 until records.size) {
                val record = parseParcel(records[i]) {
                    MtMemoryBean.MemoryRecord(it)
                }
                // One invalid record discards the whole batch, header bean included.
                if (!record.isValid) {
                    //如果校验当前这一条失败了，所有的数据就不要了
                    return null
                }
                collection.add(record)
            }
            bean.memory_info = collection
            return bean
        }
        return null
    }


    private fun readFile(): ByteArray? {
        val file = File(mContext.filesDir, fileName)
        return FileUtils.read(file, maxSize)
    }


    private fun isOutOfBounds(
        src: ByteArray, dst: ByteArray,
        srcStart: Int, dstStart: Int, length: Int
    ): Boolean {
        // length is the exclusive end index in src, so cLength is the byte count. For example,
        // srcStart 44 and length 48 give 4 bytes.
        val cLength = length - srcStart

        // verify the original bounds
        val srcIn = srcStart < 0 || srcStart >= src.size || length <= srcStart || length > src.size
        val dstIn =
            dstStart < 0 || dstStart >= dst.size || cLength + dstStart <= dstStart || cLength + dstStart > dst.size
        // True means the copy would not fit: a start outside the array, an empty or reversed
        // range, an end past src.size, or a count that overruns dst.
        if (srcIn || dstIn) {
            return true
        }
        return false
    }

    /**
     *  数据是否完整，校验结尾标记
     */
    private fun hasEndMarker(bytes: ByteArray): Boolean {
        val lengthParcel = Parcel.obtain()
        lengthParcel.unmarshall(bytes, 0, bytes.size)
        lengthParcel.setDataPosition(0)
        val maker = lengthParcel.readInt()
        lengthParcel.recycle()
        return maker == endMarker
    }

    /**
     * [header(int)] + [body] + [ender(int)]
     */
    private fun marshalRecord(record: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        // A placeholder 0 is written first and overwritten once the body size is known.
        parcel.writeInt(0)
        (record).writeToParcel(parcel, 0)
        // For a 40-byte body, dataSize is 44 and recordLength is 40. After the marker the array is
        // 48 bytes: length at 0–3, body at 4–43, marker at 44–47.
        val recordLength = parcel.dataSize() - headerSize
        //写入结束标签
        parcel.writeInt(endMarker)
        parcel.setDataPosition(0)
        //回写长度
        parcel.writeInt(recordLength)
        val array = parcel.marshall()
        parcel.recycle()
        return array
    }

    /**
     * 清楚存储文件
     */
    @Synchronized
    fun clearFile() {
        val file = File(mContext.filesDir, fileName)
        FileUtils.clear(file, maxSize)
    }

    /**
     * 追加写入
     */
    @Synchronized
    fun append(parcelable: Parcelable, uploadInternal: () -> Unit) {
        val marshalRecord = marshalRecord(parcelable)
        val file = File(mContext.filesDir, fileName)
        // For example, a 511960-byte file and a 48-byte block give 511960 + 4 + 48 = 512012 >
        // 512000. With the processor's callback, the file is uploaded and reset before the block
        // is written.
        if (FileUtils.size(file, maxSize) + headerSize + marshalRecord.size > maxSize) {
            Logger2.d("MtMemory", "memory record is full, so upload")
            // 立即上传
            uploadInternal()
        }
        FileUtils.append(file, marshalRecord, maxSize)
    }

    /**
     * 获取所有的内存记录
     */
    private fun splitRecords(bytes: ByteArray): List<ByteArray> {
        var index = 0
        val records = mutableListOf<ByteArray>()
        while (index >= 0 && index < bytes.size) {
            val blockSize = readLength(index, bytes)
            if (blockSize <= 0 || blockSize > maxSize) {
                // 非法长度
                return emptyList()
            }
            val block = ByteArray(blockSize)
            val markerStart = blockSize + index + headerSize
            val marker = ByteArray(headerSize)
            // A truncated or mismatched tail ends the loop but keeps the blocks already collected.
            // For example, a file cut to 46 bytes fails this check for a block that needs 48.
            if (isOutOfBounds(bytes, marker, markerStart, 0, markerStart + headerSize)) {
                // 数组越界，非法数据，直接退出
                break
            } else {
                System.arraycopy(bytes, markerStart, marker, 0, headerSize)
            }
            if (!hasEndMarker(marker)) {
                // 数据非法，直接退出
                Logger2.e("MtMemory", "invalid memory data, discard")
                break
            }
            if (isOutOfBounds(bytes, block, index + headerSize, 0, index + headerSize + blockSize)) {
                // 数组越界，非法数据，直接退出
                break
            } else {
                System.arraycopy(bytes, index + headerSize, block, 0, blockSize)
            }
            // The next header starts right after the marker, for example at 48 for a 40-byte body
            // at index 0.
            records.add(block)
            // 跳过结尾标记，指向下一条记录的头部
            index = markerStart + headerSize
        }
        return records
    }
}
