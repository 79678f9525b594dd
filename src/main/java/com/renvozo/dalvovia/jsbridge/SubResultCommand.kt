/*
 * Lets a web page ask whether the current user holds an active subscription. run requests
 * parameters, and SubResultCallback passes a non-null Model through the companion's dispatchModel
 * to handleSubResult, which picks a path by the model's mode. Mode 0 with a logged-in account and
 * a non-empty uid queries SubscribeHelper, and the success or error callback of that query posts
 * the status. Every other branch posts its status at once. Each reply goes through
 * sendStatusResult, which builds a map and posts it to the page through JsScripts and postJs.
 */
package com.renvozo.dalvovia.jsbridge

import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import account.api.MeltaZa
import app.billing.model.ApiError
import app.billing.model.VipInfoData
import app.jsbridge.command2.BaseJsCommand
import app.jsbridge.dispatch.JsScripts
import app.jsbridge2.JsExecuteListener
import app.dalvovia.subscribe.SubscribeHelper
import app.system.DataReport
import com.renvozo.dalvovia.init.account.AccountHelper
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

/**
 * 查询订阅结果
 */
class SubResultCommand(fragment: Fragment, webView: CommonWebView, uri: Uri, listener: JsExecuteListener) :
    BaseJsCommand(fragment.activity as FragmentActivity, webView, uri) {

    override fun run() {
        requestParams(SubResultCallback(Model::class.java))
    }

    inner class SubResultCallback(jsonObject: Class<Model>) : ParamCallback<Model>(jsonObject) {
        override fun onReceiveValue(model: Model?) {
            // A null model gets no reply at all from this command.
            model?.let {
                dispatchModel(this@SubResultCommand, it)
            }
        }
    }

    /**
     * 发送订阅结果
     * 0: 订阅成功
     * 1: 订阅失败
     * 2: 查询用户身份失败
     * 3: 用户未登录
     * 5: 未知错误
     */
    private fun sendStatusResult(status: Int, invalidTime: Long? = null, subType: Int? = null,
                         apiError: ApiError? = null) {
        val resultMap = HashMap<String, Any>(8)
        resultMap["status"] = status
        // Error fields appear only when an ApiError is passed, which in this class happens only
        // for status 2; errorDomain is always sent as an empty string.
        apiError?.let {
            resultMap["errorCode"] = it.errorCode
            resultMap["errorDesc"] = it.errorMsg
            resultMap["errorDomain"] = ""
        }
        invalidTime?.let {
            resultMap["invalidTime"] = it
        }
        subType?.let {
            // The subscription type is sent as a string, so sub_type 2 becomes "2" in the reply.
            resultMap["type"] = it.toString()
        }
        val result = JsScripts.buildPostMessage(
            handlerCode,
            resultMap
        )
        postJs(result)
    }

    /**
     * 回调订阅结果
     */
    private fun handleSubResult(model: Model) {
        when (model.mode) {
            1 -> {
                sendStatusResult(5)
                DataReport.reportCheckVipFailed("", "", "")
            }
            0    -> {
                val uid: String = MeltaZa.getUid()
                // Status 3 is sent if the account is not logged in or the uid is empty; the VIP
                // query runs only when both checks pass.
                if (AccountHelper.isLoggedIn() && !TextUtils.isEmpty(uid)) {
                    SubscribeHelper.queryVipInfo(1, uid, object : SubscribeHelper.VipInfoCallback {
                        override fun onSuccess(vipInfoData: VipInfoData) {
                            // A successful query still replies status 1 when is_vip is false; only
                            // active members get invalidTime and type in the reply.
                            if (vipInfoData.is_vip) {
                                sendStatusResult(0, vipInfoData.invalid_time, vipInfoData.sub_type)
                            } else {
                                sendStatusResult(1)
                            }
                        }

                        override fun onError(errorData: ApiError) {
                            sendStatusResult(2, apiError = errorData)
                        }
                    })
                } else {
                    sendStatusResult(3)
                    DataReport.reportCheckVipFailed("", "", "")
                }
            }
            else                               -> sendStatusResult(5)
        }
    }

    companion object {
        @JvmStatic
        private fun dispatchModel(
            subResultCommand: SubResultCommand,
            model: Model
        ) {
            subResultCommand.handleSubResult(model)
        }
    }

    /**
     * 入参 Model
     */
    class Model : UnProguard {
        var mode = 0
    }
}
