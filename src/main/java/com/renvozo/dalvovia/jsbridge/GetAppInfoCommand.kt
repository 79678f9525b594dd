/*
 * Answers a web page's request for app information over the JS bridge. run asks the base command
 * for parameters, and AppInfoCallback replies once they arrive; Model has no fields, so its
 * contents do not affect the reply. The reply holds the application's uuid, a camera-permission
 * value and the channel from AppUtil. JsScripts turns these three values into a post-message
 * script under this command's handlerCode, and postJs sends it to the page.
 */
package com.renvozo.dalvovia.jsbridge

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.jsbridge.command2.BaseJsCommand
import app.jsbridge.dispatch.JsScripts
import app.jsbridge2.JsExecuteListener
import app.system.AppUtil
import app.system.log.AppLogger
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

/**
 * 获取 App 信息
 *
 */
class GetAppInfoCommand(
    fragment: Fragment,
    webView: CommonWebView, uri: Uri, listener: JsExecuteListener
) : BaseJsCommand(fragment.activity as FragmentActivity, webView, uri) {

    override fun run() {
        requestParams(AppInfoCallback(Model::class.java))
    }

    inner class AppInfoCallback(jsonObject: Class<Model>?) :
        ParamCallback<Model>(jsonObject) {
        override fun onReceiveValue(model: Model?) {
            AppLogger.log("GetAppInfoCommand", "onReceiveValue: ")
            // The reply is sent even when model is null, since the request carries no inputs.
            replyAppInfo(this@GetAppInfoCommand)
        }
    }

    /**
     * 回复 App 信息
     */
    private fun sendInfoReply(uuid: String, permissionCapacity: Int, channelId: String) {
        // Capacity 3 matches the three entries the reply always holds.
        val resultMap = HashMap<String, Any>(3)
        resultMap["uuid"] = uuid
        resultMap["camera"] = permissionCapacity
        resultMap["channel"] = channelId
        val result = JsScripts.buildPostMessage(
            handlerCode,
            resultMap
        )
        postJs(result)
    }

    /**
     * 回复 App 基本信息
     * 包括：授权能力
     * 3：已授予相机权限 0：未授予相机权限
     */
    private fun sendAppInfo() {
        val uuid: String = DALVOVIAApplication.uuid
        // Permission is checked against the host activity each time a reply is built, so a grant
        // made after the page loaded shows up on the next call.
        val havePermission =
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        val permissionCapacity = if (havePermission) 3 else 0
        val channelId: String = AppUtil.getChannel(activity)
        sendInfoReply(uuid, permissionCapacity, channelId)
    }

    /**
     * 入参 Model
     */
    class Model : UnProguard

    companion object {
        private fun replyAppInfo(getAppInfoCommand: GetAppInfoCommand) {
            getAppInfoCommand.sendAppInfo()
        }
    }
}
