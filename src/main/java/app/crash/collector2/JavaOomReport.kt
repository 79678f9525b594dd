/*
 * Builds a Java OOM report from CrashRecord's crashData plus an optional pre-captured Parcelable.
 * It does not call super.getExtras; fillFromMap sets the fields, and a fresh map is built from
 * them. When crashData is null it returns an empty map. A non-null preInfo is cast to
 * MtMPJavaOOMPreInfoBean and adds the log, memory record, hprof analysis, params, scene and leak
 * count. Its processName, versionName and buildId are stored under the activity-history, fd-list
 * and thread-info keys. The ANR filter is the same as in JavaCrashReport.
 */
package app.crash.collector2

import android.os.Parcelable
import app.crash.LeakReportBuilder
import app.crash.CrashLogUtils as TombstoneParser
import app.crash.impl.CrashSettings
import app.crash.impl.CustomLogCache
import app.crash.model.CrashTypeTime
import app.file.GsonHelper
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import com.renvozo.library.appcia.crash.bean.MtMPJavaOOMPreInfoBean
import java.io.File
import java.util.HashMap
import org.json.JSONObject

/**
 * A non-null preInfo must be an MtMPJavaOOMPreInfoBean; any other Parcelable throws
 * ClassCastException when getExtras casts it.
 */
class JavaOomReport(private var preInfo: Parcelable?) : CrashRecord() {

    private fun buildLogcatWithCustom(scene: String?): String {
        // A null scene becomes an empty string before the custom tail is built.
        return logcat + TombstoneParser.buildCustomLogTail(scene ?: "")
    }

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

    override fun getCrashType(): CrashTypeEnum {
        return CrashTypeEnum.JAVA_OOM
    }

    override fun getExtras(): MutableMap<String, String> {
        // Returning early keeps fillFromMap from running and the fields unread when no crash data
        // is present.
        val crashData = crashData ?: return HashMap(0)
        fillFromMap(crashData)

        return HashMap<String, String>(32).apply {
            // The crash_type put here is overwritten further down with JAVA_OOM's type, so the
            // final value never depends on crashTypeEnum.
            this["crash_type"] = crashTypeEnum.type
            this["crash_ground"] = TombstoneParser.getForegroundLabel(foreground)
            this["crash_appstart_time"] = TombstoneParser.getTimeOfStr(appStartTime)
            this["cia_version"] = "3.5.0"
            this["variant_id"] = TombstoneParser.getVariantId()
            this["crash_time"] = TombstoneParser.getTimeOfStr(crashTime)
            this["crash_memory"] = GsonHelper.toJson3(TombstoneParser.parseMemoryInfo(memoryInfo))
            // otherThread is replaced with its extracted JVM-thread part, and
            // crash_other_stack_info below parses that replaced value.
            otherThread = TombstoneParser.extractJvmThreadsInfo(otherThread)
            this["crash_stack_info"] = GsonHelper.toJson3(
                TombstoneParser.buildSingleThreadMap(
                    javaStackTrace,
                    getThreadLabel()
                )
            )
            this["crash_summary"] = TombstoneParser.extractTopFrame(javaStackTrace)
            this["crash_other_stack_info"] = GsonHelper.toJson3(TombstoneParser.parseThreadStacks(otherThread))
            this["crash_type"] = CrashTypeEnum.JAVA_OOM.type

            // Without preInfo the map has no crash_log, memoryInfo, hprofInfo, other_params,
            // activity, memory_flag or other_info.
            if (preInfo != null) {
                val mtJavaOOMPreInfoBean = preInfo as MtMPJavaOOMPreInfoBean
                this["crash_log"] =
                    buildLogcatWithCustom(CustomLogCache.getCustomLog(mtJavaOOMPreInfoBean.threadName))
                this["memoryInfo"] = GsonHelper.toJson3(mtJavaOOMPreInfoBean.memoryRecord)
                // The dump file at dumpPath is parsed with an empty second argument.
                this["hprofInfo"] = GsonHelper.toJson3(
                    LeakReportBuilder.parseHprofReport(File(mtJavaOOMPreInfoBean.dumpPath), "")
                )
                this["other_params"] = GsonHelper.toJson3(mtJavaOOMPreInfoBean.params)
                this["activity"] = mtJavaOOMPreInfoBean.sceneTag
                // Here memory_flag carries the bean's leakCount, not the monitor-running flag that
                // JavaCrashReport writes.
                this["memory_flag"] = mtJavaOOMPreInfoBean.leakCount.toString()

                val otherInfo = JSONObject()
                // The shared keys are reused here: they hold the process name, version name and
                // build id, not activity history, an fd list or thread info.
                putIfNotEmpty(otherInfo, activityHistoryKey, mtJavaOOMPreInfoBean.processName)
                putIfNotEmpty(otherInfo, fdListKey, mtJavaOOMPreInfoBean.versionName)
                putIfNotEmpty(otherInfo, threadInfoKey, mtJavaOOMPreInfoBean.buildId)
                this["other_info"] = otherInfo.toString()
            }
        }
    }
}
