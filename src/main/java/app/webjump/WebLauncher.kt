package app.webjump

import android.content.Context
import android.net.Uri
import app.webbridge.WebNavigator
import com.renvozo.mtcpweb.LaunchWebParams

/**
 * Opens a link from the app's screens: web pages in the in-app browser, app links (mtec, mtui,
 * …) through the router.
 */
object WebLauncher {

    /**
     * @param share whether the page's top bar offers the share menu
     */
    @JvmStatic
    @JvmOverloads
    fun openUrl(context: Context?, url: String?, share: Boolean = true) {
        if (context == null || url.isNullOrBlank()) {
            return
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            val params = LaunchWebParams.Builder(url, "").setShowMenu(share).build()
            WebNavigator.openWebView(context, params)
        } else {
            WebNavigator.openUri(context, Uri.parse(url))
        }
    }
}
