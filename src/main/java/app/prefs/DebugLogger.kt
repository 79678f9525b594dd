package app.prefs

import android.util.Log

/**
 * Log of the camera start-up; AppInitializer sets debugEnabled from the build's debug flag.
 */
object DebugLogger {

    @JvmStatic
    var debugEnabled: Boolean = false

    @JvmStatic
    fun log(tag: String, msg: String) {
        if (debugEnabled) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
