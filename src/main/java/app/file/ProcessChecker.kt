package app.file

import android.content.Context
import app.device.info.AppInfoUtils

/** The current process: its name, and whether it is the app's main process. */
object ProcessChecker {
    @JvmStatic
    fun getProcessName(): String = AppInfoUtils.getProcessName(null, false) ?: ""

    @JvmStatic
    fun getCurrentProcessName(): String = getProcessName()

    @JvmStatic
    fun isMainProcess(context: Context): Boolean = AppInfoUtils.isMainProcess(context)
}
