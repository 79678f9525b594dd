/*
 * Gson-mapped banner record whose JSON keys are bound to properties through SerializedName, so
 * property names can differ from the wire names. The video address is private and is read through
 * getVideoUri. type and coverUri have no defaults, so Kotlin callers must pass them. isVipType is
 * true only when type equals 2.
 */
package app.subscription.listener

import com.google.gson.annotations.SerializedName

data class VipSubBanner(
    @SerializedName("id") val bannerId: Long = 0,
    @SerializedName("type") val type: Int,//1:广告  2:vip购买
    @SerializedName("cover_pic") val coverUri: String,//封面
    @SerializedName("video") private val videoUri: String? = null,//播放地址
    @SerializedName("scheme") val scheme: String? = null,
    @SerializedName("pageCover") val pageCover: String? = null,
    @SerializedName("tab_button_text") val tab_button_text: String? = null, //按钮名称
    @SerializedName("banner_title") val banner_title: String = "", //banner吸底文案
    @SerializedName("front_picture_url") val front_picture_url: String? = null
) {
    fun getVideoUri(): String? {
        return videoUri
    }

    fun isVipType(): Boolean {
        return 2 == type
    }
}
