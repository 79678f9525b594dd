/*
 * Describes a native signal crash on top of CrashRecord.getExtras. It adds the build id, a
 * combined native and Java stack for the crashing thread, other threads' backtraces, a summary
 * built from signal, code and fault address, and process diagnostics. NATIVE_OOM is chosen from
 * the device's memory state when the report is built, not from the crash contents. That branch
 * adds a memory record and the native leak list, and the other branch adds the memory maps.
 * crash_type is written last from crashTypeEnum.
 */
package app.crash.collector2

import app.crash.ProcInfo
import app.crash.CrashLogUtils as TombstoneParser
import app.crash.impl.ActivityTracker
import app.crash.impl.CrashSettings
import app.file.GsonHelper
import com.renvozo.library.appcia.base.utils.MtMemoryUtil
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import com.renvozo.library.appcia.crash.bean.MtNativeLeakBean
import com.renvozo.library.appcia.crash.memory.MtMemoryLeakStorage
import org.json.JSONObject

class NativeCrashReport : CrashRecord() {

    // Native OOM: available memory is close to the low-memory threshold on a device with more than 1 GiB.
    private fun isNativeOom(): Boolean {
        // With no application context or memory info, this returns false and the crash is reported
        // as non-OOM.
        val context = CrashSettings.application ?: return false
        val memInfo = MtMemoryUtil.getMemoryInfo(context) ?: return false
        val maxMemory = MtMemoryUtil.toBytes(MtMemoryUtil.getTotalMemory())
        // For example, a 200 MB threshold qualifies when availMem is at most 300 MB, but only if
        // total memory exceeds 1073741824 bytes.
        return memInfo.availMem <= memInfo.threshold * 1.5 && maxMemory > 1024 * 1024 * 1024L
    }

    override fun getExtras(): MutableMap<String, String> {
        val data = super.getExtras()
        data["build_id"] = buildId
        // Replaced with its extracted thread section before parseThreadBacktraces reads it below.
        otherThread = TombstoneParser.extractTotalThreadsInfo(otherThread)
        data["crash_stack_info"] = GsonHelper.toJson3(
            TombstoneParser.buildNativeAndJavaStack(
                javaStackTrace,
                backTrace,
                getThreadLabel()
            )
        )
        // The summary is built from the signal number, code and fault address, not from a stack
        // frame.
        data["crash_summary"] = TombstoneParser.formatSignalInfo(signal, code, faultAddr)
        data["crash_other_stack_info"] = GsonHelper.toJson3(TombstoneParser.parseThreadBacktraces(otherThread))

        val otherInfo = JSONObject()
        putIfNotEmpty(otherInfo, activityHistoryKey, ActivityTracker.getActivityInfo())
        putIfNotEmpty(otherInfo, fdListKey, ProcInfo.listOpenFiles())
        putIfNotEmpty(otherInfo, threadInfoKey, ProcInfo.readThreadNames())
        if (!isNativeOom()) {
            putIfNotEmpty(otherInfo, mapsKey, ProcInfo.readMaps())
        } else {
            crashTypeEnum = CrashTypeEnum.NATIVE_OOM
            data["memoryInfo"] = GsonHelper.toJson3(createMemoryRecord())
            // When CrashSettings.isThreadEnabled is false, getNativeLeak returns null and that
            // null is what gets serialized.
            data["nativeLeak"] = GsonHelper.toJson3(getNativeLeak(CrashSettings.isThreadEnabled))
        }
        data["other_info"] = otherInfo.toString()
        data["crash_type"] = crashTypeEnum.type
        return data
    }

    private fun getNativeLeak(enableNativeLeak: Boolean): List<MtNativeLeakBean>? {
        return if (!enableNativeLeak) null else MtMemoryLeakStorage.getNativeLeak()
    }
}
