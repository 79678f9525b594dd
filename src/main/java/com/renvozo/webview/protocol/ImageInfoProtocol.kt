/*
 * Reports an image's width, height and orientation to the web page, given a source that is either
 * a content URI or a file path. Outside basic mode the parameters are parsed into Data and handed
 * to ImageInfoCallback. The callback opens the source, reads EXIF tags, and decodes only the
 * bitmap bounds when EXIF gives no width. A result map goes back to the page even when the source
 * cannot be opened, and in that case it is empty.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import app.io.StreamUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import java.io.FileInputStream
import java.io.InputStream

class ImageInfoProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    override fun execute(): Boolean {
        // In basic mode no file is opened; the page receives code 401001 instead of image data.
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(
                    handlerCode,
                    Meta(401001, "Disagree Privacy Policy")
            ))
            return true
        }
        requestParams(ImageInfoCallback(Data::class.java))
        return true
    }

    /**
     * Sources starting with "content" go through the content resolver; anything else is opened as
     * a file path. Any exception while opening, such as a missing file, yields null instead of
     * propagating.
     */
    fun openInputStream(context: Context, data: Data): InputStream? {
        return try {
            if (data.src.startsWith("content")) {
                context.contentResolver.openInputStream(Uri.parse(data.src))
            } else {
                FileInputStream(data.src)
            }
        } catch (e: Exception) {
            null
        }
    }

    inner class ImageInfoCallback(
            c: Class<Data>
    ) : ParamCallback<Data>(c) {

        override fun onReceiveValue(model: Data) {
            val activity = activity ?: return
            var inputStream: InputStream? = openInputStream(activity, model)
            val result = HashMap<String, Any>()
            inputStream?.let { input ->
                val exif = ExifInterface(input)
                val width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
                val height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
                // A width of 0 means the tag is absent, since 0 is the default passed above.
                if (width != 0) {
                    result["width"] = width
                    result["height"] = height
                    // An absent tag reads as 0, which falls to else, so it and any unlisted value
                    // give "up".
                    val orientation = when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> "right"
                        ExifInterface.ORIENTATION_ROTATE_180 -> "down"
                        ExifInterface.ORIENTATION_ROTATE_270 -> "left"
                        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> "up-mirrored"
                        ExifInterface.ORIENTATION_FLIP_VERTICAL -> "down-mirrored"
                        ExifInterface.ORIENTATION_TRANSPOSE -> "left-mirrored"
                        ExifInterface.ORIENTATION_TRANSVERSE -> "right-mirrored"
                        ExifInterface.ORIENTATION_NORMAL -> "up"
                        else -> "up"
                    }
                    result["orientation"] = orientation
                } else {
                    // No size in the EXIF data: read the bounds from a second stream
                    result["orientation"] = "up"
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    // The first stream has already been read by ExifInterface, so bounds are
                    // decoded from a newly opened one. With inJustDecodeBounds only outWidth and
                    // outHeight are filled, and both are -1 if decoding fails.
                    val inputSteam2 = openInputStream(activity, model)
                    BitmapFactory.decodeStream(inputSteam2, null, options)
                    result["width"] = options.outWidth
                    result["height"] = options.outHeight
                    StreamUtils.closeQuietly(inputSteam2)
                }
            }
            StreamUtils.closeQuietly(inputStream)

            // The page gets whatever was collected, an empty map when the source could not be
            // opened.
            evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), result))
        }
    }

    class Data : UnProguard {
        @SerializedName("src")
        var src: String = ""
    }
}
