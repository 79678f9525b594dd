package app.webview.callback

/**
 * Hooks of the app into the page scripts. The device info script (DeviceInfoCommand2) adds the
 * entries of [deviceInfoCommandCustomParamsCallback] to what it answers.
 */
interface MTCommandScriptListener {

    interface DeviceInfoCommandCustomParamsCallback {
        /** Extra entries for the page's device info; null adds none. */
        val customParams: Map<String, Any>?
    }

    companion object {
        @JvmStatic
        var deviceInfoCommandCustomParamsCallback: DeviceInfoCommandCustomParamsCallback =
            object : DeviceInfoCommandCustomParamsCallback {
                override val customParams: Map<String, Any>? = null
            }
    }
}
