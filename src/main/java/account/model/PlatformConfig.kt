/*
 * Holds the list Gson reads from the JSON key "android"; null when the key is absent.
 */
package account.model

import com.google.gson.annotations.SerializedName

/**
 * 平台配置
 */
class PlatformConfig {

    /** android 字段对应的列表 */
    @SerializedName("android")
    private var androidItems: List<String>? = null

    fun getAndroidItems(): List<String>? {
        return androidItems
    }
}
