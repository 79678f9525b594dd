/*
 * Turns a raw key/value map describing a reported error (not a crash) into the flat string map
 * used for upload. setData stores the raw map, and getExtras parses it into the lateinit fields on
 * every call before building the output. If getExtras runs before setData it returns an empty map.
 * setExtras attaches caller parameters, serialized under "other_params", and the random sessionId
 * fixed at construction is returned by getSessionId and also written as "log_id".
 */
package app.crash.collector2

import app.crash.CrashLogUtils as TombstoneParser
import app.crash.callback.CrashFilter
import app.crash.impl.ActivityTracker
import app.crash.impl.CrashInfo
import app.file.GsonHelper
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import java.util.HashMap
import java.util.UUID

class ErrorReport : CrashFilter<Map<String, String>, Any> {

    /**
     * Created once per instance, so getSessionId and the "log_id" entry always agree for the same
     * report.
     */
    private val sessionId = UUID.randomUUID()
    /**
     * Stays null until setData runs; getExtras treats null as having nothing to report.
     */
    private var extraData: Map<String, String>? = null
    /**
     * Starts as an empty map, so "other_params" still serializes when setExtras is never called.
     */
    private var otherParams: Map<String, String> = HashMap(1)
    /**
     * The lateinit fields are set only in extractFields, which getExtras calls before reading
     * them; reading them anywhere else first would throw UninitializedPropertyAccessException.
     */
    private lateinit var errorSource: String
    private lateinit var logcat: String

    private lateinit var javaStackTrace: String

    private lateinit var memoryInfo: String
    private lateinit var threadName: String
    private lateinit var threadId: String
    private lateinit var crashTime: String
    private lateinit var appStartTime: String
    private lateinit var foreground: String

    override fun setExtras(otherParams: Map<String, String>) {
        this.otherParams = otherParams
    }

    override fun getExtras(): MutableMap<String, String> {
        val data = extraData
        // Returning early here keeps the uninitialized lateinit fields from being read.
        if (data == null) {
            return HashMap(0)
        }
        // The fields are parsed again on each call, so a later setData shows up in the next
        // result.
        extractFields(data)
        return HashMap<String, String>(16).apply {
            this["error_ground"] = TombstoneParser.getForegroundLabel(foreground)
            this["error_appstart_time"] = TombstoneParser.getTimeOfStr(appStartTime)
            this["cia_version"] = "3.5.0"
            // The logcat text and the cached custom log tail are joined with no separator.
            this["error_log"] = logcat + TombstoneParser.getCachedCustomLogTail()
            this["variant_id"] = TombstoneParser.getVariantId()
            this["error_time"] = TombstoneParser.getTimeOfStr(crashTime)
            this["error_memory"] = GsonHelper.toJson3(TombstoneParser.parseMemoryInfo(memoryInfo))
            this["other_params"] = GsonHelper.toJson3(otherParams)
            this["error_summary"] = TombstoneParser.extractTopFrame(javaStackTrace)
            this["error_stack_info"] =
                GsonHelper.toJson3(TombstoneParser.buildSingleThreadMap(javaStackTrace, getCustomThreadName()))
            this["error_source"] = errorSource
            this["log_id"] = sessionId.toString()
            this["activity"] = ActivityTracker.getActivityName()
        }
    }

    override fun getCrashType() = CrashTypeEnum.ERROR

    override fun getSessionId() = sessionId

    override fun setData(data: Map<String, String>) {
        extraData = data
    }

    private fun extractFields(data: Map<String, String>) {
        foreground = TombstoneParser.getMapValue("foreground", data)
        appStartTime = TombstoneParser.getMapValue("Start time", data)
        crashTime = TombstoneParser.getMapValue("Crash time", data)
        javaStackTrace = TombstoneParser.getMapValue("java stacktrace", data)
        logcat = TombstoneParser.getMapValue("logcat", data)
        memoryInfo = TombstoneParser.getMapValue("memory info", data)
        threadName = TombstoneParser.getMapValue("tname", data)
        threadId = TombstoneParser.getMapValue("tid", data)
        // Unlike the other fields, this is read straight from the map and falls back to "0" when
        // the key is missing.
        errorSource = data[CrashInfo.errorSourceKey] ?: "0"
    }

    /**
     * For example, threadName "main" and threadId "1" give "main(1)".
     */
    private fun getCustomThreadName() = "$threadName($threadId)"
}
