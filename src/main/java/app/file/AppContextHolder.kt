package app.file

import android.app.Application
import android.content.Context

/** The application of the crash and performance monitor, and whether it runs in debug. */
object AppContextHolder {
    @Volatile
    private var application: Application? = null

    @Volatile
    var isDebugEnabled: Boolean = false
        private set

    @JvmStatic
    fun setApplication(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun getContext(): Context? = application

    @JvmStatic
    fun setDebugEnabled(enabled: Boolean) {
        isDebugEnabled = enabled
    }
}
