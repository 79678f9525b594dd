/*
 * Asks the web page for its change-phone parameters as soon as it is constructed and forwards them
 * to AccountAnalytics as a platform event.
 */
package account.webjs

import android.app.Activity
import android.net.Uri
import account.access.AccountAnalytics
import app.account.ui.GsonUtil
import app.webview.js.BaseScript
import com.renvozo.library.account.protocol.MeltaZaJsFunChangePhone
import com.renvozo.webview.core.CommonWebView

class ChangePhoneRequest(activity: Activity?, webView: CommonWebView, uri: Uri) : WebRequestHandler(activity, webView, uri) {
    init {
        requestParams(object : BaseScript.ParamCallback<MeltaZaJsFunChangePhone.Model>(MeltaZaJsFunChangePhone.Model::class.java) {
            override fun notify(originalData: String) {
                // The raw JSON string is parsed into ChangePhoneParams. If parsing yields null,
                // nothing is reported.
                val params = GsonUtil.fromJson(originalData, ChangePhoneJsHandler.ChangePhoneParams::class.java) ?: return
                AccountAnalytics.reportPlatformEvent(params.type, params.params)
            }

            override fun onReceiveValue(model: MeltaZaJsFunChangePhone.Model?) {
            }
        })
    }
}
