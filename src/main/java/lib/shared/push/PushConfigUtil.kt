package lib.shared.push

import android.content.Context

/**
 * The push SDK's stored configuration.
 */
object PushConfigUtil {

    /**
     * Drops every value in the preferences file [name], written at once so that a restart that
     * follows finds it empty. Does nothing without a context.
     */
    @JvmStatic
    fun clearPreferences(context: Context?, name: String) {
        context?.getSharedPreferences(name, Context.MODE_PRIVATE)?.edit()?.clear()?.commit()
    }
}
