package app.webjump

import android.net.Uri
import androidx.fragment.app.Fragment
import app.core.util.ActivityUtils
import app.jsbridge.command2.BaseJsCommand
import app.jsbridge2.JsExecuteListener
import com.renvozo.dalvovia.jsbridge.GetAppInfoCommand
import com.renvozo.dalvovia.jsbridge.SubResultCommand
import com.renvozo.dalvovia.jsbridge.SubscribeCommand
import com.renvozo.dalvovia.jsbridge.XhsShareCommand
import com.renvozo.webview.core.CommonWebView

/**
 * The app's own page commands under the "dalvovia" scheme (MtcpHelper.registerClients), by host,
 * case-insensitive: getAppInfo (uuid, camera grant, channel), xhsShare (note to Xiaohongshu), subscribe (the VIP
 * window for the page's entrance) and subResult (the signed-in user's VIP state after it).
 * Other hosts give null, so the next factory may take them.
 */
class CommandFactory : app.jsbridge.dispatch.CommandFactory {
    override fun create(fragment: Fragment, webView: CommonWebView, uri: Uri, callback: JsExecuteListener): BaseJsCommand? {
        if (!ActivityUtils.isAlive(fragment.activity)) {
            return null
        }
        return when (uri.host?.lowercase()) {
            "getappinfo" -> GetAppInfoCommand(fragment, webView, uri, callback)
            "xhsshare" -> XhsShareCommand(fragment, webView, uri, callback)
            "subscribe" -> SubscribeCommand(fragment, webView, uri, callback)
            "subresult" -> SubResultCommand(fragment, webView, uri, callback)
            else -> null
        }
    }
}
