/*
 * Library-internal holder that records the Application and installs a logcat printer whose level
 * follows the debug flag.
 */
package app.sdk.core

import android.app.Application
import android.util.Log
import androidx.annotation.RestrictTo
import app.sdk.options.SdkOptions
import kotlinx.coroutines.sync.Mutex
import log.pending.LogcatPrinter
import log.pending.PendingLogs
import java.util.HashMap

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal object SdkCore {

    private val mutex = Mutex(locked = false)

    var application: Application? = null
        private set

    init {
        // These maps are created but never kept
        HashMap<Any, Any>(16)
        HashMap<Any, Any>(32)
    }

    fun start(application: Application, options:SdkOptions){
        SdkCore.application = application
        // Debug gets Log.VERBOSE, the lowest Android priority, and otherwise Log.ASSERT, the
        // highest. SdkOptions' init has already made the same install.
        if (options.debug){
            PendingLogs.install(LogcatPrinter(Log.VERBOSE))
        }else{
            PendingLogs.install(LogcatPrinter(Log.ASSERT))
        }
    }

}
