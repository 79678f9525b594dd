/*
 * Opens the camera screen when a web page calls this JS command, then posts the camera's result
 * back to that page. run requests the call's parameters as a Model, and ModelCallback passes them
 * to openCamera. openCamera starts CameraActivity for a result under request code 9527, with the
 * title and mode extras. When that request comes back with RESULT_OK, onActivityResult takes the
 * shared DataResultHolder result and posts it to JS under handlerCode. The holder is then cleared.
 */
package com.renvozo.camera.js

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.renvozo.camera.bean.DataResultBean
import com.renvozo.camera.ui.CameraActivity
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import app.data.DataResultHolder
import lib.modules.camera.util.DirectController
import app.jsbridge.command2.BaseJsCommand
import app.jsbridge.dispatch.JsScripts
import app.webview.js.BaseScript
import java.util.HashMap

/**
 *@description 打开相机
 */
class OpenCameraCommand : BaseJsCommand {

    /**
     * Time of the last launch in milliseconds. It starts at 0, so the first call always passes the
     * interval check.
     */
    private var lastOpenTime:Long = 0
    /**
     * A call 500 ms after the previous launch is dropped. So is one exactly 800 ms after, because
     * the check is strictly greater than.
     */
    private val MIN_OPEN_INTERVAL = 800

    constructor(activity: FragmentActivity, webview: CommonWebView, uri: Uri) : super(activity, webview ,uri){
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Other request codes and cancelled results post nothing to JS.
        if (requestCode == 9527 && resultCode == Activity.RESULT_OK){
            sendResultToJs(DataResultHolder.getResult())
        }
    }

    override fun run() {
        requestParams(ModelCallback(Model::class.java))
    }

    private fun sendResultToJs(result: DataResultBean?) {
        DirectController.d("MTScript", "回调相机结果给 js， result= $result")
        // status and from are added only when a result exists, and image only when data is
        // non-empty. A null result still posts an empty map.
        val paramMap = HashMap<String?, Any?>(4)
        if (result != null) {
            paramMap["status"] = result.status
            paramMap["from"] = result.from
            if (!TextUtils.isEmpty(result.data)) {
                paramMap["image"] = result.data!!
            }
        }
        postJs(JsScripts.buildPostMessage(handlerCode, paramMap))

        // 清除缓存数据
        DataResultHolder.clearResult()
    }

    internal class Model : UnProguard {
        var title = ""
        var mode = 0
    }

    private fun openCamera(model: Model?) {

        val now = System.currentTimeMillis()
        if (now - lastOpenTime > MIN_OPEN_INTERVAL) {
            lastOpenTime = now

            var intent = Intent(activity, CameraActivity::class.java)
            if (model != null) {
                intent.putExtra("title", model!!.title)
                intent.putExtra("mode", model!!.mode)
            }
            DirectController.d("MTScript", "js 打开相机")
            activity.startActivityForResult(intent, 9527)
        }
    }

    private inner class ModelCallback(c: Class<Model>) : BaseScript.ParamCallback<Model>(c) {
        override fun onReceiveValue(model: Model?) {
          openCamera(model)
        }
    }

}
