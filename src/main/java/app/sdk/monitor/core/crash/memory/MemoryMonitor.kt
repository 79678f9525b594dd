package app.sdk.monitor.core.crash.memory

import android.app.ActivityManager
import android.content.Context
import com.renvozo.library.application.BaseApplication

/** Whether the system reports low memory now (the crash reports then skip collecting). */
object MemoryMonitor {
    val isMemoryInsufficient: Boolean
        get() {
            val context = BaseApplication.getApplication() ?: return false
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
            val info = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(info)
            return info.lowMemory
        }
}
