package app.jsbridge

import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.Fragment
import app.jsbridge.command2.BaseJsCommand
import app.jsbridge.dispatch.CommandFactory
import app.jsbridge2.JsExecuteListener
import app.core.util.ActivityUtils
import com.renvozo.camera.js.OpenCameraCommand
import com.renvozo.webview.core.CommonWebView

/**
 * Creates [OpenCameraCommand]s.
 */
class OpenCameraCommandFactory : CommandFactory {
    /**
     * Returns a command only for the host "openCamera" and only while ActivityUtils finds the
     * fragment's activity alive. Any other host, including an empty one, gives null.
     */
    override fun create(fragment: Fragment, webview: CommonWebView, uri: Uri, onJsExecuteListener: JsExecuteListener): BaseJsCommand? {
        if (!ActivityUtils.isAlive(fragment.activity)) {
            return null
        }
        val host = uri.host
        if (TextUtils.isEmpty(host)) {
            return null
        }
        if ("openCamera" == host) {
            // The whole uri is passed on, so path and query are left for OpenCameraCommand to
            // read.
            return OpenCameraCommand(fragment.activity!!, webview, uri)
        }
        return null
    }
}
