package app.logging

import android.util.Log

/**
 * The app-wide log level of the player and cache logs; at Log.ERROR (6) their debug output is off.
 */
object LogConfig {
    @JvmStatic
    var logLevel: Int = Log.DEBUG

    @JvmStatic
    fun level(): Int = logLevel
}
