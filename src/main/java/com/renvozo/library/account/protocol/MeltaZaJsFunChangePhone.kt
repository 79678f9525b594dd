/*
 * Opens the native phone-change flow from a web page and builds the scripts that report the result
 * back to it. handle wraps the request in ChangePhoneRequest, whose init asks the page for its
 * parameters. When the callback's notify fires, the bind screen starts with that request's handler
 * code. startBindActivity launches a verify-phone screen that carries a change-phone intent as its
 * next step. The companion's builders turn results into a javascript: call to
 * WebviewJsBridge.postMessage, keyed by the intent's handle_code extra.
 */
package com.renvozo.library.account.protocol

import account.webjs.UriHandler
import account.webjs.WebRequestHandler
import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.account.ui.GsonUtil
import com.renvozo.library.account.activity.bind.MeltaZaBindActivity
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import app.webview.js.BaseScript
import org.json.JSONObject
import java.util.HashMap

class MeltaZaJsFunChangePhone : UriHandler() {
    class Model : UnProguard
    class ChangePhoneRequest(private val activity: Activity, view: CommonWebView, uri: Uri, val phone: MeltaZaJsFunChangePhone) : WebRequestHandler(activity, view, uri) {

        init {
            requestParams(ChangePhoneCallback(this, phone, activity, MeltaZaJsFunChangePhone.Model::class.java))
        }

        private inner class ChangePhoneCallback(val request: ChangePhoneRequest, private val phone: MeltaZaJsFunChangePhone, private val activity: Activity, modelClazz: Class<Model>) : BaseScript.ParamCallback<Model>(modelClazz) {

            override fun onReceiveValue(model: MeltaZaJsFunChangePhone.Model?) {
            }

            /**
             * org.json throws JSONException on malformed text, so an unparsable value stops here
             * and the bind screen does not start.
             */
            override fun notify(value: String) {
                JSONObject(value)
                val handlerCode = request.handlerCode
                phone.startBindActivity(activity, handlerCode)
            }
        }
    }

    override fun onStart(uri: Uri) {

    }

    override fun onFinish(uri: Uri) {

    }

    override fun handle(uri: Uri, activity: Activity?, webView: CommonWebView): Boolean {
        activity ?: return false

        val changePhoneRequest = ChangePhoneRequest(activity, webView, uri, this)
        val handlerCode = changePhoneRequest.handlerCode
        // The bind screen starts at once only when the request has no handler code; otherwise it
        // starts later from notify.
        if (handlerCode == null || handlerCode.isEmpty()) {
            startBindActivity(activity, handlerCode)
        }
        return true
    }

    /**
     * 启动绑定页面
     */
    private fun startBindActivity(activity: Activity, handlerCode: String) {
        val verifyPhoneIntent = MeltaZaBindActivity.createIntent(activity, BindUIMode.VERIFY_BIND_PHONE, handlerCode)
        // The verify screen carries the change-phone intent under next_intent, and both intents
        // use the same handler code.
        verifyPhoneIntent.putExtra("next_intent", MeltaZaBindActivity.createIntent(activity, BindUIMode.CHANGE_PHONE, handlerCode))
        // When getPageListener returns null, nothing is launched and no error is raised.
        getPageListener()?.startIntentForResult(verifyPhoneIntent)
    }

    companion object messageBuilder {

        /**
         * Only one branch fills the map. Under review it holds is_under_review, phone_cc and
         * phone; otherwise it holds code when code is non-empty. With isUnderReview false and code
         * null, data serializes as an empty JSON object.
         */
        fun buildVerifyScript(intent: Intent, isUnderReview: Boolean, code: String?, region: String?, phone: String?): String {
            val map = HashMap<String, Any?>()
            if (isUnderReview) {
                map["is_under_review"] = true
                map["phone_cc"] = region
                map["phone"] = phone
            } else if (!code.isNullOrEmpty()) {
                map["code"] = code
            }

            // The handle_code extra is inserted without quotes, so the page receives it as a raw
            // JavaScript expression for the handler field.
            return "javascript:WebviewJsBridge.postMessage({handler: ${intent.getStringExtra("handle_code")}, data:${GsonUtil.toJson(map)}});"
        }

        fun buildChangedPhoneScript(intent: Intent, phoneCC: String, phoneNum: String): String {
            val map = HashMap<String, Any?>()
            map["phone"] = phoneNum
            map["phone_cc"] = phoneCC
            // is_changed sets this message apart from the verify script, which never sends that
            // key.
            map["is_changed"] = true
            return "javascript:WebviewJsBridge.postMessage({handler: ${intent.getStringExtra("handle_code")}, data:${GsonUtil.toJson(map)}});"
        }
    }
}
