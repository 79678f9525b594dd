/*
 * Lets a web page open one of several membership screens by name. execute registers
 * VipModelReceiver, whose onReceiveValue passes the received Model to handleModel. handleModel
 * builds a window config from scene and appId, picks a screen by the model's type, and then
 * answers the page with a WebViewResult carrying handlerCode and the model. The renew and
 * account-error screens take their theme and ids from that config; the bean balance screen uses
 * scene and appId directly.
 */
package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.config.WindowConfigHelper
import app.subscription.bridge.config.AppConfig
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.callback.MiniProgramHandler
import app.webview.js.BaseScript
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

public class TalneNixShowVipDialogScript(activity: Activity, webView: CommonWebView, protocolUri: Uri) : BaseScript(
    activity,
    webView,
    protocolUri
) {

    override fun execute(): Boolean {
        requestParams(true, VipModelReceiver())
        return true
    }

    fun handleModel(model: Model) {
        // A null config ends handling here, before any screen opens and without any reply to the
        // page.
        val serveWindowConfigForServe = WindowConfigHelper.buildServeConfig(model.scene, model.appId, callerType = "1") ?: return
        // type is matched case-sensitively against the constant fields below; a value that matches
        // none of them opens nothing but still gets the reply.
        when (model.type) {
            agreementType -> {
                showAgreement()
            }
            renewType -> {
                showRenewDialog(serveWindowConfigForServe)
            }
            exchangeType -> {
                showExchange()
            }
            successType -> {
                showSuccess()
            }
            beanBalanceType -> {
                showBeanBalance(model.scene, model.appId)
            }
            accountErrorType -> {
                showVipCenter(serveWindowConfigForServe)
            }
        }
        // The reply is sent right after the screen is asked to open, so it does not report what
        // the user did there.
        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model)))
    }

    /* 用户协议 */
    fun showAgreement() {
    }

    /* 兑换码 */
    fun showExchange() {
    }

    /* 兑换码成功 */
    fun showSuccess() {
    }

    /**
     * 打开美豆账户
     */
    fun showBeanBalance(scene: String, appId: String) {
        TalneNixXml.showAccountBalance(
            activity = activity as FragmentActivity,
            configKey = scene,
            appId = appId.toLong(),
            needCheckRedeem = false
        )
    }

    /**
     * 处理 Renew 类型
     */
    fun showRenewDialog(configForServe: TalneNixWindowConfigForServe) {
        TalneNixXml.showAlertDialog(
            activity = activity,
            res = configForServe.themePathInt
        )
    }

    /**
     * 打开会员中心
     */
    fun showVipCenter(configForServe: TalneNixWindowConfigForServe) {
        TalneNixXml.showVipDialogFragment(
            (activity as FragmentActivity),
            configForServe.themePathInt,
            configForServe.appId,
            configForServe.vipGroupId
        )
    }

    // 接收 H5 传过来的参数
    class Model : UnProguard {
        /**
         * Defaults to AppConfig.getAppId(), which is read each time a Model is constructed.
         */
        var appId: String = AppConfig.getAppId()
        var scene = ""

        // 打开弹框、页面类型
        var type = ""
    }

    inner class VipModelReceiver : ParamCallback<Model>(Model::class.java) {
        override fun onReceiveValue(model: Model) {
            handleModel(model)
        }
    }

    /**
     * Instance fields holding the type names the page sends; handleModel compares each of them
     * with Model.type.
     */
    @JvmField
    val agreementType = "Agreement"
    @JvmField
    val renewType = "Renew"
    @JvmField
    val exchangeType = "Exchange"
    @JvmField
    val successType = "Success"
    @JvmField
    val beanBalanceType = "BeanBalance"
    @JvmField
    val accountErrorType = "AccountError"

    override fun handleEvent(miniProgramHandler: MiniProgramHandler?) {}

    override fun isNeedProcessInterval(): Boolean {
        return true
    }
}
