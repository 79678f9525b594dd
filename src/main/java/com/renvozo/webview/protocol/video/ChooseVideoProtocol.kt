/*
 * Lets a web page pick or record videos and get back local file paths, sizes and thumbnails as a
 * JavaScript result. execute asks for parameters, and ParamsCallback parses them and routes to a
 * chooser dialog, the camera flow or the album flow, based on sourceType. Each flow either
 * launches an intent through ActivityResultFragment, which calls onResult, or builds a RESULT_OK
 * Intent itself and calls onResult directly. onResult gathers uris, then on an IO coroutine turns
 * each into a readable path, copying content into a cache file when needed, and sends tempFiles
 * back. videoChooserParams must be set by ParamsCallback before startCamera, chooseVideo, onResult
 * or sendResultToJs run.
 */
package com.renvozo.webview.protocol.video

import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import app.io.StreamUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.model.video.VideoInfo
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
import com.renvozo.webview.protocol.media.ChooseMediaProtocol
import com.renvozo.webview.utils.UnProguard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream

class ChooseVideoProtocol(
        activity: Activity,
        commonWebView: CommonWebView,
        protocol: Uri
) : BaseScript(activity, commonWebView, protocol), ActivityResultFragment.ResultCallback {

    /**
     * Assigned only in ParamsCallback.onReceiveValue, and read by every later step, so reaching
     * those steps before the params arrive throws UninitializedPropertyAccessException.
     */
    private lateinit var videoChooserParams: VideoChooserParams

    // File recorded by the camera, used when the result carries no uri
    private var pendingFileUri: Uri? = null
    // Output uri given to the camera; skipped when reading picker results
    private var cameraUri: Uri? = null

    override fun execute(): Boolean {
        // In basic mode no chooser opens. The page gets code 401001, and the call still counts as
        // handled.
        if (CommonWebView.isBasicMode()) {
            val result = WebViewResult(handlerCode, Meta(
                code = 401001,
                message = "Disagree Privacy Policy"
            ))
            evaluateJavascript(result)
            return true
        }

        // Params arrive asynchronously through ParamsCallback. Returning true marks the call as
        // handled, and the result is sent later by evaluateJavascript.
        requestParams1(ParamsCallback(VideoChooserParams::class.java))
        return true
    }

    inner class ParamsCallback internal constructor(clazz: Class<VideoChooserParams>) : BaseScript.ParamCallback<VideoChooserParams>(clazz) {
        override fun onReceiveValue(model: VideoChooserParams) {
            // If the activity is gone or is not a FragmentActivity, nothing happens and the page
            // gets no result.
            val activity = getActivity() ?: return
            if (activity !is FragmentActivity) {
                return
            }

            videoChooserParams = model

            // sourceType is an array, so indexOf matches whole elements "camera" and "album". With
            // both, a dialog lets the user choose; with one, that flow starts directly; with
            // neither, no result is ever sent.
            if (model.sourceType.indexOf("camera") != -1 &&
                    model.sourceType.indexOf("album") != -1) {
                val chooserFragment = ChooserFragment(1)
                // The dialog is dismissed after any click. Cancel answers with an empty tempFiles
                // list, and other view ids only dismiss.
                chooserFragment.setOnClickListener {
                    when (it.id) {
                        R.id.tv_camera -> {
                            startCamera(activity, webView)
                        }
                        R.id.tv_gallery -> {
                            chooseVideo(activity, webView)
                        }
                        R.id.tv_cancel -> sendResultToJs(null)
                    }
                    chooserFragment.dismissAllowingStateLoss()
                }
                chooserFragment.show(
                        activity.supportFragmentManager,
                        "ChooserFragment"
                )
            } else if (model.sourceType.indexOf("camera") != -1) {
                startCamera(activity, webView)
            } else if (model.sourceType.indexOf("album") != -1) {
                chooseVideo(activity, webView)
            }
        }

        override fun notify(param: String?) {
            try {
                // A parse failure, or any exception thrown inside onReceiveValue, is reported as
                // code 400 with the raw param string echoed back.
                val model = GsonUtil.fromJson3(param, VideoChooserParams::class.java)
                onReceiveValue(model)
            } catch (e: Exception) {
                val result = WebViewResult(
                    handlerCode,
                    Meta(
                        code = 400,
                        message = e.toString(),
                        params = param
                    ))
                evaluateJavascript(result)
            }
        }
    }

    private fun startCamera(activity: FragmentActivity, webView: CommonWebView) {
        // When the listener hands back an intent, cameraUri and pendingFileUri are stored before
        // launch. onResult can then drop the camera output from picked items and fall back to the
        // recorded file. A non-empty path wins over uri for the fallback.
        getAppCommandScriptListener().captureVideo(activity, webView, videoChooserParams) { intent, path, uri ->
            if (intent != null) {
                cameraUri = uri
                if (!path.isNullOrEmpty()) {
                    pendingFileUri = Uri.fromFile(File(path))
                } else {
                    pendingFileUri = uri
                }
                ActivityResultFragment(intent, this@ChooseVideoProtocol).attachTo(activity)
            } else if (!path.isNullOrEmpty()) {
                val resultIntent = Intent()
                resultIntent.data = Uri.fromFile(File(path))
                onResult(Activity.RESULT_OK, resultIntent)
            } else if (uri != null) {
                val resultIntent = Intent()
                resultIntent.data = uri
                onResult(Activity.RESULT_OK, resultIntent)
            } else {
                // With no intent, path or uri, code 403 is sent with an empty tempFiles list, and
                // onResult is not called.
                val result = WebViewResult(
                    handlerCode,
                    Meta(
                        code = 403,
                        message = "not support",
                        params = videoChooserParams
                    ),
                    mapOf("tempFiles" to emptyList<VideoInfo>())
                )
                evaluateJavascript(result)
            }
        }
    }

    private fun chooseVideo(activity: FragmentActivity, webView: CommonWebView) {
        // The system picker is used only when the camera is supported and useSystemAlbum is true.
        // maxCount is passed as the pick limit.
        if (getAppCommandScriptListener().isCameraSupported() && videoChooserParams.useSystemAlbum) {
            val intent = getAppCommandScriptListener().getPickIntent("video/*", videoChooserParams.maxCount)
            ActivityResultFragment(intent, this@ChooseVideoProtocol).attachTo(activity)
        } else {
            getAppCommandScriptListener().chooseVideo(activity, webView, videoChooserParams) { intent, list ->
                if (intent != null) {
                    ActivityResultFragment(intent, this@ChooseVideoProtocol).attachTo(activity)
                } else if (list != null) {
                    val resultIntent = Intent()
                    // The first uri creates the ClipData and later ones are appended. For an empty
                    // list clipData stays null, so onResult finds no picked items.
                    var i = 0
                    var clipData: ClipData? = null
                    for (uri in list) {
                        if (i++ == 0) {
                            clipData = ClipData(
                                "", arrayOf("video/*"),
                                ClipData.Item(uri)
                            )
                        } else {
                            clipData?.addItem(ClipData.Item(uri))
                        }
                    }
                    resultIntent.clipData = clipData
                    onResult(Activity.RESULT_OK, resultIntent)
                } else {
                    val result = WebViewResult(
                        handlerCode,
                        Meta(
                            code = 403,
                            message = "not support",
                            params = videoChooserParams
                        ),
                        mapOf("tempFiles" to emptyList<VideoInfo>())
                    )
                    evaluateJavascript(result)
                }
            }
        }
    }

    override fun isNeedProcessInterval(): Boolean = true

    override fun onResult(resultCode: Int, data: Intent?) {
        WebViewUtils.logDebug("chooseVideo", "onActivityResult")
        // On any non-OK result, such as the user backing out, an empty list is sent. Camera state
        // is then cleared so a later call cannot reuse stale uris.
        if (resultCode != Activity.RESULT_OK) {
            sendResultToJs(null)
            pendingFileUri = null
            cameraUri = null
            return
        }

        val resultUris = ArrayList<Uri>()
        val maxCount = videoChooserParams.maxCount

        // Sources are read in priority order. The string-list extra comes first; clip data and
        // data are read only if the extra gave nothing, and the pending camera file only if all of
        // these gave nothing.
        val videoList = data?.getStringArrayListExtra("video_chooser_result")
        if (videoList != null) {
            for (str in videoList) {
                // A maxCount of zero or less means no limit. Otherwise, surplus entries are
                // skipped while the loop runs on. For example, countRange [1, 3] with five strings
                // keeps the first three.
                if (maxCount > 0 && resultUris.size >= maxCount) {
                    continue
                }
                // Strings without a content or file prefix are treated as plain paths. For
                // example, "/sdcard/a.mp4" becomes a file uri.
                if (!str.startsWith("content") && !str.startsWith("file")) {
                    resultUris.add(Uri.fromFile(File(str)))
                } else {
                    resultUris.add(Uri.parse(str))
                }
            }
        }

        if (resultUris.isEmpty()) {
            val mClipData = data?.clipData
            val size = mClipData?.itemCount ?: 0
            for (i in 0 until size) {
                if (maxCount > 0 && resultUris.size >= maxCount) {
                    continue
                }
                // size is above zero only when mClipData is non-null, so the !! holds. Items equal
                // to cameraUri are left out.
                val uri = mClipData!!.getItemAt(i).uri
                if (uri != cameraUri) {
                    resultUris.add(uri)
                }
            }

            // The single data uri is added after the clip items, unless it is the camera output or
            // already listed.
            data?.data?.let {
                if (it != cameraUri && !resultUris.contains(it)) {
                    resultUris.add(it)
                }
            }
        }

        if (resultUris.isEmpty()) {
            // Covers a camera that returns RESULT_OK without any data: the file it was told to
            // write is used.
            pendingFileUri?.let {
                resultUris.add(it)
            }
        }

        // Cleared before the async work starts, so the next invocation begins without leftover
        // camera state.
        pendingFileUri = null
        cameraUri = null

        // If the web view is gone, nothing is sent to the page.
        val commonWebView = getWebView() ?: return
        // Path resolution and copying do disk I/O, so they run on Dispatchers.IO inside the view's
        // scope. sendResultToJs is called from that coroutine once all uris are processed.
        commonWebView.viewScope.launch(Dispatchers.IO) {
            val videoList = ArrayList<VideoInfo>()
            resultUris.forEach { uri ->
                val contentResolver = commonWebView.context.contentResolver
                val path = resolveVideoPath(contentResolver, uri)
                WebViewUtils.logDebug("chooseVideo", "savePath $path")

                // A video is returned only if its file exists, is non-empty and a thumbnail was
                // saved. Others are dropped without notice, so tempFiles can be shorter than
                // resultUris.
                if (path != null && File(path).exists() && File(path).length() > 0) {
                    val thumbPath = WebViewUtils.saveImageToCache(commonWebView, path)
                    WebViewUtils.logDebug("chooseVideo", "videoThumbPath $thumbPath")
                    if (!thumbPath.isNullOrEmpty()) {
                        videoList.add(VideoInfo(path, File(path).length(), thumbPath))
                    }
                }
            }
            sendResultToJs(videoList)
        }
    }

    /**
     * Returns the direct path when UrlUtils maps the uri to an existing readable file. Otherwise
     * the content is copied into a cache file named from md5Base36 of the uri path, the web view's
     * hash code and an extension, so a repeat pick of the same uri reuses the copy. Returns null
     * if the activity is missing, hashing returns null, copying fails or an exception is thrown.
     */
    private fun resolveVideoPath(
            contentResolver: ContentResolver,
            uri: Uri
    ): String? {
        val activity = getActivity() ?: return null
        val md5 = FileHelper.md5Base36(uri.path) ?: return null
        val path = UrlUtils.getFilePath(activity, uri)
        if (path != null && File(path).exists() && WebViewUtils.canReadFile(path)) {
            return path
        } else {
            val extension = getFileExtension(contentResolver, uri)
            // An existing cache file is returned without a size check. The length check in
            // onResult then filters out empty copies.
            val tempPath = FileCacheManager.createTempPath(getWebView(), "$md5${webView?.hashCode()}.$extension")
            //若已解析出则直接返回缓存
            return if (File(tempPath).exists()) {
                tempPath
            } else {
                //若之前未解析出则解析，并将流复制到临时文件
                try {
                    val stream = contentResolver.openInputStream(uri)
                    // If the output file cannot be opened, the input stream is closed before
                    // rethrowing. The outer catch then logs the error and returns null.
                    val output = try { FileOutputStream(tempPath) } catch (e: Exception) { stream?.close(); throw e }
                    val isSuccess = StreamUtils.copyStreamQuietly(stream, output)
                    if (isSuccess) {
                        tempPath
                    } else {
                        // The partial file is deleted so that the existence check above does not
                        // treat it as a finished copy next time.
                        File(tempPath).delete()
                        null
                    }
                } catch (e: Exception) {
                    WebViewUtils.logError(
                        "chooseVideo",
                        e.toString(),
                        e
                    )
                    null
                }
            }
        }
    }

    /**
     * For file uris, the extension is taken from the path. For other uris, the MIME type is mapped
     * through MimeTypeMap, falling back to the subtype after "/" when it has at least two
     * characters; a MIME type of "video/abc" that MimeTypeMap cannot map gives "abc". When no
     * extension is found, "mp4" is used.
     */
    private fun getFileExtension(
            contentResolver: ContentResolver,
            uri: Uri
    ): String? {
        var extension: String? = if ("file" == uri.scheme) {
            File(uri.path!!).extension
        } else {
            val mime = contentResolver.getType(uri)
            var ex = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
            if (ex == null && !mime.isNullOrEmpty()) {
                val index = mime.indexOf("/")
                if (index > 0 && index < mime.length - 2) {
                    ex = mime.substring(index + 1)
                }
            }
            ex
        }
        if (extension == null) {
            extension = "mp4"
        }
        return extension
    }

    /**
     * A null list is sent as an empty tempFiles list. Cancel and success share this shape, with
     * the params echoed in Meta.
     */
    private fun sendResultToJs(list: List<VideoInfo>?) {
        evaluateJavascript(WebViewResult(
                handlerCode,
                Meta(params = videoChooserParams),
                mapOf("tempFiles" to (list ?: emptyList<VideoInfo>()))
        ))
    }

    /**
     * Filled by Gson from the page's JSON. Fields the JSON leaves out keep the defaults below,
     * such as both sources allowed and a single video.
     */
    class VideoChooserParams() : UnProguard {
        @SerializedName("sourceType")
        internal var sourceType = arrayOf("album", "camera")

        @SerializedName("camera")
        var camera = "back"

        @SerializedName("maxDuration")
        var maxDuration = 60f

        @SerializedName("countRange")
        internal var countRange = arrayOf(1, 1)

        @SerializedName("extraBizData")
        var extraBizData = ""

        @SerializedName("minDuration")
        var minDuration = 0f

        @SerializedName("sameSelected")
        var sameSelected: Boolean = false

        @SerializedName("showUploadTips")
        var showUploadTips = false

        @SerializedName("useSystemAlbum")
        var useSystemAlbum = false

        /**
         * Any camera value other than "back" selects the front camera.
         */
        val frontCamera: Boolean
            get() = camera != "back"

        /**
         * countRange holds the minimum count first and the maximum second. onResult treats a
         * maximum of zero or less as unlimited.
         */
        val minCount: Int
            get() = countRange[0]

        val maxCount: Int
            get() = countRange[1]

        /**
         * Copies the fields shared with MediaChooserParams, so a media request can drive this
         * video flow.
         */
        constructor(mediaChooserParams: ChooseMediaProtocol.MediaChooserParams) : this() {
            sourceType = mediaChooserParams.sourceType
            camera = mediaChooserParams.camera
            maxDuration = mediaChooserParams.maxDuration
            minDuration = mediaChooserParams.minDuration
            countRange = mediaChooserParams.countRange
            sameSelected = mediaChooserParams.sameSelected
            showUploadTips = mediaChooserParams.showUploadTips
            extraBizData = mediaChooserParams.extraBizData
            useSystemAlbum = mediaChooserParams.useSystemAlbum
        }
    }
}
