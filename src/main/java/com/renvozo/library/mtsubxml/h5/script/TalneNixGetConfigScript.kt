/*
 * Answers a web page's request for subscription window configuration. execute reads the page's
 * parameters into Model, and sendConfig replies once through evaluateJavascript with a map of
 * defaultConfig, sceneNames and, when a scene matches, sceneConfig. The scene config comes first
 * from the cached server configuration and SceneConfigHolder. Otherwise it comes from
 * ConfigStore's XML configs, keyed by scene plus appId.
 */
package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import com.renvozo.library.mtsubxml.util.SceneConfigHolder
import app.subscription.bridge.config.AppConfig
import app.subscription.util.ConfigCache
import app.subscription.util.SystemUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.renvozo.library.talnenix.core.gson.GsonUtils
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import app.billing.model.GetConfigAllData
import com.renvozo.library.mtsubxml.config.ConfigStore
import app.webview.callback.MiniProgramHandler

class TalneNixGetConfigScript(
    activity: Activity,
    webView: CommonWebView,
    protocolUri: Uri,
) : BaseScript(activity, webView, protocolUri) {

    override fun execute(): Boolean {
        requestParams(true, object : ParamCallback<Model>(Model::class.java) {
            override fun onReceiveValue(model: Model) {
                sendConfig(model)
            }
        })
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    private fun sendConfig(model: Model) {
        val jsonMap = HashMap<String, Any?>(4)
        (ConfigStore.getXmlConfigs()[ConfigStore.getCurrentKey()] as? TalneNixWindowConfigForServe)?.let {
            // The config object is turned into a map, and appId is overwritten with its string
            // form.
            jsonMap["defaultConfig"] = SystemUtils.objectToMap(it)
                .apply { this["appId"] = it.appId.toString() }
        }
        jsonMap["sceneNames"] = ConfigStore.getPendingKeys()
        val cacheData = GsonUtils.fromJson(
            ConfigCache.loadConfig(activity),
            GetConfigAllData.Data::class.java
        )
        // A cached config whose key equals the requested scene decides the reply. sceneConfig is
        // then taken from SceneConfigHolder even if that lookup gives null, and the early return
        // skips the XML fallback below.
        cacheData?.configs?.let {
            for (item in it) {
                if (model.scene == item.key) {
                    val allSceneConfigs = SceneConfigHolder.sceneConfigs()
                    jsonMap["sceneConfig"] = allSceneConfigs?.get(model.scene)?.apply {
                        this["isOversea"] = if (AppConfig.isOverseas) {
                            1
                        } else {
                            0
                        }
                    }
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode,
                            Meta(params = model),
                            jsonMap
                        )
                    )
                    return
                }
            }
        }
        (ConfigStore.getXmlConfigs()[model.scene + model.appId] as? TalneNixWindowConfigForServe)?.let {
            jsonMap["sceneConfig"] = SystemUtils.objectToMap(it).apply {
                this["appId"] = it.appId.toString()
                // isOversea is sent as 1 or 0 rather than as a boolean, as in the cached branch.
                this["isOversea"] = if (AppConfig.isOverseas) {
                    1
                } else {
                    0
                }
            }
        }
        evaluateJavascript(
            WebViewResult(
                handlerCode,
                Meta(params = model),
                jsonMap
            )
        )
    }

    override fun handleEvent(proxy: MiniProgramHandler?) {
    }

    class Model :
        UnProguard {
        /**
         * Default used when the parameters leave appId unset.
         */
        var appId: String = AppConfig.getDefaultAppId()
        var scene: String = ""
    }
}
