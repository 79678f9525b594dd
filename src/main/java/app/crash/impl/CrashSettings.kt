/*
 * Holds process-wide switches for crash collection features as mutable singleton state. The check
 * interval can change only inside this object. isInitialized turns true once an application has
 * been assigned.
 */
package app.crash.impl

import android.app.Application

object CrashSettings {
    const val DEFAULT_INTERVAL_MS = 60000

    var application: Application? = null

    var isCrashEnabled: Boolean = true

    var isJavaEnabled: Boolean = false

    var isAnrEnabled: Boolean = false

    var isLowMemoryEnabled: Boolean = true

    var isOomEnabled: Boolean = false

    var isSigEnabled: Boolean = true

    var isLooperEnabled: Boolean = false

    var isThreadEnabled: Boolean = true

    /**
     * This object is the only place that can write it; initDefaults sets it back to
     * DEFAULT_INTERVAL_MS.
     */
    var checkIntervalMs: Int = DEFAULT_INTERVAL_MS
        private set

    var isReportEnabled: Boolean = true

    var isSampleEnabled: Boolean = false

    var isNetworkEnabled: Boolean = true

    var isDumpEnabled: Boolean = false

    var isMemoryEnabled: Boolean = true

    /** A new collector config starts from the default check interval. */
    fun initDefaults() {
        checkIntervalMs = DEFAULT_INTERVAL_MS
    }

    val defaultIntervalMs: Int
        get() = DEFAULT_INTERVAL_MS

    val isInitialized: Boolean
        get() = this.application != null
}
