/*
 * Contract for installing crash capture that reports through an xcrash callback.
 */
package app.crash.callback

import android.content.Context
import xcrash.ICrashCallback

interface CrashInitializer {
    fun init(context: Context, callback: ICrashCallback)
}
