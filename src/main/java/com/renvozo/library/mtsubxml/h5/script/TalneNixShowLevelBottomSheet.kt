/*
 * Lets a web page open a bottom sheet for choosing a membership level and learn which level the
 * user taps. execute asks for a Model through ModelReceiver, which passes it to
 * showLevelBottomSheet. That method looks up a window config, marks the preferred level and hands
 * the levels to VipSubLevelUpFragment. Each tap comes back through evaluateJavascript under
 * handlerCode, with the Model echoed as params.
 */
package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.billing.model.ProductListData
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.mtsubxml.config.WindowConfigHelper
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.callback.MiniProgramHandler
import app.webview.js.BaseScript
import com.renvozo.library.mtsubxml.ui.VipSubLevelUpFragment
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import java.util.HashMap

class TalneNixShowLevelBottomSheet(activity: Activity, webView: CommonWebView, protocolUri: Uri) :
    BaseScript(activity, webView, protocolUri) {

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    override fun execute(): Boolean {
        requestParams(true, ModelReceiver(Model::class.java))
        return true
    }

    inner class ModelReceiver(clazz: Class<Model>) : ParamCallback<Model>(clazz) {
        override fun onReceiveValue(model: Model) {
            showLevelBottomSheet(model)
        }
    }

    class Model : UnProguard {
        var appId: String = AppConfig.getAppId()
        var scene = ""
        var levels: List<ProductListData.UpLevel> = emptyList()
        var selectedIndex = 0
        var productId = ""
        var trackParams: HashMap<String, String> = hashMapOf()

    }

    override fun handleEvent(handler: MiniProgramHandler?) {

    }

    /**
     * selectedIndex must lie between 0 and levels.size - 1 to mark a level; with three levels and
     * index 1 the preferred flags become 0, 1, 0, and an index outside that range leaves every
     * level at 0.
     */
    fun showLevelBottomSheet(model: Model) {
        // If no config matches the scene and app id, the sheet is not shown and the page gets no
        // reply.
        val config = WindowConfigHelper.getServeConfig(model.scene, model.appId, callerType = "1")
            ?: return
        config.appScene = "1"
        // Mark only the level at the selected index as preferred
        model.levels.forEachIndexed { index, upLevel ->
            upLevel.preferred = if (model.selectedIndex == index) 1 else 0
        }
        // The same level objects the loop just marked are passed on, so the sheet sees the
        // preferred flags.
        VipSubLevelUpFragment().showLevelUp(
            activity as FragmentActivity, config,
            model.levels, model.productId,
            object : VipSubLevelUpFragment.OnLevelClickListener {
                // Every tap sends a new reply, so the page can get several "index" results from
                // one sheet.
                override fun onLevelSelected(position: Int) {
                    val resultJson = HashMap<String, Any>(4)
                    resultJson["index"] = position
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), resultJson))
                }
            }
        )

    }
}
