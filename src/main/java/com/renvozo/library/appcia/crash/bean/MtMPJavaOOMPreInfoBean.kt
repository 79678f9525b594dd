/*
 * OOM variant of the common pre-crash bean that adds a heap dump path, a memory snapshot and a
 * leak count. collectMemoryRecord samples memory through MtMemoryUtil and stores the finished
 * record. In the parcel the base fields come first, then these three fields, with the memory
 * record carried as a JSON string.
 */
package com.renvozo.library.appcia.crash.bean

import android.os.Debug
import android.os.Parcel
import android.os.Parcelable
import app.file.GsonHelper
import com.renvozo.library.appcia.base.utils.MtMemoryUtil
import com.renvozo.library.appcia.memory.bean.MtMemoryBean.MemoryRecord as MtMemoryRecord

/**
 * @why: 对外透出的Java崩溃的前置信息(MemoryPrevious),OOM相关
 *
 */
class MtMPJavaOOMPreInfoBean : MtMPCommonPreBean {

    var dumpPath: String = ""  //dump路径

    var memoryRecord: MtMemoryRecord? = null

    var leakCount: Int = 0

    constructor() : super()

    fun collectMemoryRecord() {
        val memoryRecord = MtMemoryRecord()
        val memoryUtil = MtMemoryUtil
        // All the PSS, graphics and code-size figures come from this one MemoryInfo sample, while
        // heap, VM size and heap rate are read separately.
        val memoryInfo: Debug.MemoryInfo = memoryUtil.getMemoryInfo()
        memoryRecord.java_heap = memoryUtil.getJavaHeap()
        memoryRecord.dalvik_pss = memoryUtil.getDalvikPss(memoryInfo)
        memoryRecord.graphics = memoryUtil.getGraphics(memoryInfo)
        memoryRecord.code_size = memoryUtil.getCodeSize(memoryInfo)
        memoryRecord.native_pss = memoryUtil.getNativePss(memoryInfo)
        memoryRecord.total_pss = memoryUtil.getTotalPss(memoryInfo)
        memoryRecord.vm_size = memoryUtil.getVmSize()
        memoryRecord.java_heap_rate = memoryUtil.getJavaHeapRate()
        // The field is assigned only after every value is filled in, so it is replaced by a
        // complete record.
        this.memoryRecord = memoryRecord
    }

    override fun describeContents(): Int {
        return 0
    }

    //create()方法由框架调用，方法内调用的是有参构造方法，需要与在writeToParcel中定义的顺序一致
    constructor(parcel: Parcel) : super(parcel) {
        // By this point super(parcel) has already read the base fields, so these reads start right
        // after them.
        dumpPath = parcel.readString() ?: ""
        val jsonStr = parcel.readString()
        // The record comes back from JSON through GsonHelper rather than as a nested Parcelable.
        memoryRecord = GsonHelper.fromJson2(jsonStr, MtMemoryRecord::class.java)
        leakCount = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This call must come first, because the Parcel constructor reads the base fields before
        // dumpPath.
        super.writeToParcel(parcel, flags)
        parcel.writeString(dumpPath)
        parcel.writeString(GsonHelper.toJson3(memoryRecord))
        parcel.writeInt(leakCount)
    }

    class ParcelCreator : Parcelable.Creator<MtMPJavaOOMPreInfoBean> {
        override fun createFromParcel(parcel: Parcel): MtMPJavaOOMPreInfoBean {
            return MtMPJavaOOMPreInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<MtMPJavaOOMPreInfoBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
