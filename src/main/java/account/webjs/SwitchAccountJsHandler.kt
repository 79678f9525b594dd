/*
 * Opens the account-switch screen from a web page and later builds the script that tells that page
 * the outcome. handle records the switch start time and the current access token in the companion,
 * then launches SwitchAccountActivity with the request's handler code. When the result comes back,
 * attachSwitchScript compares the cached token with the current one. From that it chooses between
 * posting new tokens, reloading the web view or posting a cancel.
 */
package account.webjs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.SwitchAccountActivity
import com.renvozo.webview.core.CommonWebView
import account.api.MeltaZa
import app.account.ui.GsonUtil

/**
 * WebView 切换账号
 */
class SwitchAccountJsHandler : UriHandler() {
    private var lastClickTime: Long = 0

    override fun onStart(uri: Uri) {
    }

    override fun onFinish(uri: Uri) {
    }

    override fun handle(uri: Uri, activity: Activity?, webView: CommonWebView): Boolean {
        val currentTime = System.currentTimeMillis()
        // Debounce: a tap within 1000 ms of the last accepted one is ignored. For example, taps at
        // 0, 800 and 1500 ms open the screen at 0 and 1500 only. lastClickTime is updated even
        // when activity is null.
        if (currentTime - lastClickTime > 1000) {
            activity?.let {
                lastSwitchTime = System.currentTimeMillis()
                // This snapshot is what attachSwitchScript compares against to detect that the
                // account changed.
                cachedToken = MeltaZa.getAccessToken()
                val webRequest = WebRequestHandler(it, webView, uri)
                val intent = SwitchAccountActivity.createIntent(it, true)
                // The handler code travels through the activity and comes back in the result
                // intent, where attachSwitchScript reads it.
                intent.putExtra("handle_code", webRequest.handlerCode)
                getPageListener()?.startIntentForResult(intent)
                activity.overridePendingTransition(R.anim.meltaza_slide_in_right, R.anim.meltaza_slide_out_left)
            }
            lastClickTime = currentTime
        }
        return true
    }

    companion object SwitchAccountScripts {
        //最后一次切换账号-token刷新的时间
        private var lastSwitchTime: Long = System.currentTimeMillis()

        /**
         * Shared by every handler instance and first set to the token current when the companion
         * is initialised.
         */
        private var cachedToken: String? = MeltaZa.getAccessToken()

        fun attachSwitchScript(handleIntent: Intent): Intent {
            val handlerCode = handleIntent.getStringExtra("handle_code") ?: ""
            if (cachedToken != MeltaZa.getAccessToken()) {
                // A token change within 180000 ms (three minutes) of the switch starting posts
                // fresh tokens into the existing page. A later change instead asks for the web
                // view to be rebuilt.
                if ((System.currentTimeMillis() - lastSwitchTime) < 180000L) {
                    //提醒时间内切换账号，WebView 中更新 token
                    handleIntent.putExtra("js_script", buildSwitchScript(handlerCode))
                } else {      //关闭提醒时间后，重新创建 WebView
                    handleIntent.putExtra("reload_web_view", true)
                }
            } else {         //当前未切换账号
                handleIntent.putExtra("js_script", buildCancelScript(handlerCode))
            }
            return handleIntent
        }

        fun buildSwitchScript(handleCode: String): String {
            // LinkedHashMap keeps the keys in insertion order in the JSON sent to the page.
            val paramsMap = LinkedHashMap<String, Any?>()
            paramsMap["is_switch"] = 1
            paramsMap["access_token"] = MeltaZa.getAccessToken()
            paramsMap["refresh_token"] = MeltaZa.getRefreshToken()
            paramsMap["expires_at"] = MeltaZa.getExpiresAt()
            paramsMap["refresh_expires_at"] = MeltaZa.getRefreshExpiresAt()
            // handleCode is inserted unquoted as the handler value of the bridge message.
            return "javascript:WebviewJsBridge.postMessage({handler: $handleCode, data:${GsonUtil.toJson(paramsMap)}});"
        }

        fun buildCancelScript(handleCode: String): String {
            return "javascript:WebviewJsBridge.postMessage({handler: $handleCode, data:{\"is_switch\":0}});"
        }
    }
}
