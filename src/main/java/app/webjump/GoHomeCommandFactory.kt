package app.webjump

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import app.core.util.ActivityUtils
import app.jsbridge.command2.BaseJsCommand
import app.jsbridge.dispatch.CommandFactory
import app.jsbridge2.JsExecuteListener
import com.renvozo.webview.core.CommonWebView

/**
 * The page command "goHome" of the "dalvovia" scheme (MtcpHelper.registerClients): back to the
 * app's main screen, closing the web pages above it. Other hosts give null.
 */
class GoHomeCommandFactory : CommandFactory {
    override fun create(fragment: Fragment, webView: CommonWebView, uri: Uri, callback: JsExecuteListener): BaseJsCommand? {
        val activity = fragment.activity
        if (!ActivityUtils.isAlive(activity) || !"gohome".equals(uri.host, ignoreCase = true)) {
            return null
        }
        return GoHomeCommand(activity!!, webView, uri)
    }

    class GoHomeCommand(activity: Activity, webView: CommonWebView, uri: Uri) : BaseJsCommand(activity, webView, uri) {
        override fun run() {
            // The main screen stays at the bottom of the task: clearing the top returns to it.
            activity.startActivity(
                Intent().setClassName(activity, MAIN_SCREEN)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
            activity.finish()
        }
    }

    companion object {
        const val MAIN_SCREEN = "com.renvozo.dalvovia.ui.main.MainActivity"
    }
}
