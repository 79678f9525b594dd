/*
 * Parses a JSON video description into a source URL plus optional maps for the 264 and 265 keys,
 * using the shared Gson instance.
 */
package com.renvozo.lib.videocache3.bean

import androidx.annotation.Keep
import video.cache.core.VideoCacheLog
import com.google.gson.annotations.SerializedName
import com.renvozo.lib.videocache3.cache.GsonFactory

@Keep
data class VideoDataBean(
    val sourceUrl: String,
    @SerializedName("264")
    val h264: Map<String, String>? = null,
    @SerializedName("265")
    val h265: Map<String, String>? = null,
) {
    companion object {
        @JvmStatic
        fun parse(videoData: String): VideoDataBean? {
            // Any parse exception is logged when logging is enabled and turned into null, so
            // callers must handle a null result.
            return try {
                GsonFactory.gson.fromJson(videoData, VideoDataBean::class.java)
            } catch (e: Exception) {
                if (VideoCacheLog.isLoggable()) {
                    VideoCacheLog.logError("videoDataBean parse err", e)
                }
                null
            }
        }
    }
}
