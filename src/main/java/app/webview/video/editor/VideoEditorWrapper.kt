/*
 * Wraps one video editor, obtained once from VideoEditorFactory, to trim, compress and inspect
 * videos. Each operation first opens its source on this shared editor and returns false or null if
 * opening fails, so all methods share one open file. The inspection methods close the editor in
 * finally blocks. trimVideo and compressVideo start the job through cutVideo with a VideoSetParams
 * and do not close it; releaseEditor closes and releases it. The two listener classes only log
 * progress.
 */
package app.webview.video.editor

import android.content.Context
import android.graphics.Bitmap
import app.webview.media.WebViewUtils.logDebug
import app.webview.media.WebViewUtils.saveImageToCache
import app.webview.model.video.VideoInfo
import com.renvozo.media.tools.editor.MTMVVideoEditor
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.protocol.exception.ProtocolException
import com.renvozo.webview.protocol.video.CompressVideoParams
import java.io.File
import media.edit.VideoEditorFactory
import media.edit.VideoSetParams

class VideoEditorWrapper (context: Context) {
    /**
     * Logs only when the whole-number percentage changes: pst 0.123 and 0.128 both give 12, so the
     * second call is not logged.
     */
    class CompressProgressListener : MTMVVideoEditor.VideoEditorListener {
        var lastProgress = 0
        override fun onProgressBegan(mtmvVideoEditor: MTMVVideoEditor) {}

        override fun onProgressChanged(
            mtmvVideoEditor: MTMVVideoEditor,
            pst: Double,
            totalPst: Double
        ) {
            val currentProgress = (100 * pst).toInt()
            if (lastProgress != currentProgress) {
                lastProgress = currentProgress
                logDebug(
                    "MTVideoEditorWrapper",
                    "videoEditorProgressChanged $pst"
                )
            }
        }

        override fun onProgressCanceled(mtmvVideoEditor: MTMVVideoEditor) {
            logDebug(
                "MTVideoEditorWrapper",
                "videoEditorProgressCanceled $mtmvVideoEditor"
            )
        }

        override fun onProgressUpdated(
            mtmvVideoEditor: MTMVVideoEditor,
            pst: Double,
            totalPst: Double
        ) {
            logDebug("MTVideoEditorWrapper", "notifyEditFailed $pst $totalPst")
        }

        override fun onProgressEnded(mtmvVideoEditor: MTMVVideoEditor) {}
    }

    /**
     * Uses the same de-duplicated logging for trimming; trimVideo sets a fresh instance on each
     * call, so lastProgress restarts at 0.
     */
    class CutProgressListener : MTMVVideoEditor.VideoEditorListener {
        var lastProgress = 0
        override fun onProgressBegan(mtmvVideoEditor: MTMVVideoEditor) {}
        override fun onProgressChanged(
            mtmvVideoEditor: MTMVVideoEditor,
            percent: Double,
            total: Double
        ) {
            val currentProgress = (100 * percent).toInt()
            if (lastProgress != currentProgress) {
                lastProgress = currentProgress
                logDebug(
                    "MTVideoEditorWrapper",
                    "videoEditorProgressChanged $percent"
                )
            }
        }

        override fun onProgressCanceled(mtmvVideoEditor: MTMVVideoEditor) {
            logDebug(
                "MTVideoEditorWrapper",
                "videoEditorProgressCanceled $mtmvVideoEditor"
            )
        }

        override fun onProgressUpdated(
            mtmvVideoEditor: MTMVVideoEditor,
            pst: Double,
            totalPst: Double
        ) {
            logDebug("MTVideoEditorWrapper", "notifyEditFailed $pst $totalPst")
        }

        override fun onProgressEnded(mtmvVideoEditor: MTMVVideoEditor) {}
    }

    /**
     * Built from the application context rather than the context passed in.
     */
    val editor = VideoEditorFactory.obtainEditor(context.applicationContext)

    fun abortEdit() {
        editor.abort()
    }

    /**
     * Closes any open video first, then releases the editor.
     */
    fun releaseEditor() {
        editor.close()
        editor.release()
    }

    fun trimVideo(
        originVideo: String,
        startTime: Double,
        endTime: Double,
        videoPath: String
    ): Boolean {
        val isOpen = editor.open(originVideo)
        if (!isOpen) return false

        editor.setListener(CutProgressListener())

        // A negative endTime means the end of the video: with a 10-second video, endTime -1
        // becomes 10.
        val effectiveEndTime = if (endTime < 0) editor.videoDuration else endTime

        // Invalid ranges throw ProtocolException with code 422; false is returned only when
        // opening the file fails.
        if (startTime >= effectiveEndTime) {
            throw ProtocolException(
                422,
                """Invalid Parameter Value. startTime($startTime) >= endTime($effectiveEndTime)"""
            )
        }

        if (effectiveEndTime > editor.videoDuration) {
            throw ProtocolException(
                422,
                """
                    Invalid Parameter Value. endTime($effectiveEndTime) > duration(${editor.videoDuration})
                    """.trimIndent()
            )
        }

        // A range covering the whole video, from 0 to the full duration, is also rejected.
        if (startTime == 0.0 && effectiveEndTime == editor.videoDuration) {
            throw ProtocolException(
                422,
                """
                    Invalid Parameter Value. startTime($startTime) = 0 and  endTime($effectiveEndTime) = duration(${editor.videoDuration})
                    """.trimIndent()
            )
        }

        return VideoSetParams().run {
            // The clip keeps the full displayed frame, from 0,0 to showWidth by showHeight, and
            // limits only the time range.
            setClipRegion(
                0,
                0,
                editor.showWidth,
                editor.showHeight,
                startTime,
                effectiveEndTime
            )
            // The source's frame rate, rotation and output bitrate are passed through setScale,
            // setReserved and setDuration as they stand.
            setScale(editor.averFrameRate)
            setReserved(editor.videoRotation)
            setDuration(editor.videoOutputBitrate)
            setOutFile(videoPath, editor.showWidth, editor.showHeight)
            setRate(1)
            return@run editor.cutVideo(this)
        }
    }

    fun compressVideo(
        compressVideoParams: CompressVideoParams,
        videoPath: String
    ): Boolean {
        val isOpen: Boolean
        isOpen = editor.open(compressVideoParams.src)
        if (!isOpen) return false

        editor.setListener(CompressProgressListener())

        return VideoSetParams().run {
            // The output frame rate never exceeds the source: a 60 fps source with fps 30 gives
            // 30, while a 24 fps source stays at 24.
            val outputFrameRate =
                editor.averFrameRate.coerceAtMost(compressVideoParams.fps)
            setScale(outputFrameRate)
            setReserved(editor.videoRotation)
            val videoWidth = editor.showWidth
            val videoHeight = editor.showHeight

            var scale = computeScale(
                videoWidth,
                videoHeight,
                compressVideoParams.quality,
                compressVideoParams.resolution
            )
            // Each side is capped at the source size, so compression never upscales. For example,
            // a 2560x1440 source at quality "medium" has scale 0.5 and gives 1280x720.
            var compressedWidth = (videoWidth * scale).toInt().coerceAtMost(videoWidth)

            var compressedHeight = (videoHeight * scale).toInt().coerceAtMost(videoHeight)
            // An odd side is bumped up by one to an even value, so 853 becomes 854.
            if (compressedWidth % 2 == 1) compressedWidth += 1
            if (compressedHeight % 2 == 1) compressedHeight += 1

            logDebug("MTVideoEditorWrapper", "videoWidth $videoWidth * $videoHeight")
            logDebug("MTVideoEditorWrapper", "OutvideoWidth $compressedWidth * $compressedHeight")

            setOutFile(videoPath, compressedWidth, compressedHeight)
            setRate(1)
            // A positive requested bitrate is used as is; zero or a negative value falls back to
            // estimateBitrate for the final size and frame rate.
            if (compressVideoParams.bitrate > 0) {
                setDuration(compressVideoParams.bitrate)
            } else {
                val compressedBitrate =
                    estimateBitrate(compressedWidth, compressedHeight, outputFrameRate)
                setDuration(compressedBitrate)
            }

            return@run editor.cutVideo(this)
        }
    }

    /**
     * Returns 0 when the file cannot be opened; otherwise the editor is closed again after the
     * duration is read.
     */
    fun getVideoDuration(videoPath: String): Float {
        val isOpen = editor.open(videoPath)
        if (isOpen) {
            try {
                return editor.videoDuration.toFloat()
            } finally {
                editor.close()
            }
        }
        return 0F
    }

    /**
     * With no quality, or any value other than low, medium or high, the caller's resolution is
     * returned as the scale. Otherwise the video's longer side is matched to the target's long
     * edge and its shorter side to the short edge, and the smaller ratio, capped at 1, is used.
     * For a 720x1280 video at "high", 1920/1280 and 1080/720 both give 1.5, which is capped to 1.
     */
    fun computeScale(
        videoWidth: Int,
        videoHeight: Int,
        videoQuality: String?,
        videoResolution: Float
    ): Float {
        if (videoQuality.isNullOrEmpty()) {
            return videoResolution
        }
        val width: Float
        val height: Float
        when (videoQuality) {
            "low" -> {
                width = 854f
                height = 480f
            }

            "medium" -> {
                width = 1280f
                height = 720f
            }

            "high" -> {
                width = 1920f
                height = 1080f
            }

            else -> return videoResolution
        }
        val widthScale: Float
        val heightScale: Float
        if (videoWidth > videoHeight) {
            widthScale = width / videoWidth
            heightScale = height / videoHeight
        } else {
            widthScale = width / videoHeight
            heightScale = height / videoWidth
        }
        val scale = widthScale.coerceAtMost(heightScale)
        return scale.coerceAtMost(1f)
    }

    fun getVideoInfo(commonWebView: CommonWebView, videoPath: String): VideoInfo? {
        val isOpen = editor.open(videoPath)
        if (isOpen) {
            try {
                val videoFile = File(videoPath)
                // The size is the file's length on disk, and the thumbnail path comes from
                // saveImageToCache.
                val videoInfo = VideoInfo(videoPath, videoFile.length(), saveImageToCache(commonWebView, videoPath))
                videoInfo.width = editor.showWidth
                videoInfo.height = editor.showHeight
                videoInfo.duration = editor.videoDuration.toDouble()
                videoInfo.type = videoFile.extension
                videoInfo.bitrate = editor.videoBitrate.toLong()
                videoInfo.fps = editor.averFrameRate
                // Rotation in degrees maps to a direction: 90 is right, 180 is down, 270 is left,
                // and 0 or any other value is up.
                videoInfo.orientation = when (editor.videoRotation) {
                    180 -> "down"
                    270 -> "left"
                    90 -> "right"
                    else -> "up"
                }
                return videoInfo
            } finally {
                editor.close()
            }
        }
        return null
    }

    fun getVideoFrame(videoPath: String): Bitmap? {
        val isOpen = editor.open(videoPath)
        if (isOpen) {
            try {
                // Takes the frame at time 0; the editor is closed whether or not a bitmap comes
                // back.
                return editor.getVideoBitmap(0f)
            } finally {
                editor.close()
            }
        }
        return null
    }

    /**
     * The estimate grows linearly with pixel count and frame rate: 1280x720 at 30 fps gives 921600
     * × 0.16276042 × 30, or about 4,500,000.
     */
    fun estimateBitrate(
        compressedWidth: Int,
        compressedHeight: Int,
        outputFrameRate: Float
    ): Long {
        // 按分辨率和帧率估算码率
        val compressedBitrate =
            (compressedWidth * compressedHeight * 0.16276042f * outputFrameRate).toLong()
        return compressedBitrate
    }
}
