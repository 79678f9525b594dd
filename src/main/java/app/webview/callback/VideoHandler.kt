/*
 * Defines the video operations the web bridge can call, each with a default body. Trimming and
 * compressing throw a ProtocolException with code 403 unless overridden. Metadata, thumbnail and
 * duration lookups work as given through MediaMetadataRetriever and Glide. getVideoInfo and
 * getVideoDuration each create and free their own retriever, so no state is shared between calls.
 */
package app.webview.callback

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import app.webview.model.video.VideoInfo
import app.webview.media.WebViewUtils
import com.bumptech.glide.Glide
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.protocol.exception.ProtocolException
import com.renvozo.webview.protocol.video.CompressVideoParams
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutionException

interface VideoHandler {
    /**
     * 裁剪视频
     *
     * @return true 调用裁剪
     */
    suspend fun trimVideo(
        context: Context,
        videoPath: String,
        start: Double,
        end: Double,
        tempTrimFilePath: String
    ): Boolean {
        throw ProtocolException(403, "not support")
    }

    /**
     * 压缩 video 源视频，并将压缩后的结果输出到 tempCompressFilePath
     *
     * 压缩视频，当需要获取压缩后视频的时长与大小时，请重新调用 `getVideoInfo`来获取。
     */
    @Throws(Exception::class)
    suspend fun compressVideo(
        context: Context,
        params: CompressVideoParams,
        tempCompressFilePath: String
    ): Boolean {
        throw ProtocolException(403, "not support")
    }

    /**
     * 获取视频信息对象
     *
     * @return 返回指定视频的信息对象 VideoInfo
     */
    @Throws(IOException::class)
    fun getVideoInfo(commonWebView: CommonWebView, src: String): VideoInfo? {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            val videoInfo = VideoInfo(src, File(src).length(), WebViewUtils.saveImageToCache(commonWebView, src))

            mediaMetadataRetriever.setDataSource(src)
            // Metadata strings are parsed through Double before Int, so a value like 1920.0 still
            // parses, and a missing key gives 0.
            videoInfo.width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toDouble()?.toInt() ?: 0
            videoInfo.height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toDouble()?.toInt() ?: 0
            // Duration is in milliseconds and defaults to 1 when absent, so for example 12500 ms
            // becomes 12.5 seconds.
            val duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toDouble()?.toInt() ?: 1
            videoInfo.duration = duration / 1000.0

            // Rotation is compared as a string, so the -1 default and any value other than 90, 180
            // or 270 map to up.
            val videoRotation: Any =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) ?: -1
            WebViewUtils.logDebug("getVideoInfo", "orientation $videoRotation")
            when (videoRotation) {
                "90" -> videoInfo.orientation = "right"
                "180" -> videoInfo.orientation = "down"
                "270" -> videoInfo.orientation = "left"
                else -> videoInfo.orientation = "up"
            }

            videoInfo.type = File(src).extension

            videoInfo.bitrate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toDouble()?.toLong() ?: 0

            // The capture frame rate is read only on API 23 and above, and below that fps is fixed
            // at 30.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val capture = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)
                if (!capture.isNullOrEmpty()) {
                    videoInfo.fps = capture.toFloat()
                }
                if (videoInfo.fps == 0F || videoInfo.fps == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val frameCount = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)
                        videoInfo.fps = if (frameCount.isNullOrEmpty()) {
                            30F
                        } else {
                            // This is frames times 1000 over the duration in milliseconds, so 300
                            // frames in 10000 ms gives 30.
                            frameCount.toInt().times(1000f) / duration
                        }
                    } else {
                        videoInfo.fps = 30F
                    }
                }
            } else {
                videoInfo.fps = 30F
            }
            return videoInfo
        } finally {
            mediaMetadataRetriever.release()
        }
    }

    /**
     * 从视频文件中生成一张封面图
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun getThumbnail(commonWebView: CommonWebView, path: String): Bitmap? {
        // submit().get() blocks the calling thread until Glide decodes the bitmap, and
        // interruption or a failed load surfaces as the declared exceptions.
        return Glide.with(commonWebView)
            .asBitmap()
            .load(path)
            .submit()
            .get()
    }

    /**
     * 获取视频时长
     *
     * @param src 视频路径
     * @return 支持 content://方式、文件路径，返回秒值
     */
    fun getVideoDuration(context: Context, src: String): Float {
        var result = 0f
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            if (src.startsWith("content://") || src.startsWith("file://")) {
                val parcelFileDescriptor = context.contentResolver.openFileDescriptor(Uri.parse(src), "r")
                parcelFileDescriptor.use { mediaMetadataRetriever.setDataSource(it?.fileDescriptor) }
            } else {
                mediaMetadataRetriever.setDataSource(src)
            }

            // Here the duration is parsed straight to Int: a missing key gives 0 seconds, and a
            // parse failure is caught below, which also leaves 0.
            val duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt() ?: 0
            result = duration / 1000F
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mediaMetadataRetriever.close()
        }
        return result
    }

    /**
     * Loads a picture that the image loader could not; none by default
     */
    fun loadBitmap(webView: com.renvozo.webview.core.CommonWebView, url: String): android.graphics.Bitmap? = null
}
