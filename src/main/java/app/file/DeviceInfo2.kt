package app.file

import android.content.Context
import android.os.Build
import app.device.info.AppInfoUtils
import java.io.File

/** Device and app facts for the crash and performance monitor. */
object DeviceInfo2 {
    @JvmStatic
    fun isMainProcess(context: Context): Boolean = AppInfoUtils.isMainProcess(context)

    @JvmStatic
    fun getVersionCode(context: Context): Int = AppInfoUtils.getVersionCode(context)

    @JvmStatic
    fun getBrand(): String = Build.BRAND ?: ""

    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun fileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** The process check under the name that AppLaunch uses. */
    object ProcessChecker {
        @JvmStatic
        fun isMainProcess(context: Context): Boolean = DeviceInfo2.isMainProcess(context)
    }
}
