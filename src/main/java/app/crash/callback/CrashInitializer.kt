package app.crash.callback

import android.content.Context
import crashcapture.CrashCaptureCallback

interface CrashInitializer {
    /**
     * Starts crash capture with a context and the callback that receives crashes.
     */
    fun init(context: Context, callback: CrashCaptureCallback)
}
