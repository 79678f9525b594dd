/*
 * Keeps a size-capped file of native leak records in the app's files directory, each stored as a
 * Parcel encoding that starts with a 4-byte length. init must run first because every path reads
 * mContext; it also empties the file on a worker thread. saveNativeLeaks appends encoded beans,
 * and getNativeLeak reads the whole file back, splits it on the length prefixes and rebuilds each
 * bean. The append loop and the clear hold the object's monitor, so they never interleave.
 */
package com.renvozo.library.appcia.crash.memory

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.WorkerThread
import app.log.Logger2
import app.thread.TaskExecutor
import app.file.FileUtils
import com.renvozo.library.appcia.crash.bean.MtNativeLeakBean
import java.io.File

@SuppressLint("StaticFieldLeak")
object MtMemoryLeakStorage {

    private lateinit var mContext: Context

    /**
     * Upper bound for the file, 300 * 1024 = 307200 bytes, passed to every FileUtils call that
     * touches it.
     */
    private const val RECORD_MAX_LENGTH = 300 * 1024

    fun init(context: Context) {
        mContext = context
        TaskExecutor.execute {
            clearRecordFile()
        }
    }

    fun saveNativeLeaks(list: List<MtNativeLeakBean>) {
        synchronized(this) {
            for (record in list) {
                val bytes = record.toBytes()
                val usedLength = mContext.filesDir.run {
                    FileUtils.getDataLength(File(this, "nativeLeak"), RECORD_MAX_LENGTH)
                }
                // The size is rechecked before each record; once one record does not fit, it and
                // all later records in the list are dropped.
                if (usedLength + Int.SIZE_BYTES + bytes.size > RECORD_MAX_LENGTH) {
                    Logger2.debug("MtCrashCollector", "native leak record is full, so save fail")
                    break
                }
                mContext.filesDir.run {
                    FileUtils.appendBytes(File(this, "nativeLeak"), bytes, RECORD_MAX_LENGTH)
                }
            }
        }
    }

    // =========================================== load ===========================================

    fun getNativeLeak(): List<MtNativeLeakBean>? {
        val nativeLeakBytes = readRecordBytes()
        if (nativeLeakBytes == null || nativeLeakBytes.isEmpty()) return null
        val list: MutableList<MtNativeLeakBean> = ArrayList()
        val datas = splitRecords(nativeLeakBytes)
        for (i in (1 until datas.size)) {//开始预留空间需要排除
            val memoryRecord = datas[i].parseParcel { MtNativeLeakBean(it) }
            list.add(memoryRecord)
        }
        return list
    }

    private fun readRecordBytes(): ByteArray? {
        return mContext.filesDir.run {
            FileUtils.readBytes(File(this, "nativeLeak"), RECORD_MAX_LENGTH)
        }
    }

    private fun splitRecords(bytes: ByteArray): List<ByteArray> {
        val list: MutableList<ByteArray> = ArrayList()
        var index = 0
        // Each pass reads a length and copies that many bytes after the prefix, so the data must
        // be an unbroken run of such entries; a length that runs past the end makes copyInto
        // throw.
        while (index < bytes.size) {
            //前4个字节存储的是记录的长度
            val length = readIntAt(index, bytes)
            val record = ByteArray(length)
            index += Int.SIZE_BYTES
            bytes.copyInto(record, 0, index, index + length)
            list.add(record)
            index += length
        }
        return list
    }

    private fun readIntAt(index: Int, bytes: ByteArray): Int {
        return Parcel.obtain().run {
            // Only the 4 prefix bytes are unmarshalled, mirroring the writeInt in toBytes so the
            // int reads back in the same encoding.
            unmarshall(bytes, index, Int.SIZE_BYTES)
            setDataPosition(0)
            readInt().also { recycle() }
        }
    }

    private fun <T> ByteArray.parseParcel(reader: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        parcel.unmarshall(this, 0, this.size)
        parcel.setDataPosition(0)
        return reader(parcel).also {
            parcel.recycle()
        }
    }

    private fun Parcelable.toBytes(): ByteArray {
        val parcel = Parcel.obtain()
        // A placeholder int reserves the prefix slot. Example: if writeToParcel adds 40 bytes,
        // dataSize is 44, the prefix becomes 40, and splitRecords later reads 40 and copies the
        // next 40 bytes.
        parcel.writeInt(0)
        writeToParcel(parcel, 0)
        //重新存储真实大小信息
        val realSize = parcel.dataSize() - Int.SIZE_BYTES
        parcel.setDataPosition(0)
        parcel.writeInt(realSize)
        return parcel.marshall().also {
            parcel.recycle()
        }
    }

    @WorkerThread
    private fun clearRecordFile() {
        synchronized(this) {
            mContext.filesDir.run {
                FileUtils.clearFile(File(this, "nativeLeak"), RECORD_MAX_LENGTH)
            }
        }
    }
}
