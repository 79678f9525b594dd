package app.sdk.lib.subscription.core.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    /** True when the device has an active network (no context: unknown, taken as none). */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
