/*
 * Turns one parsed ANR dump, handed in as a string map through setData, into a flat map of report
 * fields. getExtras first copies the entries it needs into the lateinit fields via loadFields. It
 * then builds the result from those fields plus live process state: the current activity, watchdog
 * and Looper records, cloud config and the system's NOT_RESPONDING message. Optional diagnostics
 * gather in one JSON string under other_info. The companion object can wait up to a timeout for
 * the system ANR message and merge it into a field map that has already been built.
 */
package app.crash.collector2

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import app.anr.AnrWatchDog
import app.crash.CrashLogUtils
import app.crash.callback.CrashFilter
import app.crash.impl.ActivityTracker
import app.crash.impl.CrashSettings
import app.crash.impl.LooperMonitor
import app.file.GsonHelper
import app.log.Logger
import app.config.CloudConfigItem
import app.service.ServiceRegistry
import app.trace.anr.AnrTrace
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import org.json.JSONObject
import java.util.UUID

internal open class AnrRecord : CrashFilter<Map<String, String>, Any> {

    /**
     * Passed to AnrWatchDog.getRecords in getExtras to pick which watchdog records go into
     * anrTrace.
     */
    private val anrTag = "wd_anr_tag" //记录ANR的tag
    private var crashData: Map<String, String>? = null

    private val anrSummary = "ANR_EXCEPTION"
    /**
     * Set only by loadFields, so reading any of these lateinit fields before getExtras has run
     * loadFields throws UninitializedPropertyAccessException.
     */
    private lateinit var anrTime: String
    private lateinit var appStartTime: String
    private lateinit var otherThread: String

    private lateinit var logcat: String
    private lateinit var memoryInfo: String
    private lateinit var foreground: String
    private lateinit var openFiles: String
    private var otherParams: Map<String, String> = HashMap(1)

    // 本条记录的唯一日志 ID
    private val logId = UUID.randomUUID()

    override fun getSessionId(): UUID {
        return logId
    }

    override fun getCrashType(): CrashTypeEnum {
        return CrashTypeEnum.ANR
    }

    override fun setExtras(newExtras: Map<String, String>) {
        otherParams = newExtras
    }

    override fun setData(newData: Map<String, String>) {
        crashData = newData
    }

    override fun getExtras(): Map<String, String> {
        // Without setData there is nothing to parse, so an empty map is returned and no field is
        // touched.
        val cData = crashData ?: return HashMap(0)
        loadFields(cData)

        val extras = HashMap<String, String>(32)
        with(extras) {
            // 基本信息字段
            put("anr_ground", CrashLogUtils.getForegroundLabel(foreground))
            put("anr_appstart_time", CrashLogUtils.getTimeOfStr(appStartTime))
            put("cia_version", "3.5.0")
            put("anr_log", getAnrLog())
            put("variant_id", CrashLogUtils.getVariantId())
            val u_time = CrashLogUtils.getTimeOfStr(anrTime)
            put("anr_time", u_time)
            // memory 字段
            put(
                "anr_memory",
                GsonHelper.toJson3(CrashLogUtils.parseMemoryInfo(memoryInfo))
            )
            // 线程栈信息
            val stackInfo = CrashLogUtils.parseThreadBlocks(otherThread)
            // The same parsed thread blocks feed both this field and anr_other_stack_info, so the
            // thread dump is parsed only once.
            put("anr_stack_info", GsonHelper.toJson3(CrashLogUtils.buildMainThreadMap(stackInfo)))
            put("anr_other_stack_info", GsonHelper.toJson3(CrashLogUtils.buildNonMainThreadMap(stackInfo)))
            put("other_params", GsonHelper.toJson3(otherParams))
            put("anr_summary", anrSummary)
            put("log_id", logId.toString())
            put("activity", ActivityTracker.getActivityName())

            // Optional diagnostics collect here and are stored as one JSON string under
            // other_info; keys whose value is null or empty are left out rather than written as
            // blanks.
            val otherInfo = JSONObject()

            // ANR 时刻打开的文件描述符列表
            val fdList = CrashLogUtils.getFdListTail(openFiles)
            otherInfo.putIfNotEmpty("fdList", fdList)

            // 使用系统API获取anr信息
            val app = CrashSettings.application
            // Reads the system error state once, without waiting; if the message is not available
            // yet, updateAnrMessage can add it later.
            val annMessage = getAnrMessage(app)
            otherInfo.putIfNotEmpty("anrMessage", annMessage)

            val anrReportTimeString = u_time
            val wdAnr = AnrWatchDog.getRecords(anrTag)
            // The report time must be a decimal string here, because toLong throws
            // NumberFormatException otherwise.
            val trace = AnrWatchDog.RecordFormatter.formatRecords(wdAnr, anrReportTimeString.toLong())
            otherInfo.putIfNotEmpty("anrTrace", trace)


            val looperRecords = LooperMonitor.getRecords()
            // looper_message is written whenever records exist, but the newline-joined
            // looperMessage copy in other_info is written only when CrashSettings.isLooperEnabled
            // is set; for records a and b it becomes "\na\nb".
            if (!looperRecords.isEmpty()) {
                val looperMsg = GsonHelper.toJson3(looperRecords)
                put("looper_message", looperMsg)
                if (CrashSettings.isLooperEnabled) {
                    var looperMessage = ""
                    for (record in looperRecords) {
                        looperMessage += "\n$record"
                    }
                    otherInfo.putIfNotEmpty("looperMessage", looperMessage)
                }
            }
            otherInfo.putIfNotEmpty("cloudConfig", getCloudConfig())
            otherInfo.putIfNotEmpty("activityHistory", ActivityTracker.getActivityHistory())
            put("other_info", otherInfo.toString())
        }

        // Kept in its own try so that a failure while reading method info is only logged and the
        // extras built above are still returned.
        try {
            if (CrashSettings.isSigEnabled) {
                extras["method_info"] = AnrTrace.getMethodInfo()
            }
        } catch (e: Throwable) {
            Logger.error("MtCrashCollector", e.toString())
        }
        return extras
    }

    /**
     * A header with the raw start and ANR times and the current activity's class name (empty once
     * its reference is cleared), followed by the ANR tail, process summary, logcat and cached
     * custom log in that order.
     */
    private fun getAnrLog(): String {
        val currentActivity = ActivityTracker.getCurrentActivityRef().get()
        val title = "orin_app_start_time:$appStartTime, orin_anr_time:$anrTime\n" +
            "currentActivity: ${if (currentActivity == null) "" else currentActivity.javaClass.canonicalName}"
        return (CrashLogUtils.getAnrTail(title)
            + CrashLogUtils.getProcessSummaryTail()
            + logcat
            + CrashLogUtils.getCachedCustomLogTail())
    }

    private fun getCloudConfig(): String {
        val configItem = ServiceRegistry.getService<CloudConfigItem>("CLOUD_CONTROL_SERVICE") ?: return ""
        val localConfig = configItem.getConfigFromFile()
        val applyConfig = configItem.getConfigJson()
        return ("localConfig:\n"
            + localConfig
            + "\n"
            + "applyConfig:\n"
            + applyConfig
            + "\n")
    }

    /**
     * Scans the system's processes-in-error list for this process in NOT_RESPONDING state and
     * returns the first non-empty long message, or an empty string when there is none or the list
     * is null.
     */
    private fun getAnrMessage(application: Context?): String {
        val pid = Process.myPid()
        val errorStateInfos = getErrorStateInfos(application)
        if (errorStateInfos != null) {
            for (info in errorStateInfos) {
                if (info.pid == pid
                    && ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING == info.condition
                ) {
                    if (!info.longMsg.isNullOrEmpty()) {
                        return info.longMsg
                    }
                }
            }
        }
        return ""
    }

    /**
     * One call assigns all seven lateinit fields, so getAnrLog and the rest of getExtras can read
     * them afterwards.
     */
    private fun loadFields(cData: Map<String, String>) {
        with(cData) {
            foreground = CrashLogUtils.getMapValue("foreground", this)
            appStartTime = CrashLogUtils.getMapValue("Start time", this)
            anrTime = CrashLogUtils.getMapValue("Crash time", this)

            otherThread = CrashLogUtils.getMapValue("other threads", this)
            logcat = CrashLogUtils.getMapValue("logcat", this)
            memoryInfo = CrashLogUtils.getMapValue("memory info", this)
            openFiles = CrashLogUtils.getMapValue("open files", this)
        }
    }

    private fun JSONObject.putIfNotEmpty(key: String, value: String?) {
        if (!value.isNullOrEmpty()) {
            this.put(key, value)
        }
    }

    companion object Helper {

        /**
         * Parses other_info as JSON, so a non-empty but malformed value throws JSONException; a
         * null or empty value gives false.
         */
        fun hasAnrMessage(map: Map<String, String>): Boolean {
            val otherStr = map["other_info"]
            return if (otherStr.isNullOrEmpty()) {
                false
            } else {
                JSONObject(otherStr).has("anrMessage")
            }
        }

        /**
         * Blocks the caller, repeating getAnrMessage's check every 500 ms; 21000 ms allows at most
         * 42 checks, and a timeout under 500 ms gives zero checks and returns an empty string at
         * once.
         */
        fun waitForAnrMessage(application: Context?, timeOutMills: Long): String {
            val pid = Process.myPid()
            // 每 500ms 查询一次，直到超时
            val maxCheckTimes = timeOutMills / 500
            var checkTimes = 0L
            while (checkTimes < maxCheckTimes) {
                checkTimes ++
                val errorStateInfos = getErrorStateInfos(application)
                if (errorStateInfos != null) {
                    for (info in errorStateInfos) {
                        if (info.pid == pid
                            && ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING == info.condition
                        ) {
                            if (!info.longMsg.isNullOrEmpty()) {
                                return info.longMsg
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(500)
                } catch (e: Exception) {
                }
            }
            return ""
        }

        /**
         * A null context or a failing system call yields null, the latter after logging, so
         * callers treat both like having no error state.
         */
        fun getErrorStateInfos(application: Context?): List<ActivityManager.ProcessErrorStateInfo>? {
            try {
                val am = application?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                    ?: return null
                return am.processesInErrorState
            } catch (e: Exception) {
                Logger.error("MtCrashCollector", e.toString())
            }
            return null
        }

        /**
         * Mutates and returns the given map. A found message is merged into the existing
         * other_info JSON, keeping its other keys, or into a new object when other_info is absent
         * or empty. Without an application, it returns at once.
         */
        fun updateAnrMessage(info: MutableMap<String, String>): MutableMap<String, String> {
            if (CrashSettings.application == null) return info
            val anrMessage = waitForAnrMessage(CrashSettings.application, 21000)
            if (!anrMessage.isNullOrEmpty()) {
                val jObject = info["other_info"].let { if (it.isNullOrEmpty()) JSONObject() else JSONObject(it) }
                jObject.put("anrMessage", anrMessage)
                info["other_info"] = jObject.toString()
            }
            Logger.debug("MtCrashCollector", "tryUpdateAnrMessage:" + anrMessage)
            return info
        }
    }
}
