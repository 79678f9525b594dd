package app.webjump

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.system.log.AppLogger

/**
 * Opens a web page from the shell's screens: in the app's own browser screen when the app declares
 * one for the page's scheme, else in any browser of the device.
 */
object WebLauncher {

    const val EXTRA_CHECK_URL = "check_url"

    @JvmStatic
    @JvmOverloads
    fun openUrl(context: Context?, url: String?, checkUrl: Boolean = true) {
        if (context == null || url.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(EXTRA_CHECK_URL, checkUrl)
        intent.setPackage(context.packageName)
        if (intent.resolveActivity(context.packageManager) == null) intent.setPackage(null)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLogger.error("WebLauncher", "no activity opens $url", e)
        }
    }
}
