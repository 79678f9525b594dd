/*
 * Shares a note built from web page parameters through XhsShareSdk and reports the outcome back to
 * the page. run requests parameters, and a non-null Model goes through the companion's handleModel
 * to shareNote. shareNote validates the input and builds an XhsNote with title, content, images
 * and an optional video. It then sets a share callback through a static setter on XhsShareSdk and
 * starts the share. Both callback outcomes report the result, post a code and description through
 * sendResult, and then clear the callback with setShareCallback(null).
 */
package com.renvozo.dalvovia.jsbridge

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.jsbridge.command2.BaseJsCommand
import app.jsbridge.dispatch.JsScripts
import app.jsbridge2.JsExecuteListener
import app.system.DataReport
import app.system.log.AppLogger
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean
import com.xingin.xhssharesdk.model.sharedata.XhsNote
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean

/**
 * 小红书分享
 */
class XhsShareCommand(
    fragment: Fragment,
    webView: CommonWebView, uri: Uri, listener: JsExecuteListener
) : BaseJsCommand(fragment.activity as FragmentActivity, webView, uri) {

    private val tag = "XhsShareCommand"

    override fun run() {
        requestParams(XhsShareModelCallback(Model::class.java))
    }

    inner class XhsShareModelCallback(jsonObject: Class<Model>?) :
        ParamCallback<Model>(jsonObject) {
        override fun onReceiveValue(model: Model?) {
            model?.let {
                handleModel(this@XhsShareCommand, it)
            }
        }
    }

    /**
     * Every reply from this command carries only code and desc; for example, missing media gives
     * code 3 with an empty desc.
     */
    private fun sendResult(code: Int, msg: String) {
        val resultMap = HashMap<String, Any>(2)
        resultMap["code"] = code
        resultMap["desc"] = msg
        val result = JsScripts.buildPostMessage(
            handlerCode,
            resultMap
        )
        postJs(result)
    }

    private fun shareNote(model: Model) {
        AppLogger.log(tag, "model: $model")
        // Input is rejected with code 3 only when there are neither images nor a video URL; an
        // empty title or content is still shared.
        if (model.images.isNullOrEmpty()) {
            if (model.videoURL.isNullOrEmpty()) {
                // 入参错误
                sendResult(3, "")
                return
            }
        }
        // 设置标题、内容、文件
        val xhsNote = XhsNote()
        xhsNote.setTitle(model.title)
        xhsNote.setContent(model.content)
        // 图片
        val list = ArrayList<XhsImageResourceBean>()
        // Each image URL becomes a resource bean; with no images the note still gets an
        // XhsImageInfo built from an empty list.
        model.images?.forEach {
            XhsImageResourceBean.fromUrl(it).let { image -> list.add(image) }
        }
        val xhsImageInfo = XhsImageInfo(list)
        xhsNote.setImageInfo(xhsImageInfo)
        // 视频
        val videoUrl = model.videoURL
        // A cover without a video URL is discarded, because video info is built only when a video
        // resource exists; otherwise setVideoInfo receives null.
        val videoResource = if (videoUrl != null) {
            XhsVideoResourceBean.fromUrl(videoUrl)
        } else {
            null
        }
        val videoCover = model.videoCover
        val imgResourceBean = if (videoCover != null) {
            XhsImageResourceBean.fromUrl(videoCover)
        } else {
            null
        }
        val xhsVideoInfo = if (videoResource != null) {
            XhsVideoInfo(videoResource, imgResourceBean)
        } else {
            null
        }
        xhsNote.setVideoInfo(xhsVideoInfo)
        // 分享
        AppLogger.log(tag, "context is $activity")
        // The start is reported before the share runs, so every result report below follows a
        // start report.
        DataReport.reportXhsShareStart()
        XhsShareSdk.setShareCallback(object : XhsShareCallback {
            override fun onSuccess(sessionId: String?) {
                AppLogger.logDebug(tag, "")
                // 回复 Web 分享成功
                DataReport.reportXhsShareResult(0, -10000000, "")
                // Success replies the fixed code -10000000 with an empty description, and the data
                // report records result 0 with the same code.
                replyResult(this@XhsShareCommand, -10000000, "")
                // 移除分享回调
                removeShareCallback(this@XhsShareCommand)
            }

            override fun onError(sessionId: String, errorCode: Int, errorMessage: String, throwable: Throwable?) {
                AppLogger.logDebug(
                    tag,
                    "onError: 分享失败 sessionId: $sessionId, errorCode: $errorCode, errorMessage: $errorMessage, throwable: $throwable"
                )
                // 回复 Web 错误错误信息
                DataReport.reportXhsShareResult(1, errorCode, errorMessage)
                // On error, the SDK's own errorCode and errorMessage go to the page unchanged, so
                // their meaning comes from the SDK.
                replyResult(this@XhsShareCommand, errorCode, errorMessage)
                // 移除分享回调
                removeShareCallback(this@XhsShareCommand)
            }
        })
        XhsShareSdk.shareNote(activity, xhsNote)
    }

    private fun removeShareCallback() {
        AppLogger.log(tag, "removeXhsShareCallback: ")
        XhsShareSdk.setShareCallback(null)
    }

    /**
     * 入参 Model
     */
    class Model : UnProguard {
          var title = ""

          var content = ""

          var images: Array<String?>? = null

          var videoURL: String? = null

          var videoCover: String? = null

        /**
         * contentToString prints the image URLs themselves, not an array reference, in the
         * shareNote log.
         */
        override fun toString(): String {
            return "Model(title='$title', content='$content', images=${images?.contentToString()}, videoURL=$videoURL, videoCover=$videoCover)"
        }
    }

    companion object {
        @JvmStatic
        private fun replyResult(xhsShareCommand: XhsShareCommand, code: Int, msg: String) {
            xhsShareCommand.sendResult(code, msg)
        }

        @JvmStatic
        private fun handleModel(
            xhsShareCommand: XhsShareCommand,
            model: Model
        ) {
            xhsShareCommand.shareNote(model)
        }

        @JvmStatic
        private fun removeShareCallback(xhsShareCommand: XhsShareCommand) {
            xhsShareCommand.removeShareCallback()
        }
    }
}
