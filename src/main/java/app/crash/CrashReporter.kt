/*
 * Formats crash, ANR and error reports from a map of string parameters into header lines, each
 * written to the debug log. recordByCrashType is the entry point: it checks the CrashSettings
 * flags and routes by CrashTypeEnum to recordAnr, recordCrash or recordError. Every line goes
 * through logLine, but only recordAnr also passes a StringBuilder. So only the ANR report is
 * accumulated and then saved to a file in the external cache directory by writeAnrFile. A missing
 * map key prints as null inside its line.
 */
package app.crash

import app.file.GsonHelper
import app.crash.impl.CrashSettings
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import app.log.DebugLogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset

/**
 * 按崩溃类型输出崩溃信息日志
 */
object CrashReporter {

    /**
     * Builds the ANR report in one StringBuilder while logging it, then saves it through
     * writeAnrFile; CrashSettings.application must be set, since the !! throws otherwise.
     */
    fun recordAnr(params: Map<String, String>) {
        val context = CrashSettings.application!!
        val report = StringBuilder()
        logLine("MtCrashCollector", "#++++++++++Record By MtCrash++++++++++#", report)
        logLine("MtCrashCollector", "# PKG NAME: ${AppExitUtils.getPackageName(context)}",
            report)
        logLine("MtCrashCollector", "# SDK VER: ${params["cia_version"]}", report)
        logLine("MtCrashCollector",
            "# APP VER: ${AppExitUtils.getVersionName(context)}", report)
        logLine("MtCrashCollector",
            "# VARIANT ID: ${params["variant_id"]}", report)
        logLine("MtCrashCollector", "# LOG ID: ${params["log_id"]}", report)
        // A missing timestamp key falls back to -1L before formatting, while a present value must
        // parse as a Long.
        val startTime = CrashLogUtils.formatTimestamp(
            params["anr_appstart_time"]?.toLong() ?: -1L)
        val anrTime = CrashLogUtils.formatTimestamp(
            params["anr_time"]?.toLong() ?: -1L)
        logLine("MtCrashCollector", "# APP START TIME: $startTime", report)
        logLine("MtCrashCollector", "# ANR TIME: $anrTime", report)
        logLine("MtCrashCollector",
            "# ANR GROUND: ${params["anr_ground"]}", report)
        logLine("MtCrashCollector",
            "# ANR MEMORY: ${params["anr_memory"]}", report)
        logLine("MtCrashCollector", "# ANR LAST ACTIVITY: ${params["activity"]}", report)
        logLine("MtCrashCollector",
            "# OTHER PARAMS: ${params["other_params"]}",
            report)
        logLine("MtCrashCollector",
            "# ANR SUMMARY: \n ${params["anr_summary"]}", report)
        logLine("MtCrashCollector",
            "# ANR STACK: \n ${params["anr_stack_info"]}", report)

        // 其它堆栈
        val otherStackMaps =
            GsonHelper.fromJsonMap<String, String>(params["anr_other_stack_info"]) as HashMap<String, String>
        // The JSON from anr_other_stack_info is parsed into a key-to-stack map, and each entry is
        // appended to the report with its key as a header.
        appendOtherStacks(otherStackMaps, report)
        logLine("MtCrashCollector",
            "# ANR METHOD INFO: \n ${params["method_info"]}", report)

        // 只取 main 日志结束标记之前的部分
        val logStr = params["anr_log"]
        // split puts the text before the first tail marker at index 0, and without the marker the
        // whole log is item 0; a missing anr_log leaves filterLogs null, so safeGetItem yields an
        // empty string.
        val filterLogs = logStr?.split("--------- tail end of log main")
        logLine("MtCrashCollector", "# ANR LOG: \n ${filterLogs.safeGetItem(0)}", report)


        // 消息队列情况
        val messageInfo =
            if (params["looper_message"].isNullOrEmpty()) {
                // A null or empty looper_message skips JSON parsing and reports a count of 0.
                emptyList<Any>()
            } else {
                GsonHelper.fromJsonList<Any>(params["looper_message"])
            }
        logLine("MtCrashCollector", "# Looper MSG: ${messageInfo.size}", report)
        // Messages go only into the report, not to the debug log, one per line after the count.
        messageInfo.forEach {
            report.append("\n$it")
        }
        // No builder is passed here, so this closing marker reaches the debug log but not the
        // saved file.
        logLine("MtCrashCollector", "#++++++++++++++++++++++++++++++++++++++++++#")
        writeAnrFile(report.toString())
    }

    /**
     * Logs a crash report line by line without building a file; the header order mirrors recordAnr
     * but reads the crash_* keys.
     */
    fun recordCrash(params: Map<String, String>) {
        val context = CrashSettings.application!!
        val crashType = params["crash_type"]
        logLine("MtCrashCollector", "#++++++++++Record By MtCrash++++++++++#")
        logLine("MtCrashCollector", "# PKG NAME: ${AppExitUtils.getPackageName(context)}")
        logLine("MtCrashCollector", "# SDK VER: ${params["cia_version"]}")
        logLine("MtCrashCollector", "# APP VER: ${AppExitUtils.getVersionName(context)}")
        logLine("MtCrashCollector", "# VARIANT ID: ${params["variant_id"]}")
        logLine("MtCrashCollector", "# LOG ID: ${params["log_id"]}")
        val startTime = CrashLogUtils.formatTimestamp(
            params["crash_appstart_time"]?.toLong() ?: -1L)
        val crashTime = CrashLogUtils.formatTimestamp(
            params["crash_time"]?.toLong() ?: -1L)
        logLine("MtCrashCollector", "# APP START TIME: $startTime")
        logLine("MtCrashCollector", "# CRASH TIME: $crashTime")
        logLine("MtCrashCollector",
            "# CRASH GROUND: ${params["crash_ground"]}")
        logLine("MtCrashCollector", "# CRASH TYPE: $crashType")
        logLine("MtCrashCollector",
            "# CRASH MEMORY: ${GsonHelper.toJson3(params["crash_memory"])}")
        logLine("MtCrashCollector", "# CRASH LAST ACTIVITY: ${params["activity"]}")
        logLine("MtCrashCollector",
            "# OTHER PARAMS: ${params["other_params"]}")
        logLine("MtCrashCollector",
            "# CRASH SUMMARY: \n ${params["crash_summary"]}")

        // crashType is the raw string from the map, compared with each enum's getType(); JAVA or
        // any other value adds no type-specific section.
        when (crashType) {
            CrashTypeEnum.NATIVE.getType() -> {
                logLine("MtCrashCollector",
                    "# Native BuildID: \n ${params["build_id"]}")
            }
            CrashTypeEnum.JAVA_OOM.getType() -> {
                writeJavaOomInfo(params)
            }
            CrashTypeEnum.NATIVE_OOM.getType() -> {
                writeNativeOomInfo(params)
            }
        }
        logLine("MtCrashCollector",
            "# CRASH STACK: \n ${params["crash_stack_info"]}")

        // 其它堆栈
        val otherStackMaps =
            GsonHelper.fromJsonMap<String, String>(params["crash_other_stack_info"]) as HashMap<String, String>
        // Same other-stack handling as in recordAnr, but the lines go only to the debug log.
        appendOtherStacks(otherStackMaps)
        logLine("MtCrashCollector", "#++++++++++++++++++++++++++++++++++++++++++#")
    }

    /**
     * Logs an error report with the same header layout using the error_* keys; it has no
     * type-specific or other-stack sections.
     */
    fun recordError(params: Map<String, String>) {
        val context = CrashSettings.application!!
        logLine("MtCrashCollector", "#++++++++++Record By MtCrash++++++++++#")
        logLine("MtCrashCollector", "# PKG NAME: ${AppExitUtils.getPackageName(context)}")
        logLine("MtCrashCollector", "# SDK VER: ${params["cia_version"]}")
        logLine("MtCrashCollector", "# APP VER: ${AppExitUtils.getVersionName(context)}")
        logLine("MtCrashCollector", "# VARIANT ID: ${params["variant_id"]}")
        logLine("MtCrashCollector", "# LOG ID: ${params["log_id"]}")
        val startTime = CrashLogUtils.formatTimestamp(
            params["error_appstart_time"]?.toLong() ?: -1L)
        val errorTime = CrashLogUtils.formatTimestamp(
            params["error_time"]?.toLong() ?: -1L)
        logLine("MtCrashCollector", "# APP START TIME: $startTime")
        logLine("MtCrashCollector", "# ERROR TIME: $errorTime")
        logLine("MtCrashCollector",
            "# ERROR GROUND: ${params["error_ground"]}")
        logLine("MtCrashCollector",
            "# ERROR MEMORY: ${GsonHelper.toJson3(params["error_memory"])}")
        logLine("MtCrashCollector", "# ERROR LAST ACTIVITY: ${params["activity"]}")
        logLine("MtCrashCollector",
            "# OTHER PARAMS: ${params["other_params"]}")
        logLine("MtCrashCollector",
            "# ERROR SUMMARY: \n ${params["error_summary"]}")
        logLine("MtCrashCollector",
            "# ERROR STACK: \n ${params["error_stack_info"]}")
        logLine("MtCrashCollector", "#++++++++++++++++++++++++++++++++++++++++++#")
    }


    /**
     * 按崩溃类型输出日志
     */
    fun recordByCrashType(params: Map<String, String>, crashType: CrashTypeEnum) {
        // Both flags must be true, otherwise the call returns without logging anything.
        if (!CrashSettings.isCrashEnabled) {
            return
        }
        if (!CrashSettings.isInitialized) {
            return
        }

        // ANR is the only type that produces a file; the four crash types share recordCrash, and
        // any other type is ignored.
        when (crashType) {
            CrashTypeEnum.ANR -> recordAnr(params)
            CrashTypeEnum.JAVA -> recordCrash(params)
            CrashTypeEnum.NATIVE -> recordCrash(params)
            CrashTypeEnum.JAVA_OOM -> recordCrash(params)
            CrashTypeEnum.NATIVE_OOM -> recordCrash(params)
            CrashTypeEnum.ERROR -> recordError(params)
            else -> Unit
        }
    }

    /**
     * Each line goes to the debug log under tag; when a builder is given it also gets a newline
     * followed by the line, so a built report starts with a newline.
     */
    fun logLine(tag: String, line: String, builder: StringBuilder? = null) {
        builder?.append("\n$line")
        DebugLogUtils.d(tag, line)
    }

    /**
     * Returns the item at pos, or an empty string for a null list or an out-of-range pos; for a
     * two-item list, pos 0 gives the first item and pos 2 gives an empty string.
     */
    fun List<String>?.safeGetItem(pos: Int): String {
        return if (pos >= 0 && this?.size ?: 0 > pos) {
            (this?.get(pos) ?: "")
        } else {
            ""
        }
    }

    /**
     * Writes reportInfo as UTF-8 to mtCiaAnrLog in the external cache directory, replacing earlier
     * contents because the stream is not opened in append mode.
     */
    fun writeAnrFile(reportInfo: String) {
        val context = CrashSettings.application!!
        val file = File(context.externalCacheDir, "mtCiaAnrLog")
        val outputStream = FileOutputStream(file)
        try {
            outputStream.write(reportInfo.toByteArray(Charset.forName("UTF-8")))
            outputStream.flush()
        } catch (e: Throwable) {
            DebugLogUtils.w("", e.toString())
        } finally {
            try {
                outputStream.close()
            } catch (e: IOException) {
                // 不处理
            }
        }
    }


    /**
     * Adds the Java OOM sections, with the hprofInfo and memoryInfo values printed as given.
     */
    fun writeJavaOomInfo(params: Map<String, String>) {
        logLine("MtCrashCollector", "# HProf Info: \n ${params["hprofInfo"]}")
        logLine("MtCrashCollector", "# MemoryRecord: \n ${params["memoryInfo"]}")
    }

    /**
     * Adds the native OOM sections, passing nativeLeak and memoryInfo through GsonHelper.toJson3
     * first.
     */
    fun writeNativeOomInfo(params: Map<String, String>) {
        logLine("MtCrashCollector",
            "# Native Leak: \n ${GsonHelper.toJson3(params["nativeLeak"])}")
        logLine("MtCrashCollector",
            "# MemoryRecord: \n ${GsonHelper.toJson3(params["memoryInfo"])}")
    }

    fun appendOtherStacks(otherStackMaps: Map<String, String>,
                                  report: StringBuilder? = null) {
        // An empty map adds nothing; otherwise there is one CRASH OTHER STACK line per entry, in
        // the map's iteration order.
        if (otherStackMaps.isEmpty()) {
            return
        }
        otherStackMaps.entries.forEach {
            logLine("MtCrashCollector",
                "# CRASH OTHER STACK: ${it.key}\n ${it.value}", report)
        }
    }
}
