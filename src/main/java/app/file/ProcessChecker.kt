package app.file

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import app.device.info.AppInfoUtils

/** The current process: its name, and whether it is the app's main process. */
object ProcessChecker {
    @JvmStatic
    fun getProcessName(): String = AppInfoUtils.getProcessName(null, false) ?: ""

    @JvmStatic
    fun getCurrentProcessName(): String = getProcessName()

    @JvmStatic
    fun isMainProcess(context: Context): Boolean = AppInfoUtils.isMainProcess(context)

    /** Whether this process is the one in the foreground (false without a context). */
    @JvmStatic
    fun isAppForeground(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val pid = Process.myPid()
        return manager.runningAppProcesses?.any {
            it.pid == pid && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }
}
