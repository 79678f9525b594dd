/*
 * Bridges a web page's request to the TalneNix command channel and sends the answer back to the
 * page. execute asks for the call's parameters as a Model through ModelReceiver, which hands the
 * Model to sendRequest. sendRequest adds an app id, builds a CommandRequestData and, in the
 * callback, packs data, statusCode and headers into a map. That map goes back through
 * evaluateJavascript under handlerCode, with the Model echoed as the reply's params.
 */
package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import app.billing.model.AgentData
import app.billing.model.CommandRequestData
import app.subscription.bridge.config.AppConfig
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.callback.MiniProgramHandler
import app.webview.js.BaseScript
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import java.util.HashMap

class TalneNixRequestScript(activity: Activity, webView: CommonWebView, protocolUri: Uri) :
    BaseScript(activity, webView, protocolUri) {

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    override fun execute(): Boolean {
        // Returning true does not mean the request has run; it starts only once ModelReceiver gets
        // the parsed Model.
        requestParams(true, ModelReceiver(Model::class.java))
        return true
    }

    inner class ModelReceiver(clazz: Class<Model>) : ParamCallback<Model>(clazz) {
        override fun onReceiveValue(model: Model) {
            sendRequest(model)
        }
    }

    /**
     * Each field has a default, so a Model always holds non-null values; appId is read from
     * AppConfig when the Model is built.
     */
    class Model : UnProguard {
        var url = ""
        var method = ""
        var header: HashMap<String, String> = hashMapOf()
        var data: HashMap<String, String> = hashMapOf()
        var timeout = 0L
        var appId: String = AppConfig.getAppId()
        var scene = ""
    }

    override fun handleEvent(handler: MiniProgramHandler?) {

    }

    fun sendRequest(model: Model) {
        // An app_id the page already put in data wins; for example, {"q":"1"} becomes
        // {"q":"1","app_id":appId}.
        if (!model.data.containsKey("app_id")) {
            model.data["app_id"] = model.appId
        }
        // The path gets a leading slash, so url "v1/list" is sent as "/v1/list", and the caller is
        // identified by user id or gid.
        TalneNix.commandRequest(
            CommandRequestData(
                "/" + model.url, model.method, model.header, model.timeout, model.data,
                AccountsBaseUtil.getUserIdOrGid()
            ),
            object : TalneNix.CommandCallback {
                override fun onResult(returnBody: AgentData) {
                    val bodyJson = HashMap<String, Any?>()
                    bodyJson["data"] = returnBody.data
                    bodyJson["statusCode"] = returnBody.statusCode
                    val headerMap: MutableMap<String, String> = HashMap()
                    // The "header" key is added only when the response has headers; pairs are
                    // copied by index, and a repeated name keeps its last value.
                    returnBody.header?.let {
                        for (i in 0 until it.size) {
                            val name = it.name(i)
                            val value = it.value(i)
                            headerMap[name] = value
                        }
                        bodyJson["header"] = headerMap
                    }
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), bodyJson))
                }
            })
    }
}
