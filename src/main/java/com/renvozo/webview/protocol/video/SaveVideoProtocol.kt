/*
 * Saves a video named by the page to storage and reports the result to the page as a WebViewResult
 * tagged with handlerCode. execute parses the request into RequestParams and checks storage write
 * permission. If it is held, saving starts at once; if not, the permission is requested through
 * the command script listener and the dialog's answer either starts the save or sends a 403.
 * saveVideo sends network URLs to the download manager and copies local files through saveStream.
 */
package com.renvozo.webview.protocol.video

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.URLUtil
import androidx.fragment.app.FragmentActivity
import app.io.StorageUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import app.webview.media.saveStream
import app.webview.media.WebViewUtils
import app.webview.permission.WebViewPermissionBean
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.download.MTWebViewDownloadManager
import com.renvozo.webview.fragment.PermissionDeniedFragment
import com.renvozo.webview.fragment.RequestPermissionDialogFragment
import com.renvozo.webview.utils.UnProguard
import java.io.File
import java.io.FileInputStream

internal class SaveVideoProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) :
    BaseScript(activity, commonWebView, protocolUri) {

    override fun execute(): Boolean {
        requestParams1(object : ParamCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(param: RequestParams) {
                // If the web view or activity is already gone, the request ends here and the page
                // gets no reply.
                val commonWebView: CommonWebView = getWebView() ?: return
                val activity = getActivity() as FragmentActivity? ?: return
                if (WebViewUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveVideo(commonWebView, param)
                } else {
                    val permissions = commonWebView.buildPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    val callback: RequestPermissionDialogFragment.PermissionCallback =
                        object : RequestPermissionDialogFragment.PermissionCallback {
                            override fun onPermissionsFinished(permissions: List<WebViewPermissionBean>, grantResults: IntArray) {
                                // Only the first grant result is checked, matching the single
                                // permission that was requested.
                                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    saveVideo(commonWebView, param)
                                } else {
                                    PermissionDeniedFragment(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .show(activity.supportFragmentManager, "PermissionDeniedFragment")
                                    // The original params are echoed back so the page can tell
                                    // which request was refused.
                                    val data = Meta(403, "permission denied", param)
                                    evaluateJavascript(WebViewResult(handlerCode, data))
                                }
                            }
                        }
                    mCommandScriptListener.requestPermissions(activity, permissions, callback)
                }
            }
        })
        // True is returned at once; the actual result reaches the page later through
        // evaluateJavascript.
        return true
    }

    /**
     * Network sources are downloaded; local files are copied to the location
     * given by the app command listener.
     */
    private fun saveVideo(commonWebView: CommonWebView, param: RequestParams) {
        val isVideoNeedDownload: Boolean = URLUtil.isNetworkUrl(param.src)
        if (isVideoNeedDownload) {
            MTWebViewDownloadManager.downloadVideoFromNetwork(
                commonWebView.context,
                param.src
            ) { errorCode: Int, errorMsg: String, path: String ->
                val data = Meta(errorCode, errorMsg)
                val pathMap = mapOf("path" to path)
                evaluateJavascript(WebViewResult(handlerCode, data, pathMap))
            }
            return
        }
        // Resolving to the canonical path removes ".." segments and links, so the prefix checks
        // below compare real locations.
        var srcFile = File(param.src).canonicalFile
        val privateDir = File(commonWebView.context.applicationInfo.dataDir).canonicalPath + File.separator
        val tempDir = File(StorageUtils.getStorageDirPath(commonWebView.context)).canonicalPath + File.separator + "webview_media_tmp"
        // Because && binds tighter than ||, this rejects a source that is missing, or one inside
        // the app's data directory but outside the media temp directory. With a data dir of
        // /data/user/0/pkg, the path /data/user/0/pkg/files/a.mp4 is rejected unless it lies under
        // the temp path. The trailing separator keeps a sibling such as /data/user/0/pkg2 from
        // matching.
        if (!srcFile.exists() || srcFile.path.startsWith(privateDir) && !srcFile.path.startsWith(tempDir)) {
            val data = Meta(500, "invalid url ", param)
            evaluateJavascript(WebViewResult(handlerCode, data))
            return
        }
        // The destination is chosen by the app listener from the original src string and mime
        // type.
        val savePath = getAppCommandScriptListener().getFilePath(
            commonWebView.context, param.src, param.mimeType
        )
        val inputStream = FileInputStream(srcFile)
        val path: String? = inputStream.saveStream(commonWebView.context, savePath, param.mimeType)
        // A null path from saveStream is treated as a failed copy and reported as code 500.
        if (path == null) {
            val data = Meta(500, "保存失败")
            evaluateJavascript(WebViewResult(handlerCode, data))
        } else {
            val data = Meta()
            val pathMap = mapOf("path" to path)
            evaluateJavascript(WebViewResult(handlerCode, data, pathMap))
        }
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    internal class RequestParams : UnProguard {
        /**
         * If the page leaves a key out, Gson keeps the initial value: src stays empty and mimeType
         * stays "video/mp4".
         */
        @SerializedName("src")
        var src: String = ""

        @SerializedName("mimeType")
        var mimeType = "video/mp4"
    }
}
