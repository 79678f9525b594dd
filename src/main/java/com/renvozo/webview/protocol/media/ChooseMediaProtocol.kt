/*
 * Lets a page in the web view pick or capture images and videos, and returns them to the page as
 * readable local file paths. execute asks for the call's parameters, and ParamsCallback parses
 * them and stores them in chooserParams. Depending on sourceType, it then shows a camera/album
 * chooser or goes straight to openCamera or openMediaChooser. Those hand the work to
 * appCommandScriptListener, which either gives back an Intent to launch through
 * ActivityResultFragment or delivers results at once wrapped in an Intent, and both ways end in
 * onResult. onResult, on an IO coroutine, turns each returned URI or path into a readable file
 * through collectMedia and cacheUriFile and posts the tempFiles list to the page.
 */
package com.renvozo.webview.protocol.media

import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import app.io.StreamUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import app.webview.media.FileHelper
import app.webview.media.GsonUtil
import app.webview.media.UrlUtils
import app.webview.media.WebViewUtils
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.R
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.fragment.ActivityResultFragment
import com.renvozo.webview.fragment.ChooserFragment
import com.renvozo.webview.protocol.ChooseImageParams
import com.renvozo.webview.protocol.exception.ProtocolException
import com.renvozo.webview.protocol.video.ChooseVideoProtocol
import com.renvozo.webview.utils.UnProguard
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Serves as the ResultCallback for every ActivityResultFragment it attaches, so each launched
 * picker or capture Intent reports back through onResult.
 */
class ChooseMediaProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) : BaseScript(activity, commonWebView, protocolUri), ActivityResultFragment.ResultCallback {

    /**
     * Target URI taken from MediaStore.EXTRA_OUTPUT of a capture Intent just before it is
     * launched. onResult reads it only when no other source yielded media, and resets it to null
     * on both success and cancel so a later call cannot pick up a stale capture.
     */
    private var outputUri: Uri? = null
    /**
     * Parameters of the call in progress, set in onReceiveValue before any picker opens; onResult
     * reads the count limit from it and echoes it back in Meta.
     */
    private var chooserParams: MediaChooserParams? = null

    override fun onResult(resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val webView = webView ?: return
            // Falls back to 1 when no parameters are stored or countRange has fewer than two
            // entries, because getMaxCount then throws and runCatching turns it into null. For
            // example, countRange [1, 9] gives 9.
            val maxCount = runCatching { chooserParams?.getMaxCount() }.getOrNull() ?: 1
            // Copying content into cache files can be slow, so all resolving runs on
            // Dispatchers.IO within the web view's scope.
            webView.viewScope.launch(Dispatchers.IO) {
                val activity = activity ?: return@launch
                val mediaList = ArrayList<MediaChooserResult>()
                val contentResolver = activity.contentResolver
                if (intent != null) {
                    // Sources are checked in a fixed priority: ready-made results, then image
                    // paths, then video paths, then ClipData, then the single data URI. Only the
                    // first non-empty source is used.
                    val mediaDatas: List<MediaChooserResult>? = intent.getParcelableArrayListExtra("media_chooser_result")
                    val imagePaths: List<String>? = intent.getStringArrayListExtra("image_chooser_result")
                    val videoPaths: List<String>? = intent.getStringArrayListExtra("video_chooser_result")
                    if (!mediaDatas.isNullOrEmpty()) {
                        mediaList.addAll(mediaDatas)
                    } else if (!imagePaths.isNullOrEmpty()) {
                        imagePaths.forEach {
                            val uri = if (it.startsWith("content") || it.startsWith("file")) {
                                Uri.parse(it)
                            } else {
                                Uri.fromFile(File(it))
                            }
                            collectMedia(contentResolver, uri, maxCount, mediaList)
                        }
                    } else if (!videoPaths.isNullOrEmpty()) {
                        videoPaths.forEach {
                            val uri = if (it.startsWith("content") || it.startsWith("file")) {
                                Uri.parse(it)
                            } else {
                                Uri.fromFile(File(it))
                            }
                            collectMedia(contentResolver, uri, maxCount, mediaList)
                        }
                    } else {
                        // Multi-select pickers return their items as ClipData; collectMedia stops
                        // adding once maxCount is reached, so surplus items are ignored.
                        intent.clipData?.let { clipData ->
                            for (i in 0 until clipData.itemCount) {
                                val item: ClipData.Item = clipData.getItemAt(i)
                                val uri: Uri = item.uri
                                collectMedia(contentResolver, uri, maxCount, mediaList)
                            }
                        }
                        // A single pick comes back in intent.data, so it is read only when
                        // ClipData gave nothing.
                        if (mediaList.isEmpty()) {
                            intent.data?.let { uri ->
                                collectMedia(contentResolver,uri, maxCount, mediaList)
                            }
                        }
                    }
                }
                // A capture writes to outputUri and may come back with no intent or no data, so
                // the saved target is the last source tried.
                if (mediaList.isEmpty() && outputUri != null) {
                    collectMedia(contentResolver, outputUri!!, maxCount, mediaList)
                }
                outputUri = null
                // On RESULT_OK the page is always answered, even with an empty tempFiles list.
                evaluateJavascript(WebViewResult(handlerCode, Meta(params = chooserParams), mapOf("tempFiles" to mediaList)))
            }
        } else {
            // Cancel or failure clears the capture target and answers with an empty list rather
            // than an error code.
            outputUri = null
            evaluateJavascript(WebViewResult(handlerCode, Meta(params = chooserParams), mapOf("tempFiles" to emptyList<Any>())))
        }
    }

    override fun execute(): Boolean {
        // Parameters arrive asynchronously through ParamsCallback, so true is returned at once,
        // before any chooser is shown.
        requestParams1(ParamsCallback(MediaChooserParams::class.java))
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    private fun collectMedia(resolver: ContentResolver, uri: Uri, maxCount: Int, mediaList: ArrayList<MediaChooserResult>) {
        if (mediaList.size < maxCount) {
            // The resolver does not type file: URIs, so their MIME type is looked up from the
            // path's extension instead, e.g. /x/a.png gives image/png.
            val mimeType: String? = if ("file" == uri.scheme) {
                val extension = getFileExtension(resolver, uri, "")
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            } else {
                resolver.getType(uri)
            }
            if (mimeType?.startsWith("image/") == true) {
                // Only a fallback extension: cacheUriFile uses it when the content MIME type maps
                // to no extension.
                val ext = "jpg"
                val cachePath = cacheUriFile(resolver, uri, ext)
                // A zero-length or absent file is not reported, so a failed copy never reaches the
                // page.
                if (cachePath != null && File(cachePath).exists() && File(cachePath).length() > 0) {
                    mediaList.add(MediaChooserResult(cachePath, "image"))
                }
            } else if (mimeType?.startsWith("video/") == true) {
                val ext = "mp4"
                val cachePath = cacheUriFile(resolver, uri, ext)
                if (cachePath != null && File(cachePath).exists() && File(cachePath).length() > 0) {
                    mediaList.add(MediaChooserResult(cachePath, "video"))
                }
            }
        }
    }

    /**
     * Returns a readable path for the URI: the real local file if one resolves and can be read,
     * otherwise a copy in the web view's temp cache. The cache name joins FileHelper.md5Base36 of
     * the URI string, the web view's hash code and the extension, so the same URI in the same web
     * view maps to one file. Returns null when the activity is gone, hashing yields null or
     * copying throws.
     */
    private fun cacheUriFile(resolver: ContentResolver, uri: Uri, defaultExtension: String): String? {
        val activity = activity ?: return null
        val md5 = FileHelper.md5Base36(uri.toString()) ?: return null
        val localPath = UrlUtils.getPathFromUri(activity, uri)
        if (localPath != null && File(localPath).exists() && WebViewUtils.canReadFile(localPath)) {
            // 如果是用户原图或者是原图的复制文件，直接使用原图
            return localPath
        }
        val extension = getFileExtension(resolver, uri, defaultExtension)
        val filename = "$md5${webView?.hashCode()}.$extension"
        val path = FileCacheManager.createTempPath(webView, filename)
        // A copy left by an earlier pick of the same URI is returned without reading the source
        // again.
        if (File(path).exists()) {
            return path
        }
        try {
            val stream = resolver.openInputStream(uri)
            // If the output file cannot be opened, the input stream is closed here before
            // rethrowing, since the copy call never takes ownership of it.
            val output = try { FileOutputStream(path) } catch (e: Exception) { stream?.close(); throw e }
            if (StreamUtils.copyStreamQuietly(stream, output)) {
                return path
            } else {
                // 删除复制失败的残留文件，防止下次被当成结果返回
                File(path).delete()
            }
        } catch (e: Exception) {
            // Errors are logged and turned into a null result, so collectMedia simply skips this
            // item.
            WebViewUtils.logError("chooseVideo", "$e", e)
        }
        return null
    }

    /**
     * For file: URIs the extension comes from the path. For other URIs it comes from the
     * resolver's MIME type via MimeTypeMap, falling back to the subtype after the slash and then
     * to defaultExtension.
     */
    private fun getFileExtension(resolver: ContentResolver, uri: Uri, defaultExtension: String): String {
        return if ("file" == uri.scheme) {
            File(uri.path!!).extension
        } else {
            val mimeType = resolver.getType(uri)
            var extension: String? = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            if (extension == null && mimeType != null && mimeType.isNotEmpty()) {
                val index = mimeType.indexOf("/")
                // The subtype is used only if it has at least two characters. For "video/x-abc"
                // the index is 5 and the length 11, giving "x-abc"; for "image/x" the test 5 < 5
                // fails, and the default is used.
                if (index > 0 && index < mimeType.length - 2) {
                    extension = mimeType.substring(index + 1)
                }
            }
            extension ?: defaultExtension
        }
    }

    /**
     * Receives the call's raw parameter string, parses it and decides which source to open.
     */
    private inner class ParamsCallback(clazz: Class<MediaChooserParams>) : ParamCallback<MediaChooserParams>(clazz) {

        /**
         * A parse failure answers the page with code 400, the exception text and the raw parameter
         * string, and no chooser opens.
         */
        override fun notify(params: String) {
            try {
                val model = GsonUtil.fromJson3(params, MediaChooserParams::class.java)
                onReceiveValue(model)
            } catch (e: Exception) {
                evaluateJavascript(WebViewResult(handlerCode, Meta(400, "$e", params)))
            }
        }

        override fun onReceiveValue(model: MediaChooserParams) {
            val activity = activity
            val webView = webView ?: return
            // Both the chooser dialog and ActivityResultFragment need a FragmentActivity, so any
            // other activity ends the call here without a reply.
            if (activity !is FragmentActivity) {
                return
            }
            // Stored before anything opens, because onResult reads it when the result comes back.
            chooserParams = model
            // With both sources the user picks in a chooser dialog, and a single source opens
            // directly. If sourceType holds neither, nothing is opened.
            if (model.sourceType.contains(MediaChooserParams.SOURCE_CAMERA) && model.sourceType.contains(MediaChooserParams.SOURCE_ALBUM)) {
                val chooserFragment = ChooserFragment(2)
                chooserFragment.setOnClickListener {
                    onChooserClick(this@ChooseMediaProtocol, activity, webView, model, chooserFragment, it)
                }
                chooserFragment.show(activity.supportFragmentManager, "ChooserFragment")
            } else if (model.sourceType.contains(MediaChooserParams.SOURCE_CAMERA)) {
                openCamera(activity, webView, model)
            } else if (model.sourceType.contains(MediaChooserParams.SOURCE_ALBUM)) {
                openMediaChooser(activity, webView, model)
            }
        }

        /**
         * Routes a chooser button to the camera or album flow, or answers the page as cancelled.
         * The dialog is dismissed after any click, and dismissAllowingStateLoss avoids an
         * exception if the activity has already saved its state.
         */
        private fun onChooserClick(protocol: ChooseMediaProtocol, activity: Activity, webView: CommonWebView, model: MediaChooserParams, chooserFragment: ChooserFragment, it: View) {
            when (it.id) {
                R.id.tv_camera -> {
                    protocol.openCamera(activity as FragmentActivity, webView, model)
                }
                R.id.tv_gallery -> {
                    protocol.openMediaChooser(activity as FragmentActivity, webView, model)
                }
                R.id.tv_cancel -> {
                    protocol.onResult(Activity.RESULT_CANCELED, null)
                }
            }
            chooserFragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Album flow. The system photo picker is used when it is available and useSystemAlbum is set;
     * otherwise a single "image" or "video" mediaType selects the matching chooser, and anything
     * else the mixed one. Each listener callback either returns an Intent to launch, whose result
     * reaches onResult through ActivityResultFragment, or returns the picked items at once,
     * wrapped in an Intent and passed to onResult directly.
     */
    fun openMediaChooser(activity: FragmentActivity, commonWebView: CommonWebView, mediaChooserParams: MediaChooserParams) {
        try {
            if (appCommandScriptListener.isPhotoPickerAvailable() && mediaChooserParams.useSystemAlbum) {
                val intent = appCommandScriptListener.getPickIntent(null, mediaChooserParams.getMaxCount())
                ActivityResultFragment(intent, this).attachTo(activity)
                return
            }
            if (mediaChooserParams.mediaType.size == 1 && mediaChooserParams.mediaType[0] == "image") {
                val imageParams = ChooseImageParams(mediaChooserParams)
                appCommandScriptListener.chooseMultipleImages(activity, commonWebView, imageParams) { intent: Intent?, clipData: List<Uri>? ->
                    if (intent != null) {
                        ActivityResultFragment(intent, this).attachTo(activity)
                    } else {
                        val imageIntent = Intent()
                        var mClipData: ClipData? = null
                        // The first URI creates the ClipData and later ones are appended, matching
                        // how onResult reads multi-select results. An empty or null list leaves
                        // clipData null, so onResult finds no ClipData items.
                        clipData?.forEachIndexed { index, uri ->
                            if (index == 0) {
                                mClipData = ClipData("", arrayOf("image/*"), ClipData.Item(uri))
                            } else {
                                mClipData?.addItem(ClipData.Item(uri))
                            }
                        }
                        imageIntent.clipData = mClipData
                        onResult(Activity.RESULT_OK, imageIntent)
                    }
                }
            } else if (mediaChooserParams.mediaType.size == 1 && mediaChooserParams.mediaType[0] == "video") {
                val videoParams = ChooseVideoProtocol.VideoChooserParams(mediaChooserParams)
                appCommandScriptListener.chooseVideo(activity, commonWebView, videoParams) { intent: Intent?, clipData: List<Uri?>? ->
                    if (intent != null) {
                        ActivityResultFragment(intent, this).attachTo(activity)
                    } else {
                        val videoIntent = Intent()
                        var mClipData: ClipData? = null
                        clipData?.forEachIndexed { index, uri ->
                            if (index == 0) {
                                mClipData = ClipData("", arrayOf("video/*"), ClipData.Item(uri))
                            } else {
                                mClipData?.addItem(ClipData.Item(uri))
                            }
                        }
                        videoIntent.clipData = mClipData
                        onResult(Activity.RESULT_OK, videoIntent)
                    }
                }
            } else {
                appCommandScriptListener.chooseMedia(activity, commonWebView, mediaChooserParams) { intent: Intent?, mediaIntent: Intent? ->
                    if (intent != null) {
                        ActivityResultFragment(intent, this).attachTo(activity)
                    } else {
                        // A mixed pick already arrives as a result Intent and is passed on
                        // unchanged; when it is null, no reply is sent.
                        mediaIntent?.let { onResult(Activity.RESULT_OK, it) }
                    }
                }
            }
        } catch (e: ProtocolException) {
            // ProtocolException carries its own code, while any other exception is reported as
            // 500; both echo the parameters.
            evaluateJavascript(WebViewResult(handlerCode, Meta(e.code, e.message, mediaChooserParams)))
        } catch (e: Exception) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(500, e.message, mediaChooserParams)))
        }
    }

    /**
     * Capture flow, split by mediaType like openMediaChooser. Before each capture Intent is
     * launched, its EXTRA_OUTPUT target is saved in outputUri, so onResult can still find the file
     * when the camera returns no data.
     */
    fun openCamera(activity: FragmentActivity, commonWebView: CommonWebView, mediaChooserParams: MediaChooserParams) {
        try {
            if (mediaChooserParams.mediaType.size == 1 && mediaChooserParams.mediaType[0] == "image") {
                val imageParams = ChooseImageParams(mediaChooserParams)
                appCommandScriptListener.captureImage(activity, commonWebView, imageParams) { intent: Intent?, uri: Uri? ->
                    if (intent != null) {
                        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                        ActivityResultFragment(intent, this).attachTo(activity)
                    } else {
                        val imageIntent = Intent()
                        // An immediate capture comes back as one URI, which onResult reads from
                        // intent.data.
                        imageIntent.data = uri
                        onResult(Activity.RESULT_OK, imageIntent)
                    }
                }
            } else if (mediaChooserParams.mediaType.size == 1 && mediaChooserParams.mediaType[0] == "video") {
                val videoParams = ChooseVideoProtocol.VideoChooserParams(mediaChooserParams)
                appCommandScriptListener.captureVideo(activity, commonWebView, videoParams) { intent: Intent?, path: String?, uri: Uri? ->
                    if (intent != null) {
                        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                        ActivityResultFragment(intent, this).attachTo(activity)
                    } else {
                        val videoIntent = Intent()
                        // A non-empty file path takes precedence over the URI and is turned into a
                        // file: URI.
                        if (!path.isNullOrEmpty()) {
                            videoIntent.data = Uri.fromFile(File(path))
                        } else {
                            videoIntent.data = uri
                        }
                        onResult(Activity.RESULT_OK, videoIntent)
                    }
                }
            } else {
                appCommandScriptListener.chooseAnyMedia(activity, commonWebView, mediaChooserParams) { intent: Intent?, mediaIntent: Intent? ->
                    if (intent != null) {
                        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                        ActivityResultFragment(intent, this).attachTo(activity)
                    } else {
                        mediaIntent?.let { onResult(Activity.RESULT_OK, it) }
                    }
                }
            }
        } catch (e: ProtocolException) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(e.code, e.message, mediaChooserParams)))
        } catch (e: Exception) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(500, e.message, mediaChooserParams)))
        }
    }

    /**
     * Call parameters parsed by Gson from the page's JSON; fields absent from the JSON keep the
     * defaults declared here.
     */
    class MediaChooserParams : UnProguard {
        /**countRange : min~max*/
        @SerializedName("countRange")
        internal var countRange = arrayOf(1, 1)
        /**mediaType : image or video or both*/
        internal var mediaType = arrayOf("image", "video")
        @SerializedName("sameSelected")
        var sameSelected = false
        @SerializedName("maxDuration")
        var maxDuration = 60f
        @SerializedName("minDuration")
        var minDuration = 0f
        /**相机方向，front or back*/
        @SerializedName("camera")
        internal var camera = "back"
        /**弹出上传类型选择框，camera or album*/
        @SerializedName("sourceType")
        internal var sourceType = arrayOf(SOURCE_ALBUM, SOURCE_CAMERA)
        /**是否显示上传提示*/
        @SerializedName("showUploadTips")
        var showUploadTips = false
        /**是否使用系统相册*/
        @SerializedName("useSystemAlbum")
        var useSystemAlbum = false

        @SerializedName("extraBizData")
        var extraBizData = ""

        /**
         * Any camera value other than "back" selects the front camera.
         */
        fun getFrontCamera(): Boolean {
            return camera != "back"
        }

        fun getMinCount(): Int {
            return countRange[0]
        }

        /**
         * Reads index 1 of countRange, so a one-entry array throws here; onResult catches that and
         * uses 1.
         */
        fun getMaxCount(): Int {
            return countRange[1]
        }

        companion object {
            const val SOURCE_CAMERA = "camera"
            const val SOURCE_ALBUM = "album"
        }
    }


    /**
     * One selected file as sent to the page, with Gson writing tempFilePath, fileType, url, id and
     * size. Only the three constructor values are parceled. id and size are recomputed from
     * tempFilePath whenever an instance is built, including from a Parcel, so size reflects the
     * file at that moment and is null when the path is null.
     */
    class MediaChooserResult(@SerializedName("tempFilePath") private var tempFilePath: String?,
                             @SerializedName("fileType") private var fileType: String?,
                             @SerializedName("url") private var url: String? = null) : Parcelable {
        @SerializedName("id")
        private val fileId = tempFilePath?.let { FileHelper.md5Base36(it) }

        @SerializedName("size")
        private val fileSize = tempFilePath?.let { File(it).length() }

        /**
         * Reads the strings in the same order writeToParcel writes them: path, type, then url.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(tempFilePath)
            parcel.writeString(fileType)
            parcel.writeString(url)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so that the Parcelable framework finds it as the class's static CREATOR
         * field.
         */
        companion object CREATOR : Parcelable.Creator<MediaChooserResult> {
            override fun createFromParcel(parcel: Parcel): MediaChooserResult {
                return MediaChooserResult(parcel)
            }

            override fun newArray(size: Int): Array<MediaChooserResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
