/*
 * Holds the video metadata that VideoEditorWrapper.getVideoInfo fills in, serialized by Gson under
 * names matching the properties. The path, size and thumbnail path come from the constructor; the
 * other fields start null and are set afterwards.
 */
package app.webview.model.video

import app.webview.media.FileHelper
import com.google.gson.annotations.SerializedName

class VideoInfo(path: String, size: Long, thumbTempFilePath: String?) {
    @SerializedName("width")
    var width: Int? = null

    @SerializedName("height")
    var height: Int? = null

    @SerializedName("duration")
    var duration: Double? = null

    /**
     * 视频方向
     */

    @SerializedName("orientation")
    var orientation: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("bitrate")
    var bitrate: Long? = null

    @SerializedName("fps")
    var fps: Float? = null

    /**
     * 保存视频的临时文件路径
     */
    @SerializedName("tempFilePath")
    val tempFilePath: String = path

    /**
     * 文件的大小
     */
    @SerializedName("size")
    val size: Long = size

    /**
     * 视频首帧图（缩略图）的临时文件路径
     */
    @SerializedName("thumbTempFilePath")
    var thumbTempFilePath: String? = thumbTempFilePath


    /**
     * Depends only on the path, through FileHelper.md5Base36.
     */
    @SerializedName("id")
    val id: String = FileHelper.md5Base36(path)
}
