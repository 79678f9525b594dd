/*
 * Holds process-wide webview handlers, each starting as an anonymous default. commandListener,
 * mediaHandler and fileUploadHandler can be reassigned from outside, while the other two can be
 * reassigned only inside this object.
 */
package app.webview.callback

import com.renvozo.webview.listener.MTAppCommandScriptListener
import app.webview.permission.WebViewPermissionBean

object WebViewRegistry {
    var commandListener: MTAppCommandScriptListener = object : MTAppCommandScriptListener {
        override fun getAppName(): String {
            TODO("Not yet implemented")
        }

        override fun checkPermissions(permissions: Array<out String>): MutableList<WebViewPermissionBean> {
            TODO("Not yet implemented")
        }
    }

    /**
     * This default overrides nothing, so both PermissionHandler calls throw ProtocolException 403.
     */
    var abTestingListener: PermissionHandler = object : PermissionHandler { }
        private set

    var statsListener: EventListener = object : EventListener { }
        private set

    var mediaHandler: VideoHandler = object : VideoHandler { }

    var fileUploadHandler: FileUploader = object : FileUploader { }
}
