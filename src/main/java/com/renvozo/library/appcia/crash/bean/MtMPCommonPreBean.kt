/*
 * Parcelable base class for the common pre-crash data: extra params, process, version, build id,
 * scene tag and thread name. The subclass in MtMPJavaOOMPreInfoBean calls super first in both
 * writeToParcel and the Parcel constructor, so these base fields come first in the parcel.
 */
package com.renvozo.library.appcia.crash.bean

import android.os.Parcel
import android.os.Parcelable
import app.crash.collector.CrashCollector
import app.crash.impl.PayResultTracker

/**
 * @why: 对外透出的Java崩溃的前置信息的通用参数Bean
 *
 */
open class MtMPCommonPreBean() : Parcelable {

    var params: Map<String, String> = HashMap()

    var processName: String? = null

    var versionName: String? = null

    var buildId: String? = null

    var sceneTag: String = ""

    var threadName: String? = null

    fun loadParams() {
        // This replaces the map rather than merging into it, and it throws ClassCastException if
        // the collector's stateHandler is not a PayResultTracker.
        params = (CrashCollector.stateHandler as PayResultTracker).getParams()
    }

    override fun describeContents(): Int {
        return 0
    }

    //create()方法由框架调用，方法内调用的是有参构造方法，需要与在writeToParcel中定义的顺序一致
    constructor(parcel: Parcel) : this() {
        // readMap fills the default HashMap in place, and every read here must follow the write
        // order in writeToParcel.
        parcel.readMap(params, this.javaClass.classLoader)
        processName = parcel.readString()
        versionName = parcel.readString()
        buildId = parcel.readString()
        // A null string read back becomes empty, which keeps the non-null sceneTag field valid.
        sceneTag = parcel.readString() ?: ""
        threadName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeMap(params)
        parcel.writeString(processName)
        parcel.writeString(versionName)
        parcel.writeString(buildId)
        parcel.writeString(sceneTag)
        parcel.writeString(threadName)
    }

    class ParcelCreator : Parcelable.Creator<MtMPCommonPreBean> {
        override fun createFromParcel(parcel: Parcel): MtMPCommonPreBean {
            return MtMPCommonPreBean(parcel)
        }

        override fun newArray(size: Int): Array<MtMPCommonPreBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
