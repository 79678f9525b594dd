package app.file

import android.os.Handler
import android.os.Looper

/** The one handler on the main thread that the monitor posts its timers to. */
object MainThreadHandler {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun getHandler(): Handler = mainHandler
}
