/*
 * Reports why this app's process last ended, plus optional environment facts, as analytics events
 * once privacy and network switches allow it. onProcessStart posts this Runnable to the analytics
 * executor with a one-second delay. run re-posts itself every second until the GID privacy control
 * and the network switch are both open, then sends the environment event if collectEnvInfo is set
 * and hands off to reportExitInfo. Extra app text stored by saveExtraInfo lives in a file under
 * filesDir. reportExitInfo reads and blanks that file while holding the same class lock, so a
 * concurrent save cannot slip in between the read and the blanking.
 */
package app.analytics.event

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.NonNull
import androidx.annotation.RequiresApi
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import analytics.core.Teemo
import teemo.sdk.analytics.core.base.observer.Callback
import teemo.sdk.analytics.core.base.observer.ProcessStartObserver
import app.device.info.AppInfoUtils
import app.device.info.FileUtils
import app.device.info.JsonBuilder
import app.control.TeemoContext
import analytics.model.activity.EventRecord
import analytics.executor.AnalyticsExecutor
import analytics.reporting.TeemoLogger
import com.renvozo.library.analytics.base.content.PrivacyControl
import com.renvozo.library.analytics.base.content.Switcher
import com.renvozo.library.analytics.core.provider.ActivityTaskProvider
import java.io.File
import java.util.Locale
import org.json.JSONObject

/**
 * exit info收集和上报事件
 *
 * app_exitinfo
 *
 * 日志组：per
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class ExitInfoReporter(
    /**
     * 是否收集env信息
     */
    private val collectEnvInfo: Boolean,

    /**
     * exit info功能开关
     */
    private val exitInfoEnabled: Boolean
) :
    ProcessStartObserver, Runnable {

    /**
     * The callback parameter is not used; the only effect is scheduling run one second later on
     * the analytics executor.
     */
    override fun onProcessStart(param: Callback<String>) {
        AnalyticsExecutor.getInstance().postDelayed(this, 1000L)
    }

    /**
     * A missing TeemoContext or Context ends the work with no retry, while a closed privacy
     * control or network switch only postpones it.
     */
    override fun run() {
        val tc = TeemoContext.getInstance()
        if (tc == null) {
            TeemoLogger.debug("PER", "tc is null")
            return
        }
        if (!tc.isControlAllowed(PrivacyControl.C_GID) || !tc.isEnabled(Switcher.NETWORK)) {
            // Re-posts this same Runnable, so the check repeats every second for as long as either
            // gate stays closed.
            AnalyticsExecutor.getInstance().postDelayed(this, 1000L)
            return
        }
        val c = tc.context
        if (c == null) {
            TeemoLogger.debug("PER", "c is null")
            return
        }
        if (collectEnvInfo) {
            val is64Bit = AppInfoUtils.is64Bit(c)
            // A null answer from is64Bit keeps "0", true gives "64" and false gives "32".
            var digits = "0"
            if (is64Bit != null && is64Bit) {
                //64
                digits = "64"
            } else if (is64Bit != null && !is64Bit) {
                //32
                digits = "32"
            }
            var support64 = "0"
            try {
                // Gives "1" when at least one 64-bit ABI is listed, "0" when the list is empty,
                // and an empty string if reading it throws.
                support64 = if ((Build.SUPPORTED_64_BIT_ABIS.size != 0)) {
                    "1"
                } else {
                    "0"
                }
            } catch (ignore: Throwable) {
                support64 = ""
            }
            Teemo.trackEventShort(
                3, 1, "env_info_collect",
                EventRecord.EventParam("env_digits", digits),
                EventRecord.EventParam("is_support_64", support64)
            )
        }
        //exit info
        reportExitInfo(tc, c)
    }

    /**
     * Runs only on Android R or later, with exitInfoEnabled set and the GID control allowed; any
     * Exception inside is logged under the PER tag and swallowed, so callers never see a failure.
     */
    fun reportExitInfo(tc: TeemoContext, context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && exitInfoEnabled && tc.isControlAllowed(
                PrivacyControl.C_GID
            )
        ) {
            try {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val processName = AppInfoUtils.getProcessName(context, false)
                // With pid 0 and maxNum 0 the platform returns every kept record for this process
                // name, newest first, which is why the first entry is taken as the latest exit.
                val processExitReasons = activityManager.getHistoricalProcessExitReasons(processName, 0, 0)
                val latest = processExitReasons.firstOrNull()
                if (latest == null) {
                    TeemoLogger.debug("PER", "not reasons now!")
                    return
                }
                var saveExtraInfo: String
                // Read and blank happen under the lock that saveExtraInfo also takes, so a save
                // from another thread lands either before the read or after the blanking, never
                // between them.
                synchronized(ExitInfoReporter::class.java) {
                    saveExtraInfo = FileUtils.mmapGetFileString(
                        File(
                            context.filesDir, FILE_EXTRA_APP_INFO
                        )
                    )
                    FileUtils.writeFileString(File(context.filesDir, FILE_EXTRA_APP_INFO), "")
                }

                val exitInfo = JsonBuilder.create(JSONObject())
                exitInfo.putInt("pid", latest.pid)
                exitInfo.putInt("realUid", latest.realUid)
                exitInfo.putInt("packageUid", latest.packageUid)
                exitInfo.putInt("definingUid", latest.definingUid)
                exitInfo.putString("process", latest.processName)
                exitInfo.putInt("reason", latest.reason)
                exitInfo.putInt("status", latest.status)
                exitInfo.putInt("importance", latest.importance)
                // ApplicationExitInfo gives pss and rss in kilobytes, so they are scaled to bytes
                // first; for example, pss 51200 becomes 52428800 bytes, which formatBytes turns
                // into "50MB".
                exitInfo.putString("pss", formatBytes(latest.pss * 1024L))
                exitInfo.putString("rss", formatBytes(latest.rss * 1024L))
                exitInfo.putString("description", latest.description)
                if (saveExtraInfo.isNotEmpty()) {
                    exitInfo.putString("info", saveExtraInfo)
                }
                val stateSummary = latest.processStateSummary
                // Only the size of the process state summary is sent, never its contents: null or
                // zero-length gives "empty", and a 12-byte array gives "12 bytes".
                val stateInfo: String =
                    if (stateSummary == null || stateSummary.isEmpty()) {
                        "empty"
                    } else {
                        stateSummary.size.toString() + " bytes"
                    }
                exitInfo.putString("state", stateInfo)
                val lastActivity = ActivityTaskProvider.getCachedActivityKey(context)
                // The reason is sent twice, as the raw code inside exit_info and as a readable
                // label; the timestamp is the record's wall-clock time in milliseconds, turned
                // into a string.
                Teemo.trackEventShort(
                    5,
                    1,
                    "app_exitinfo",
                    EventRecord.EventParam("last_activity", lastActivity),
                    EventRecord.EventParam("exit_info", exitInfo.toString()),
                    EventRecord.EventParam("reason_code_name", exitReasonName(latest.reason)),
                    EventRecord.EventParam("timestamp", "" + latest.timestamp)
                )
            } catch (e: Exception) {
                TeemoLogger.error("PER", "", e)
            }
        }
    }

    /**
     * Maps a reason code to a fixed label; codes not listed, such as REASON_UNKNOWN, fall through
     * to "UNKNOWN". It is only called from inside the Android R check in reportExitInfo.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    fun exitReasonName(reason: Int): String {
        return when (reason) {
            ApplicationExitInfo.REASON_EXIT_SELF -> "EXIT_SELF"
            ApplicationExitInfo.REASON_SIGNALED -> "SIGNALED"
            ApplicationExitInfo.REASON_LOW_MEMORY -> "LOW_MEMORY"
            ApplicationExitInfo.REASON_CRASH -> "APP CRASH(EXCEPTION)"
            ApplicationExitInfo.REASON_CRASH_NATIVE -> "APP CRASH(NATIVE)"
            ApplicationExitInfo.REASON_ANR -> "ANR"
            ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "INITIALIZATION FAILURE"
            ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "PERMISSION CHANGE"
            ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "EXCESSIVE RESOURCE USAGE"
            ApplicationExitInfo.REASON_USER_REQUESTED -> "USER REQUESTED"
            ApplicationExitInfo.REASON_USER_STOPPED -> "USER STOPPED"
            ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "DEPENDENCY DIED"
            ApplicationExitInfo.REASON_OTHER -> "OTHER KILLS BY SYSTEM"
            else -> "UNKNOWN"
        }
    }

    /**
     * Divides by 1024 for each step the value is still above 900, up to PB, then prints two
     * decimals below 1, one below 10 and none from 10 up. Example: 950 bytes becomes 0.9277 and
     * prints "0.93KB"; 500 stays unitless as "500"; a negative input never scales and prints like
     * "-5.00".
     */
    fun formatBytes(bs: Long): String {
        val outBuilder = StringBuilder(64)
        val SCALE_LIMIT = 900f
        var value = (bs).toFloat()
        var unit = ""
        if (value > SCALE_LIMIT) {
            value /= 1024
            unit = "KB"
        }
        if (value > SCALE_LIMIT) {
            value /= 1024
            unit = "MB"
        }
        if (value > SCALE_LIMIT) {
            value /= 1024
            unit = "GB"
        }
        if (value > SCALE_LIMIT) {
            value /= 1024
            unit = "TB"
        }
        if (value > SCALE_LIMIT) {
            value /= 1024
            unit = "PB"
        }
        val number: String
        number = if (value < 1) {
            String.format(Locale.US, "%.2f", value)
        } else if (value < 10) {
            String.format(Locale.US, "%.1f", value)
        } else if (value < 100) {
            String.format(Locale.US, "%.0f", value)
        } else {
            String.format(Locale.US, "%.0f", value)
        }
        outBuilder.append(number)
        outBuilder.append(unit)
        return outBuilder.toString()
    }

    companion object {
        /**
         * 额外应用信息的缓存文件名
         */
        private const val FILE_EXTRA_APP_INFO = "tm_f_ex_app_i"

        /**
         * Overwrites the extra-info file with appExtraInfo under the class lock shared with
         * reportExitInfo, which later reads it into the info field; the file I/O runs on the
         * calling thread.
         */
        @WorkerThread
        fun saveExtraInfo(@NonNull context: Context, appExtraInfo: String) {
            synchronized(ExitInfoReporter::class.java) {
                FileUtils.writeFileString(
                    File(
                        context.filesDir, FILE_EXTRA_APP_INFO
                    ), appExtraInfo
                )
            }
        }
    }
}
