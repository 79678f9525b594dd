/*
 * Handles a web page's request to open subscription management. It first resolves a
 * TalneNixWindowConfigForServe for the requested scene and appId, or else for the current key. The
 * type field then picks the route: "Google" opens the Play Store subscription page, and "Inside"
 * opens the in-app VIP manager with values from that config. Each route answers the page with an
 * empty JSON object.
 */
package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.subscription.bridge.config.AppConfig
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.callback.MiniProgramHandler
import app.webview.js.BaseScript
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import org.json.JSONObject
import com.renvozo.library.mtsubxml.config.ConfigStore

class TalneNixGoSubscribeSettingsScript(
    activity: Activity, webView: CommonWebView,
    protocolUri: Uri
) :
    BaseScript(activity, webView, protocolUri) {
    override fun execute(): Boolean {
        requestParams(true, object : ParamCallback<Model>(Model::class.java) {
            override fun onReceiveValue(model: Model) {

                // Tries scene plus appId first, then the current key. If neither is a
                // TalneNixWindowConfigForServe, it returns without answering the page. This applies
                // to every type, including Google.
                val config = ConfigStore.getXmlConfigs()[model.scene + model.appId]
                    as? TalneNixWindowConfigForServe ?: (ConfigStore
                    .getCurrentKey().let { ConfigStore.getXmlConfigs()[it] } as? TalneNixWindowConfigForServe
                    ?: return)

                // Matching is exact and case-sensitive; any other type does nothing, and the page
                // gets no answer.
                if (model.type == googleType) {
                    openPlayStoreSettings(model)
                } else if (model.type == insideType) {
                    subscribeWithConfig(model, config)
                }
            }
        })
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    override fun handleEvent(proxy: MiniProgramHandler?) {
    }

    class Model : UnProguard {
        var type: String = ""
        /**
         * Default used when the parameters leave appId unset.
         */
        var appId: String = AppConfig.getDefaultAppId()
        var scene: String = ""
    }

    private val googleType = "Google"
    private val insideType = "Inside"

    private fun subscribeWithConfig(
        model: Model,
        talneNixWindowConfig: TalneNixWindowConfigForServe
    ) {
        (getActivity() as FragmentActivity).let {
            // All arguments come from the resolved config, so the page only chooses which scene's
            // config is used.
            TalneNixXml.openVipManager(
                it,
                talneNixWindowConfig.appId,
                talneNixWindowConfig.themePathInt,
                talneNixWindowConfig.vipManagerImage,
                talneNixWindowConfig.vipGroupId,
                talneNixWindowConfig.googleToken
            )
        }
        // The page is answered only after the VIP manager has been asked to open.
        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), JSONObject()))
    }

    private fun openPlayStoreSettings(model: Model) {
        // Here the answer goes out before the Play Store is opened, the reverse of the Inside
        // route.
        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), JSONObject()))
        TalneNix.openPlayStoreSubscriptions(activity, "")
    }
}
