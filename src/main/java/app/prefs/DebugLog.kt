package app.prefs

import android.util.Log

/** Debug log of the camera's effect and thumbnail code. */
object DebugLog {

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
