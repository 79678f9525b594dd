/*
 * Immutable options holding a debug flag, built directly or through Builder, which defaults debug
 * to false.
 */
package app.sdk.options

import android.util.Log
import log.pending.LogcatPrinter
import log.pending.PendingLogs

class SdkOptions(
    val debug: Boolean
) {

    class Builder {
        var debug: Boolean = false
            private set

        fun setDebug(
            debug: Boolean
        ): SdkOptions.Builder {
            this.debug = debug
            return this
        }

        fun build(): SdkOptions {
            return SdkOptions(
                debug = debug
            )
        }
    }

    /**
     * Runs on every construction, so building options installs a logcat printer before
     * SdkCore.start installs one again.
     */
    init {
        if (debug) {
            PendingLogs.install(LogcatPrinter(Log.VERBOSE))
        } else {
            PendingLogs.install(LogcatPrinter(Log.ASSERT))
        }
    }

    override fun toString(): String {
        return "TalneNixAppOptions(debug='$debug')"
    }

}
