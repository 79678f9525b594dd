/*
 * Lets a web page take a photo or pick album images and answers it with a list of local image
 * files. execute has the parameters parsed into RequestCallback, which stores them in requestData
 * and either shows a chooser sheet or calls launchCamera or openImageChooser directly. Those
 * either start an activity through ActivityResultFragment or pass Uris straight to onResult.
 * onResult collects Uris from the result Intent in a fixed order of preference, then on an IO
 * coroutine compresses or copies each into a cache file and reports them through sendResult.
 * requestData must be set before any launch or result method runs, and cameraUri carries the
 * camera's output Uri from launchCamera to onResult.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import app.io.StreamUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import app.webview.media.FileHelper
import app.webview.media.UrlUtils
import app.webview.media.WebViewUtils
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.R
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.fragment.ActivityResultFragment
import com.renvozo.webview.fragment.ChooserFragment
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Passed as the ResultCallback to each ActivityResultFragment it attaches, so the launched
 * activity's outcome arrives in onResult.
 */
class ChooseImageProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri)
    : BaseScript(activity, commonWebView, protocol), ActivityResultFragment.ResultCallback {

    private inner class RequestCallback(cls: Class<ChooseImageParams>) : ParamCallback<ChooseImageParams>(cls) {
        override fun onReceiveValue(model: ChooseImageParams) {
            val activity = this@ChooseImageProtocol.activity
            // Both fragments need a FragmentActivity, so the request ends here without a reply to
            // the page.
            if (activity !is FragmentActivity) return
            // Stored before any branch because launchCamera, openImageChooser, onResult and
            // sendResult all read it.
            requestData = model
            @Suppress("NAME_SHADOWING")
            val webView = this@ChooseImageProtocol.webView ?: return
            // When sourceType contains neither "camera" nor "album", no branch runs and nothing is
            // sent back.
            if (model.sourceType.contains("camera") && model.sourceType.contains("album")) {
                val fragment = ChooserFragment()
                fragment.setOnClickListener { view -> onChooserItemClick(activity, webView, fragment, view) }
                fragment.show(activity.supportFragmentManager, "ChooserFragment")
            } else if (model.sourceType.contains("camera")) {
                launchCamera(activity, webView)
            } else if (model.sourceType.contains("album")) {
                openImageChooser(activity, webView)
            }
        }

        /**
         * Cancel answers the page with an empty tempFiles list, and the sheet is dismissed
         * whichever item was tapped.
         */
        private fun onChooserItemClick(activity: Activity, webView: CommonWebView, fragment: ChooserFragment, view: View) {
            when (view.id) {
                R.id.tv_camera -> {
                    launchCamera(activity as FragmentActivity, webView)
                }
                R.id.tv_gallery -> {
                    openImageChooser(activity as FragmentActivity, webView)
                }
                R.id.tv_cancel -> {
                    sendResult(null)
                }
            }
            fragment.dismissAllowingStateLoss()
        }
    }

    private fun launchCamera(activity: FragmentActivity, view: CommonWebView) {
        // The listener either returns an Intent to launch, a ready Uri, or neither. cameraUri is
        // saved in every case so onResult can fall back to it when the returned Intent holds no
        // image.
        mCommandScriptListener.chooseImage(activity, view, requestData) { intent, uri ->
            cameraUri = uri
            if (intent != null) {
                ActivityResultFragment(intent, this).attachTo(activity)
            } else if (uri != null) {
                // A Uri without an Intent counts as an immediate success, wrapped as Intent data
                // so onResult treats it like an activity result.
                val data = Intent()
                data.data = uri
                onResult(Activity.RESULT_OK, data)
            } else {
                // Neither option is available, so the page gets code 403 with an empty tempFiles
                // list.
                val meta = Meta(403, "not support", requestData)
                val data = mapOf<String, Any>("tempFiles" to emptyList<Any>())
                evaluateJavascript(WebViewResult(handlerCode, meta, data))
            }
        }
    }

    private fun openImageChooser(activity: FragmentActivity, view: CommonWebView) {
        // The system picker is used only when isCameraSupported and useSystemAlbum are both true,
        // and maxCount is passed on as the selection limit.
        if (appCommandScriptListener.isCameraSupported() && requestData.useSystemAlbum) {
            val intent = appCommandScriptListener.getPickIntent("image/*", requestData.maxCount)
            ActivityResultFragment(intent, this).attachTo(activity)
        } else {
            mCommandScriptListener.chooseMultipleImages(activity, view, requestData) { intent, uris ->
                if (intent != null) {
                    ActivityResultFragment(intent, this).attachTo(activity)
                } else if (uris != null) {
                    // 将返回的多个Uri设置到一个Intent的ClipData中回传
                    var clip: ClipData? = null
                    for ((i, uri) in uris.withIndex()) {
                        when (i) {
                            0 -> clip = ClipData("", arrayOf("image/*"), ClipData.Item(uri))
                            else -> clip?.addItem(ClipData.Item(uri))
                        }
                    }
                    val data = Intent()
                    data.clipData = clip
                    onResult(Activity.RESULT_OK, data)
                } else {
                    val meta = Meta(403, "not support", requestData)
                    val data = mapOf<String, Any>("tempFiles" to emptyList<Any>())
                    evaluateJavascript(WebViewResult(handlerCode, meta, data))
                }
            }
        }
    }

    /**
     * Accessing this before RequestCallback assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var requestData: ChooseImageParams

    private var cameraUri: Uri? = null

    /**
     * Any result other than RESULT_OK answers with an empty list and clears cameraUri.
     */
    override fun onResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            sendResult(null)
            cameraUri = null
            return
        }
        @Suppress("NAME_SHADOWING")
        val webView = this.webView ?: return
        // 获取返回的图片Uri们
        val uris = mutableListOf<Uri>()
        val maxCount = requestData.maxCount
        data?.getStringArrayListExtra("image_chooser_result")?.forEach {
            if (maxCount > 0 && uris.size >= maxCount) {
                // 忽略多余的图片
            } else if (!(it.startsWith("content") || it.startsWith("file"))) {
                uris.add(Uri.fromFile(File(it)))
            } else {
                uris.add(Uri.parse(it))
            }
        }
        // ClipData and then the single data Uri are consulted only when the extra gave nothing,
        // and the data Uri is skipped if the clip already contained it.
        if (uris.isEmpty()) {
            data?.clipData?.let {
                for (index in 0 until it.itemCount) {
                    if (maxCount <= 0 || uris.size < maxCount) {
                        uris.add(it.getItemAt(index).uri)
                    }
                }
            }
            data?.data?.let {
                if (!uris.contains(it)) {
                    uris.add(it)
                }
            }
        }
        // The camera output Uri is the last resort, for camera apps that write to it but return no
        // data.
        if (uris.isEmpty()) {
            cameraUri?.let {
                uris.add(it)
            }
        }
        // Cleared so a later request cannot pick up this camera Uri.
        cameraUri = null

        // Decoding and file copying happen off the main thread, in the web view's scope.
        webView.viewScope.launch(Dispatchers.IO) {
            val images = if ("compressed" == requestData.sizeType) {
                compressUris(uris)
            } else {
                originalUris(uris)
            }
            sendResult(images)
        }
    }

    /**
     * The screen size is the target for every image, and any image that compressUri rejects is
     * copied unchanged instead.
     */
    private fun compressUris(uris: List<Uri>): List<ImageItem> {
        val webView = this.webView ?: return emptyList()
        val context = webView.context
        val contentResolver = context.contentResolver
        return mutableListOf<ImageItem>().apply {
            val metrics = webView.screenDisplayMetrics
            val exactWidth = metrics.widthPixels
            val exactHeight = metrics.heightPixels
            for (uri in uris) {
                compressUri(contentResolver, uri, exactWidth, exactHeight)?.let {
                    add(it)
                } ?: copyUri(contentResolver, uri)?.let {
                    add(it)
                }
            }
        }
    }

    private fun compressUri(
            contentResolver: ContentResolver, uri: Uri, exactWidth: Int, exactHeight: Int
    ): ImageItem? {
        var targetWidth = exactWidth
        var targetHeight = exactHeight

        val webView = this.webView ?: return null
        val fileExtension = getFileExtension(contentResolver, uri)
        val compressFormat: Bitmap.CompressFormat
        val targetExtension: String
        // WebP is re-encoded as PNG, and every other type as JPEG.
        when (fileExtension) {
            "png" -> {
                compressFormat = Bitmap.CompressFormat.PNG
                targetExtension = "png"
            }
            "webp" -> {
                compressFormat = Bitmap.CompressFormat.PNG
                targetExtension = "png"
            }
            else -> {
                compressFormat = Bitmap.CompressFormat.JPEG
                targetExtension = "jpg"
            }
        }
        // The name combines the content MD5 with the web view's hash, so an image already
        // compressed for this web view is reused from the cache.
        val uriMd5 = FileHelper.getContentMd5(contentResolver, uri) ?: return null
        val fileName = "${uriMd5}_compress${webView.hashCode()}.$targetExtension"
        val targetPath = FileCacheManager.createTempPath(webView, fileName)
        if (File(targetPath).exists()) {
            return ImageItem(uriMd5, targetPath, File(targetPath).length())
        }
        try {
            val options = BitmapFactory.Options()
            // Only the dimensions are read here. If decoding fails, outWidth stays -1, the ratio
            // goes negative and null is returned, so the caller copies the original.
            options.inJustDecodeBounds = true
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            // An image smaller than the screen in either dimension is not scaled. Otherwise the
            // smaller ratio sets the scale. For example, a 4000x3000 image on a 1080x2340 screen
            // gives ratios 3.70 and 1.28, so the target becomes 3120x2340.
            val ratioWidth = (options.outWidth + 0.0f) / exactWidth
            val ratioHeight = (options.outHeight + 0.0f) / exactHeight
            if (ratioWidth < 1 || ratioHeight < 1) {
                return null
            } else if (ratioWidth > ratioHeight) {
                targetWidth = (options.outWidth / ratioHeight).toInt()
            } else {
                targetHeight = (options.outHeight / ratioWidth).toInt()
            }
            // submit().get() blocks until Glide has decoded the bitmap, which is acceptable on
            // this IO thread.
            val bitmap = Glide.with(webView)
                    .asBitmap()
                    .dontTransform()
                    .load(uri)
                    .submit(targetWidth, targetHeight).get()
            bitmap?.let {
                val fos = FileOutputStream(targetPath)
                val compressed = try {
                    it.compress(compressFormat, 100, fos)
                } finally {
                    StreamUtils.closeQuietly(fos)
                }
                return if (compressed) {
                    ImageItem(uriMd5, targetPath, File(targetPath).length())
                } else {
                    // The partial file is removed so the cache check above never returns it later.
                    File(targetPath).delete()
                    null
                }
            }
        } catch (exception: Exception) {
            // Failures are logged and yield null, so compressUris falls back to copyUri.
            WebViewUtils.logError("chooseImage", exception.toString(), exception)
        }
        return null
    }

    private fun originalUris(uris: List<Uri>): List<ImageItem> {
        val webView = this.webView ?: return emptyList()
        val context = webView.context
        val contentResolver = context.contentResolver
        return mutableListOf<ImageItem>().apply {
            for (uri in uris) {
                copyUri(contentResolver, uri)?.let {
                    add(it)
                }
            }
        }
    }

    /**
     * A source with a readable file path is returned as-is without copying. Otherwise the content
     * is copied into a cache file named by its MD5 and the web view's hash, and an existing copy
     * is reused.
     */
    private fun copyUri(contentResolver: ContentResolver, uri: Uri): ImageItem? {
        @Suppress("NAME_SHADOWING")
        val activity = this.activity ?: return null
        val uriMd5 = FileHelper.getContentMd5(contentResolver, uri) ?: return null
        val srcFilePath = UrlUtils.getPathFromUri(activity, uri)
        if (srcFilePath != null) {
            val srcFile = File(srcFilePath)
            if (srcFile.exists() && WebViewUtils.canReadFile(srcFilePath)) {
                return ImageItem(uriMd5, srcFilePath, srcFile.length())
            }
        }
        val fileExtension = getFileExtension(contentResolver, uri)
        val fileName = "${uriMd5}${webView?.hashCode()}.$fileExtension"
        val destFilePath = FileCacheManager.createTempPath(webView, fileName)
        if (File(destFilePath).exists()) {
            return ImageItem(uriMd5, destFilePath, File(destFilePath).length())
        }
        try {
            val ins = contentResolver.openInputStream(uri)
            // If the output file cannot be opened, the input stream is closed before the exception
            // is rethrown.
            val os = try { FileOutputStream(destFilePath) } catch (e: Exception) { ins?.close(); throw e }
            val copied = StreamUtils.copyStreamQuietly(ins, os)
            if (copied) {
                return ImageItem(uriMd5, destFilePath, File(destFilePath).length())
            }
            // A failed copy leaves no partial file behind in the cache.
            File(destFilePath).delete()
        } catch (exception: Exception) {
            WebViewUtils.logError("chooseImage", exception.toString(), exception)
        }
        return null
    }

    /**
     * file Uris use the path's own extension, which may be empty. Other Uris use the MIME map,
     * then the MIME subtype when at least two characters follow the slash (an unmapped
     * "image/heic" gives "heic"), and "jpg" as the final default.
     */
    private fun getFileExtension(contentResolver: ContentResolver, uri: Uri): String {
        return if ("file" == uri.scheme) {
            File(uri.path!!).extension
        } else {
            val mimeType = contentResolver.getType(uri)
            var extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            if (extension == null && !mimeType.isNullOrEmpty()) {
                val index = mimeType.indexOf("/")
                if (index > 0 && index < mimeType.length - 2) {
                    extension = mimeType.substring(index + 1)
                }
            }
            extension ?: "jpg"
        }
    }

    private fun sendResult(images: List<ImageItem>?) {
        // Meta carries only the request parameters, and a null list is sent as an empty tempFiles
        // array.
        val meta = Meta(params = requestData)
        val data = mapOf<String, Any>("tempFiles" to (images ?: emptyList<Any>()))
        evaluateJavascript(WebViewResult(handlerCode, meta, data))
    }

    override fun execute(): Boolean {
        // In basic mode the request is refused with code 401001 and no picker is shown.
        if (CommonWebView.isBasicMode()) {
            val meta = Meta(401001, "Disagree Privacy Policy")
            evaluateJavascript(WebViewResult(handlerCode, meta))
            return true
        }
        requestParams1(RequestCallback(ChooseImageParams::class.java))
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    /**
     * The JSON form of each returned file: id is the content MD5, path the local file, and size
     * its length in bytes.
     */
    private data class ImageItem(
            @SerializedName("id") val id: String,
            @SerializedName("path") val path: String,
            @SerializedName("size") val size: Long
    )
}
