package capture

import app.crash.impl.CrashSettings

/** Where the crash capture writes its tombstones (the log dir DefaultCrashInitializer sets). */
object TimeUtil {

    /** files/mtcrash on external storage; "" before the crash collector has its application. */
    @JvmStatic
    fun getLogDir(): String {
        val application = CrashSettings.application ?: return ""
        return application.getExternalFilesDir("mtcrash")?.absolutePath ?: ""
    }
}
