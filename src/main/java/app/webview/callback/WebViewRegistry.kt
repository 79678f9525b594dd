package app.webview.callback

import com.renvozo.webview.listener.MTAppCommandScriptListener
import l.x

object WebViewRegistry {
    /**
     * The default listener throws NotImplementedError from both methods until replaced.
     */
    var commandListener: MTAppCommandScriptListener = object : MTAppCommandScriptListener {
        override fun getAppInfo(): String {
            TODO("Not yet implemented")
        }

        override fun convertEntries(entries: Array<String>): List<x> {
            TODO("Not yet implemented")
        }
    }

    /**
     * The setter is private and never called here, so this default rejects with 403.
     */
    var permissionHandler: PermissionHandler = object : PermissionHandler { }
        private set

    var statsListener: EventListener = object : EventListener { }
        private set

    var mediaHandler: VideoHandler = object : VideoHandler { }

    var fileUploadHandler: FileUploader = object : FileUploader { }
}
