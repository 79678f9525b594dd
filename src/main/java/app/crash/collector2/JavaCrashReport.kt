/*
 * Describes an uncaught Java exception by adding entries to the base map from
 * CrashRecord.getExtras. It adds the crashing thread's stack, other threads' stacks and process
 * diagnostics. The report is classed as JAVA or JAVA_OOM by matching the top-frame summary text.
 * The OOM branch adds a memory record and the monitor flag, and the other branch adds the memory
 * maps. isFiltered drops the report when an ANR was recorded within CrashSettings.checkIntervalMs.
 */
package app.crash.collector2

import app.crash.ProcInfo
import app.crash.CrashLogUtils as TombstoneParser
import app.crash.impl.ActivityTracker
import app.crash.impl.CrashSettings
import app.crash.model.CrashTypeTime
import app.file.GsonHelper
import app.service.MemoryMonitorService
import app.service.ServiceRegistry
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import org.json.JSONObject

class JavaCrashReport : CrashRecord() {

    private fun memoryFlag(): Int {
        // Gives 1 only when the service is registered and running; a missing registration casts to
        // null and gives 0.
        val service = ServiceRegistry.getService("MEMORY_MONITOR_SERVICE") as MemoryMonitorService?
        return if (service != null && service.isRunning()) 1 else 0
    }

    /**
     * This is a substring test, so a fully qualified name such as "java.lang.OutOfMemoryError:
     * ..." matches, and StackOverflowError is treated as OOM here.
     */
    private fun isOomMessage(message: String): Boolean {
        return message.contains("OutOfMemoryError") ||
                message.contains("OutOfDirectMemoryError") ||
                message.contains("CursorWindowAllocationException") ||
                message.contains("StackOverflowError")
    }

    /**
     * Returns true at the first ANR entry whose occurTime plus the interval is still ahead of now.
     * With a 5000 ms interval and an ANR at 10000, now=14000 is filtered but now=15000 is not,
     * because the test is strict. Non-ANR entries are ignored, and an empty array gives false.
     */
    override fun isFiltered(vararg lastCrashTypeTimeArray: CrashTypeTime): Boolean {
        for (previous in lastCrashTypeTimeArray) {
            if (previous.crashType == CrashTypeEnum.ANR) {
                if (previous.occurTime + CrashSettings.checkIntervalMs > System.currentTimeMillis()) {
                    return true
                }
            }
        }
        return false
    }

    override fun getExtras(): MutableMap<String, String> {
        val data = super.getExtras()
        val javaStackJson = JSONObject()
        // Builds a one-entry JSON object that maps the thread label to the raw trace.
        javaStackJson.put(getThreadLabel(), javaStackTrace)
        data["crash_stack_info"] = javaStackJson.toString()
        val summary = TombstoneParser.extractTopFrame(javaStackTrace)
        data["crash_summary"] = summary
        val threadMap = TombstoneParser.parseThreadStacks(otherThread)
        data["crash_other_stack_info"] = GsonHelper.toJson3(threadMap)

        val otherInfo = JSONObject()
        putIfNotEmpty(otherInfo, activityHistoryKey, ActivityTracker.getActivityInfo())
        putIfNotEmpty(otherInfo, fdListKey, ProcInfo.listOpenFiles())
        putIfNotEmpty(otherInfo, threadInfoKey, ProcInfo.readThreadNames())

        // Only the top-frame summary is checked, so an OOM name that appears deeper in the trace
        // is classed as JAVA.
        if (!isOomMessage(summary)) {
            crashTypeEnum = CrashTypeEnum.JAVA
            putIfNotEmpty(otherInfo, mapsKey, ProcInfo.readMaps())
        } else {
            crashTypeEnum = CrashTypeEnum.JAVA_OOM
            val memoryInfo = createMemoryRecord()
            data["memoryInfo"] = GsonHelper.toJson3(memoryInfo)
            data["memory_flag"] = memoryFlag().toString()
        }
        data["other_info"] = otherInfo.toString()
        // This is written after the branch so it carries the type chosen above.
        data["crash_type"] = crashTypeEnum.type
        return data
    }
}
