/*
 * Compresses an image named by a local file path or a content URI and reports the path of the
 * compressed copy to the page. execute parses the parameters into Data and then works on the IO
 * dispatcher. It reads the source size through getImageSize, which tries EXIF first and falls back
 * to decodeImageSize, and both open their input through openImageStream. It then derives a target
 * size, loads the bitmap with Glide, and writes it to a cache file whose format follows
 * getExtension. Every outcome, including a thrown exception, is answered through
 * evaluateJavascript with the same handlerCode.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.Glide
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.utils.UnProguard
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.io.StreamUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import app.webview.util.log.WebViewLog

/**
 * 图像压缩接口。
 *
 * @inputs:
 * src: String    源图片路径，支持本地路径
 * quality: Number    压缩质量，范围0~100，数值越小，质量越低，压缩率越大
 * width: Number    压缩后图片宽度，单位px
 * height: Number    压缩后图片高度，单位px
 *
 * @returns:
 * tempFilePath: String    图片的本地临时文件路径
 */
class CompressImageProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {

    override fun execute(): Boolean {
        // In basic mode nothing is read; the call is answered at once with code 401001.
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(401001, "Disagree Privacy Policy")))
            return true
        }
        requestParams1(object : ParamCallback<Data>(Data::class.java) {
            override fun onReceiveValue(model: Data) {
                val webView = webView ?: return
                // Glide's blocking get() and the file I/O run on the IO dispatcher, so the result
                // is posted from a background coroutine.
                webView.viewScope.launch(Dispatchers.IO) {
                    try {
                        var (outputWidth, outputHeight) = getImageSize(webView.context, model.src)
                        // Data's getters turn an unset or non-positive size into Int.MIN_VALUE, so
                        // a scale of 0 means "no limit on this axis" and division by zero cannot
                        // happen.
                        val scaleX = if (model.width == Int.MIN_VALUE) 0f else 1f * outputWidth / model.width
                        val scaleY = if (model.height == Int.MIN_VALUE) 0f else 1f * outputHeight / model.height
                        // The image is only shrunk and keeps its aspect ratio. The axis with the
                        // smaller factor lands exactly on the requested size, so both sides stay
                        // at or above the request. Example: a 4000x3000 source with a 1000x1000
                        // request gives scaleX 4 and scaleY 3, so the result is 1000 high and
                        // 4000/3 = 1333 wide. In any other case the source size is kept, for
                        // example when a scale is at most 1.
                        if (scaleX > 1f && scaleY > 1f) {
                            if (scaleX <= scaleY) {
                                outputWidth = model.width
                                outputHeight = (outputHeight / scaleX).toInt()
                            } else {
                                outputHeight = model.height
                                outputWidth = (outputWidth / scaleY).toInt()
                            }
                        } else if (scaleX == 0f && scaleY > 1f) {
                            outputHeight = model.height
                            outputWidth = (outputWidth / scaleY).toInt()
                        } else if (scaleY == 0f && scaleX > 1f) {
                            outputWidth = model.width
                            outputHeight = (outputHeight / scaleX).toInt()
                        }
                        // The bitmap is loaded without Glide transformations at the computed size,
                        // and the coroutine blocks until the load finishes.
                        val bitmap = Glide.with(webView)
                            .asBitmap()
                            .dontTransform()
                            .load(model.src)
                            .submit(outputWidth, outputHeight)
                            .get()
                        if (bitmap == null) {
                            val result = Meta(404, params = model)
                            evaluateJavascript(WebViewResult(handlerCode, result))
                        } else {
                            val format: Bitmap.CompressFormat
                            val extension = getExtension(webView.context, model.src)
                            val ext: String
                            // Only PNG sources stay PNG. WebP is written as PNG, and anything
                            // else, including an unknown (null) extension, is written as JPEG.
                            // Bitmap.compress ignores quality for PNG.
                            when (extension) {
                                "png" -> {
                                    ext = extension
                                    format = Bitmap.CompressFormat.PNG
                                }
                                "webp" -> {
                                    ext = "png"
                                    format = Bitmap.CompressFormat.PNG
                                }
                                else -> {
                                    ext = "jpg"
                                    format = Bitmap.CompressFormat.JPEG
                                }
                            }
                            val tempFile = FileCacheManager.createImagePath(webView, ext)
                            val outputStream = FileOutputStream(tempFile)
                            // The stream is closed even if compress throws, and the exception then
                            // reaches the outer catch.
                            val isSuccessful = try {
                                bitmap.compress(format, model.quality, outputStream)
                            } finally {
                                StreamUtils.closeQuietly(outputStream)
                            }
                            val result = if (isSuccessful) {
                                Meta(0, params = model)
                            } else {
                                Meta(404, params = model)
                            }
                            // tempFilePath is returned only when compress reports success; a
                            // failure sends code 404 and an empty map.
                            val resultMap = if (isSuccessful) {
                                mapOf<String, Any>("tempFilePath" to tempFile)
                            } else {
                                emptyMap()
                            }
                            evaluateJavascript(WebViewResult(handlerCode, result, resultMap))
                        }
                    } catch (e: Exception) {
                        // Any failure, such as a missing file thrown by openImageStream, is
                        // reported as code 500 with the exception text.
                        evaluateJavascript(WebViewResult(handlerCode, Meta(500, e.toString(), model)))
                    }
                }
            }
        })
        return true
    }

    fun getExtension(context: Context, filePath: String): String? {
        // A content URI has no usable file suffix, so the extension comes from the resolver's MIME
        // type. For a content URI the result may be null.
        return if (filePath.startsWith(ContentResolver.SCHEME_CONTENT)) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(Uri.parse(filePath)))
        } else {
            File(filePath).extension
        }
    }

    /**
     * Returns [width, height] as the image is displayed, or [0, 0] when the resolver yields no
     * stream. FileNotFoundException from opening the file is not caught here.
     */
    @Throws(FileNotFoundException::class)
    fun getImageSize(context: Context, filePath: String): Array<Int> {
        val inputStream: InputStream? = openImageStream(context, filePath)
        if (inputStream == null) {
            return arrayOf(0, 0)
        }
        try {
            val exifInterface = ExifInterface(inputStream)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // With a 90° or 270° EXIF rotation, the stored width and length are swapped, so a
            // 4000x3000 sensor image reports 3000x4000.
            return if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                val width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
                val height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
                if (width != 0 && height != 0) {
                    arrayOf(width, height)
                } else {
                    decodeImageSize(context, filePath)
                }
            } else {
                val width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
                val height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
                if (width != 0 && height != 0) {
                    arrayOf(width, height)
                } else {
                    decodeImageSize(context, filePath)
                }
            }
        } catch (e: Exception) {
            WebViewLog.error("compressImage", e.toString(), e)
        } finally {
            StreamUtils.closeQuietly(inputStream)
        }
        return decodeImageSize(context, filePath)
    }

    @Throws(FileNotFoundException::class)
    fun decodeImageSize(context: Context, filePath: String): Array<Int> {
        val inputStream: InputStream? = openImageStream(context, filePath)
        if (inputStream == null) {
            return arrayOf(0, 0)
        }
        try {
            val options = BitmapFactory.Options()
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels. Both are
            // -1 when the stream cannot be decoded.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(inputStream, null, options)
            return arrayOf(options.outWidth, options.outHeight)
        } finally {
            StreamUtils.closeQuietly(inputStream)
        }
    }

    @Throws(FileNotFoundException::class)
    fun openImageStream(context: Context, filePath: String): InputStream? = if (filePath.startsWith(ContentResolver.SCHEME_CONTENT)) {
        context.contentResolver.openInputStream(Uri.parse(filePath))
    } else {
        FileInputStream(filePath)
    }

    override fun isNeedProcessInterval(): Boolean = false

    class Data : UnProguard {
        @SerializedName("src")
        var src: String = ""

        @SerializedName("quality")
        var quality: Int = 80

        @SerializedName("width")
        var width: Int = 0
            get() = if (field <= 0) Int.MIN_VALUE else field

        @SerializedName("height")
        var height: Int = 0
            get() = if (field <= 0) Int.MIN_VALUE else field
    }
}
