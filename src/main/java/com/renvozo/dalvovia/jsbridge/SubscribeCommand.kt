/*
 * Starts a subscription purchase from a web page and reports how it ended.
 * SubscribeCallback.notify receives the raw parameter JSON and stores every field the window needs
 * beyond Model in extraParams. onReceiveValue passes a non-null Model through handleModel to
 * subscribe, which opens SubscribeHelper.showTalneNixWindow with the model's fields and
 * extraParams. The PayCallback answers through sendStatus with status 1, 0 or 3. extraParams is
 * filled in notify and read in subscribe, so the window gets the extra fields only if notify has
 * run before the model is handled.
 */
package com.renvozo.dalvovia.jsbridge

import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.billing.model.ApiError
import app.billing.model.PayResultData2
import app.jsbridge.command2.BaseJsCommand
import app.jsbridge.dispatch.JsScripts
import app.jsbridge2.JsExecuteListener
import app.dalvovia.subscribe.SubscribeHelper
import app.stub.EmptyStub
import app.system.log.AppLogger
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.renvozo.dalvovia.network.gsonadapter.MapDefaultAdapter
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import org.greenrobot.eventbus.EventBus

/**
 * 发起订阅
 */
class SubscribeCommand(fragment: Fragment, webView: CommonWebView, uri: Uri, listener: JsExecuteListener) :
    BaseJsCommand(fragment.activity as FragmentActivity, webView, uri) {

    // 传给订阅弹窗的额外参数
    private var extraParams: HashMap<String, Any> = HashMap()

    override fun run() {
        requestParams(SubscribeCallback(Model::class.java))
    }

    /**
     * 公版
     */
    private fun subscribe(model: Model) {
        AppLogger.log(tag, model.toString())
        // A missing or empty bizCode replies status 4 without opening any window.
        if (TextUtils.isEmpty(model.bizCode)) {
            sendStatus(4)
        } else {
            // If the activity is not a FragmentActivity, no window is shown and no status is ever
            // sent.
            val fragmentActivity = activity as? FragmentActivity
            if (fragmentActivity != null) {
                SubscribeHelper.showTalneNixWindow(
                    fragmentActivity,
                    model.configKey,
                    model.bizCode,
                    model.from,
                    model.clothes,
                    extraParams,
                    object : SubscribeHelper.PayCallback {
                        override fun onPaySuccess(data: PayResultData2) {
                            // onPaySuccess only means the pay flow returned; isSucceed picks
                            // status 1 or status 0, and status 0 carries the returned error data.
                            if (data.isSucceed) {
                                sendStatus(1)
                                // 发送订阅成功事件
                                EventBus.getDefault().post(EmptyStub())
                            } else {
                                replyStatusResult(this@SubscribeCommand, 0, data.errorData)
                            }
                        }

                        override fun onCancel() {
                            sendStatus(3)
                        }
                    }
                )
            }
        }
    }

    /**
     * 发送订阅结果
     * 0: 订阅失败
     * 1: 订阅成功
     * 3: 用户取消订阅
     * 4: 参数错误
     */
    private fun sendStatus(status: Int, apiError: ApiError? = null) {
        val resultMap = HashMap<String, Any>(4)
        resultMap["status"] = status
        // Error fields are added only when an ApiError is present; errorDomain is always sent
        // empty.
        apiError?.let {
            resultMap["errorCode"] = it.errorCode
            resultMap["errorDesc"] = it.errorMsg
            resultMap["errorDomain"] = ""
        }
        val result = JsScripts.buildPostMessage(
            handlerCode,
            resultMap
        )
        postJs(result)
    }

    companion object {
        private const val tag = "SubscribeCommand"

        @JvmStatic
        private fun replyStatusResult(subscribeCommand: SubscribeCommand, status: Int, error: ApiError?) {
            subscribeCommand.sendStatus(status, error)
        }

        @JvmStatic
        private fun getExtraParams(subscribeCommand: SubscribeCommand): HashMap<String, Any> {
            return subscribeCommand.extraParams
        }

        @JvmStatic
        private fun setExtraParams(subscribeCommand: SubscribeCommand, hashMap: HashMap<String, Any>) {
            subscribeCommand.extraParams = hashMap
        }

        @JvmStatic
        private fun handleModel(
            subscribeCommand: SubscribeCommand,
            model: Model
        ) {
            subscribeCommand.subscribe(model)
        }
    }

    inner class SubscribeCallback(jsonObject: Class<Model>) : ParamCallback<Model>(jsonObject) {
        override fun onReceiveValue(model: Model?) {
            AppLogger.log(tag, "onReceiveValue: ")
            model?.let {
                handleModel(this@SubscribeCommand, it)
            }
        }

        override fun notify(value: String?) {
            AppLogger.log(tag, "notify: value: $value")
            // 获取其他参数
            val gson = GsonBuilder()
                .registerTypeAdapter(SubscribeTypeToken().type, MapDefaultAdapter())
                .create()
            setExtraParams(
                this@SubscribeCommand,
                gson.fromJson(value, HashMap::class.java) as HashMap<String, Any>
            )
            // configKey, from and clothes are removed because subscribe already passes them to the
            // window as separate arguments; any key left in the map goes to the window through
            // extraParams.
            getExtraParams(this@SubscribeCommand).remove("configKey")
            getExtraParams(this@SubscribeCommand).remove("")
            getExtraParams(this@SubscribeCommand).remove("from")
            getExtraParams(this@SubscribeCommand).remove("clothes")

            // Logs each remaining key and value, which shows exactly what the window will receive.
            for (mutableEntry in getExtraParams(this@SubscribeCommand).entries) {
                AppLogger.log(tag, "key: ${mutableEntry.key} value: ${mutableEntry.value}")
            }

            // The base notify runs only after extraParams has been stored.
            super.notify(value)
        }

        inner class SubscribeTypeToken : TypeToken<HashMap<String, Any>>()
    }

    /**
     * 入参 model
     */
    class Model : UnProguard {
        var configKey = ""
        var bizCode = ""
        var from = ""
        var clothes = ""
    }
}
