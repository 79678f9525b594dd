/*
 * Parcelable record of one native leak: its size, thread, backtrace, optional tag, instance count
 * and time. The Parcel constructor reads the fields in the same order writeToParcel writes them,
 * so a new field must be added at the same position in both.
 */
package com.renvozo.library.appcia.crash.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * @why: native泄漏信息，对外暴露为public
 *
 */
@Keep
class MtNativeLeakBean() : Parcelable {

    var leakSize: Int = 0

    var leakThread: String = ""

    var backtrace: String = ""

    var tag: String? = null

    var instanceCount: Int = 0

    var time: Long = 0

    override fun describeContents(): Int {
        return 0
    }

    //create()方法由框架调用，方法内调用的是有参构造方法，需要与在writeToParcel中定义的顺序一致
    constructor(parcel: Parcel) : this() {
        leakSize = parcel.readInt()
        // A null string reads back as empty for the non-null fields, while tag stays nullable.
        leakThread = parcel.readString() ?: ""
        backtrace = parcel.readString() ?: ""
        tag = parcel.readString()
        instanceCount = parcel.readInt()
        time = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(leakSize)
        parcel.writeString(leakThread)
        parcel.writeString(backtrace)
        parcel.writeString(tag)
        parcel.writeInt(instanceCount)
        parcel.writeLong(time)
    }

    class ParcelCreator : Parcelable.Creator<MtNativeLeakBean> {
        override fun createFromParcel(parcel: Parcel): MtNativeLeakBean {
            return MtNativeLeakBean(parcel)
        }

        override fun newArray(size: Int): Array<MtNativeLeakBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
