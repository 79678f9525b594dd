/*
 * Reads the active network's capabilities and reduces them to one of four type codes. getNetType
 * names a code, and isNetworkAvailable counts any code but TYPE_NONE as connected.
 */
package app.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.renvozo.library.application.BaseApplication

/** The device's current connection, as the request parameters report it. */
object NetworkUtil {

    const val TYPE_NONE = 0
    const val TYPE_WIFI = 1
    const val TYPE_MOBILE = 2
    const val TYPE_OTHER = 3

    @JvmStatic
    fun getNetworkType(context: Context): Int {
        // A missing connectivity service or no capabilities for the active network both give
        // TYPE_NONE rather than throwing.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return TYPE_NONE
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return TYPE_NONE
        return when {
            // Wi-Fi is checked before cellular, so a network reporting both transports counts as
            // TYPE_WIFI. Any other transport, such as ethernet, falls to TYPE_OTHER.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> TYPE_WIFI
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> TYPE_MOBILE
            else -> TYPE_OTHER
        }
    }

    /** The connection's name: "none", "wifi", "mobile" or "other". */
    @JvmStatic
    fun getNetType(context: Context): String = when (getNetworkType(context)) {
        TYPE_WIFI -> "wifi"
        TYPE_MOBILE -> "mobile"
        TYPE_OTHER -> "other"
        else -> "none"
    }

    /**
     * Called without an argument it uses the application context. A null context gives false, and
     * TYPE_OTHER still counts as available.
     */
    @JvmStatic
    @JvmOverloads
    fun isNetworkAvailable(context: Context? = BaseApplication.getApplication()): Boolean =
        context != null && getNetworkType(context) != TYPE_NONE
}
