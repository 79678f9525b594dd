/*
 * Holds the compression settings a web page sends, read by Gson under the SerializedName keys.
 * Defaults such as 30 fps and resolution 1 stay when a key is absent.
 */
package com.renvozo.webview.protocol.video

import com.google.gson.annotations.SerializedName
import com.renvozo.webview.utils.UnProguard

class CompressVideoParams : UnProguard {
    @SerializedName("src")
    var src = ""

    /**
     * 码率(每秒传输的比特)
     */
    @SerializedName("bitrate")
    var bitrate = 0L

    /**
     * 帧率
     */
    @SerializedName("fps")
    var fps = 30f

    /**
     * 分辨率
     */
    @SerializedName("resolution")
    var resolution = 1f

    /**
     * 清晰度
     */
    @SerializedName("quality")
    var quality: String? = null

    /**
     * These are the named quality levels, while the quality field itself accepts any nullable
     * string.
     */
    companion object {
        const val LOW = "low"
        const val MEDIUM = "medium"
        const val HIGH = "high"
    }
}
