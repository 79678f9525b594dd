/*
 * Holds a share request from the page, read from JSON through its SerializedName keys and passed
 * between Android components as a Parcelable. isShareH5 is true only for type "Link", which is the
 * default, and isShareImage only for "Photo". writeToParcel and the Parcel constructor must keep
 * the same field order, with previewEntry as an int and supportedChannels as a Gson JSON string. A
 * new field needs matching positions in both.
 */
package com.renvozo.webview.protocol

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.renvozo.webview.constants.ShareChannel
import com.renvozo.webview.utils.UnProguard

class ShareEntity() : UnProguard, Parcelable {
    @SerializedName("supportedChannels")
    var supportedChannels: List<ShareChannel>? = null

    @SerializedName("type")
    internal var type = "Link"

    val isShareH5: Boolean
        get() = type == "Link"
    val isShareImage: Boolean
        get() = type == "Photo"

    @SerializedName("title")
    var title = ""

    @SerializedName("description")
    var description = ""

    @SerializedName("images")
    var images = ArrayList<String>()

    @SerializedName("link")
    var link = ""

    @SerializedName("forwardData")
    var forwardData = ""

    @SerializedName("extraBizData")
    var extraBizData = ""

    //是否是分享前的预览入口
    @SerializedName("previewEntry")
    var previewEntry = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeStringList(images)
        dest.writeString(link)
        dest.writeString(forwardData)
        dest.writeInt(if (previewEntry) 1 else 0)
        dest.writeString(extraBizData)
        dest.writeString(Gson().toJson(supportedChannels))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Null strings read back as empty strings. A null supportedChannels is written by Gson as
     * "null" and read back as null, and images is filled into a fresh list.
     */
    constructor(`in`: Parcel) : this() {
        type = `in`.readString() ?: ""
        title = `in`.readString() ?: ""
        description = `in`.readString() ?: ""
        images = ArrayList()
        `in`.readStringList(images)
        link = `in`.readString() ?: ""
        forwardData = `in`.readString() ?: ""
        previewEntry = `in`.readInt() == 1
        extraBizData = `in`.readString() ?: ""
        supportedChannels = Gson().fromJson(`in`.readString(), object : TypeToken<List<ShareChannel>>() {}.type)
    }

    companion object CREATOR : Parcelable.Creator<ShareEntity> {
        override fun createFromParcel(source: Parcel): ShareEntity {
            return ShareEntity(source)
        }

        override fun newArray(size: Int): Array<ShareEntity?> {
            return arrayOfNulls(size)
        }
    }
}
