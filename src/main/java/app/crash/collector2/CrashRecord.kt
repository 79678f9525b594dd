/*
 * Holds one parsed crash dump, handed in as a string map, and turns it into report fields.
 * fillFromMap copies the map entries into the lateinit properties. getExtras calls it first and
 * then builds the flat field map. getLogDump and getThreadLabel read those properties, so they
 * work only after fillFromMap. createMemoryRecord samples the process's memory at call time
 * instead of reading the dump.
 */
package app.crash.collector2

import app.crash.CrashLogUtils
import app.crash.callback.CrashFilter
import app.crash.impl.ActivityTracker
import app.file.GsonHelper
import com.renvozo.library.appcia.base.utils.MtMemoryUtil
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import com.renvozo.library.appcia.memory.bean.MtMemoryBean.MemoryRecord as MtMemoryRecord
import org.json.JSONObject
import java.util.UUID

/**
 * 实体类的dto信息，由写出的JAVA_CRASH等。拥有POJO信息可以方便的对CrashLog操作。
 */
abstract class CrashRecord : CrashFilter<Map<String, String>, Any> {

    /**
     * Set by fillFromMap from the Crash type entry; getCrashType reads it, so it throws before the
     * first fillFromMap.
     */
    lateinit var crashTypeEnum: CrashTypeEnum
    lateinit var code: String
    private lateinit var threadId: String
    private lateinit var threadName: String

    val activityHistoryKey = "activityHistory"
    val fdListKey = "fdList"
    val threadInfoKey = "threadInfo"
    val mapsKey = "maps"

    lateinit var crashTime: String
    lateinit var appStartTime: String
    lateinit var javaStackTrace: String
    lateinit var otherThread: String
    lateinit var backTrace: String
    lateinit var faultAddr: String
    lateinit var signal: String
    lateinit var buildId: String
    lateinit var logcat: String
    lateinit var foreground: String
    lateinit var memoryInfo: String
    private lateinit var openFiles: String

    /**
     * Readable from outside but replaced only through setData; getExtras returns an empty map
     * while it is null.
     */
    var crashData: Map<String, String>? = null
        private set
    private var otherParams: Map<String, String> = HashMap(1)

    // 本条记录的唯一日志 ID
    private val logId = UUID.randomUUID()

    override fun getSessionId(): UUID {
        return logId
    }

    override fun getCrashType(): CrashTypeEnum {
        return crashTypeEnum
    }

    override fun setData(newData: Map<String, String>) {
        crashData = newData
    }

    override fun setExtras(newExtras: Map<String, String>) {
        otherParams = newExtras
    }

    override fun getExtras(): MutableMap<String, String> {
        // Without data, an empty map comes back and fillFromMap is not run, so the lateinit
        // properties stay unset.
        val cData = crashData ?: return HashMap(0)
        fillFromMap(cData)

        val extras = HashMap<String, String>(32)
        with(extras) {
            // 基本信息字段
            put("crash_type", crashTypeEnum.type)
            put("crash_ground", CrashLogUtils.getForegroundLabel(foreground))
            put("crash_appstart_time", CrashLogUtils.getTimeOfStr(appStartTime))
            put("cia_version", "3.5.0")
            put("crash_log", getLogDump())
            put("variant_id", CrashLogUtils.getVariantId())
            put("crash_time", CrashLogUtils.getTimeOfStr(crashTime))
            // memory 字段
            put(
                "crash_memory",
                GsonHelper.toJson3(CrashLogUtils.parseMemoryInfo(memoryInfo))
            )
            put("other_params", GsonHelper.toJson3(otherParams))
            put("activity", ActivityTracker.getActivityName())
            put("log_id", logId.toString())
        }

        return extras
    }

    fun fillFromMap(map: Map<String, String>) {
        // Every lateinit property of the class is assigned here, so one call makes all of them
        // readable; calling again with another map overwrites them all.
        crashTypeEnum = CrashTypeEnum.a(CrashLogUtils.getMapValue("Crash type", map))
        foreground = CrashLogUtils.getMapValue("foreground", map)
        appStartTime = CrashLogUtils.getMapValue("Start time", map)
        crashTime = CrashLogUtils.getMapValue("Crash time", map)
        javaStackTrace = CrashLogUtils.getMapValue("java stacktrace", map)
        otherThread = CrashLogUtils.getMapValue("other threads", map)
        logcat = CrashLogUtils.getMapValue("logcat", map)
        memoryInfo = CrashLogUtils.getMapValue("memory info", map)
        threadName = CrashLogUtils.getMapValue("tname", map)
        threadId = CrashLogUtils.getMapValue("tid", map)
        backTrace = CrashLogUtils.getMapValue("backtrace", map)
        code = CrashLogUtils.getMapValue("code", map)
        faultAddr = CrashLogUtils.getMapValue("fault addr", map)
        signal = CrashLogUtils.getMapValue("signal", map)
        buildId = CrashLogUtils.getMapValue("build id", map)
        openFiles = CrashLogUtils.getMapValue("open files", map)
    }

    /**
     * Skips null and empty values so that absent diagnostics leave no blank key in the JSON
     * object.
     */
    fun putIfNotEmpty(jsoObj: JSONObject, key: String, value: String?) {
        if (!value.isNullOrEmpty()) {
            jsoObj.put(key, value)
        }
    }

    fun getLogDump(): String {
        // Logcat first, then the cached custom log and the open-file list tail, joined without
        // separators.
        return (logcat
                + CrashLogUtils.getCachedCustomLogTail()
                + CrashLogUtils.getFdListTail(openFiles))
    }

    fun getThreadLabel(): String {
        // For thread name main and id 1234, this gives main(1234).
        return "$threadName($threadId)"
    }

    fun createMemoryRecord(): MtMemoryRecord {
        // One debug memory snapshot feeds the five PSS, graphics and code-size fields so they
        // describe the same moment; heap, VM size and heap rate are read separately.
        val record = MtMemoryRecord()
        val info = MtMemoryUtil.getDebugMemoryInfo()
        record.java_heap = MtMemoryUtil.getJavaHeap()
        record.dalvik_pss = MtMemoryUtil.getDalvikPss(info)
        record.graphics = MtMemoryUtil.getGraphics(info)
        record.code_size = MtMemoryUtil.getCodeSize(info)
        record.native_pss = MtMemoryUtil.getNativePss(info)
        record.total_pss = MtMemoryUtil.getTotalPss(info)
        record.vm_size = MtMemoryUtil.getVmSize()
        record.java_heap_rate = MtMemoryUtil.getJavaHeapRate()
        return record
    }
}
