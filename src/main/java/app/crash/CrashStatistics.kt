/*
 * Sends crash-related analytics events through SoloTracker and DataFinder. The init and hot hooks
 * post a call to DataFinder, and that call then queues the tracking on TaskExecutor. Main-process
 * events send no params, while sub-process events add the current process name. Other methods
 * report a crash type, counts of unreported crashes by kind, and ApplicationExitInfo records whose
 * process state summary carries a 16-byte id. The object keeps no mutable state, and its event
 * names are private constants.
 */
package app.crash

import android.app.ApplicationExitInfo
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import app.datafinder.DataFinder
import app.file.ProcessChecker
import app.thread.TaskExecutor
import analytics.location.event.cases.CaseConfig
import java.util.HashMap
import java.util.UUID

object CrashStatistics {

    /**
     * 初始化主流程
     */
    fun initMainProcess() {
        TaskExecutor.execute { initMainTask() }
    }

    private fun initMainTask() {
        SoloTracker.trackMap(EVENT_INIT_MAIN, mapOf(), false)
    }

    /**
     * 初始化子进程
     */
    fun initSubProcess() {
        TaskExecutor.execute { initSubTask() }
    }

    private fun initSubTask() {
        // The capacity is only a sizing hint. The map holds the single key process_name.
        val params = HashMap<String, String>(4)
        params["process_name"] = ProcessChecker.getProcessName()
        SoloTracker.trackMap(EVENT_INIT_SUB, params, false)
    }

    /**
     * 初始化热启动主流程
     */
    fun initHotProcess() {
        TaskExecutor.execute { initHotTask() }
    }

    private fun initHotTask() {
        SoloTracker.trackMap(EVENT_INIT_HOT_MAIN, mapOf(), false)
    }

    /**
     * 初始化热启动子进程
     */
    fun initHotSubProcess() {
        TaskExecutor.execute { initHotSubTask() }
    }

    private fun initHotSubTask() {
        val params = HashMap<String, String>(4)
        params["process_name"] = ProcessChecker.getProcessName()
        SoloTracker.trackMap(EVENT_INIT_HOT_SUB, params, false)
    }

    /**
     * 根据是否主进程分别处理
     */
    fun initCrashHooks(isMainProcess: Boolean) {
        // The caller decides the process kind. Main gets the parameterless init event, and any
        // other process gets the sub event with its name.
        if (isMainProcess) {
            DataFinder.INSTANCE.post { initMainProcess() }
        } else {
            DataFinder.INSTANCE.post { initSubProcess() }
        }
    }

    /**
     * isFromEmergency defaults to false and is sent as the text "true" or "false".
     */
    fun reportCrashStatistics(crashType: String, isFromEmergency: Boolean = false) {
        val params = HashMap<String, String>(4)
        params["crash_type"] = crashType
        params["isFromEmergency"] = isFromEmergency.toString()

        SoloTracker.trackMap(
            "appcia_crash_statistics", params,
            buildPath = false
        )
    }

    @RequiresApi(Build.VERSION_CODES.R)
    @WorkerThread
    fun reportExitInfo(info: ApplicationExitInfo?) {
        // A null record is dropped without reporting anything.
        if (info == null) {
            return
        }

        // The process state summary carries the log id as a 16-byte UUID
        val uuidBytes = info.processStateSummary
        // A missing summary, or one that is not exactly 16 bytes, is skipped. This keeps the two
        // loops below within bounds and ensures they build a whole id.
        if (uuidBytes == null || uuidBytes.size != 16) {
            return
        }

        var high: Long = 0
        var low: Long = 0
        for (i in 0..7) {
            // Bytes 0–7 are shifted in big-endian order to form the most significant long. The
            // mask stops sign extension: without it, byte -1 would become -1L and set every bit of
            // high.
            high = (high shl 8) or (uuidBytes[i].toLong() and 0xFF)
        }
        for (i in 8..15) {
            low = (low shl 8) or (uuidBytes[i].toLong() and 0xFF)
        }
        // UUID.toString renders the two longs in the standard 8-4-4-4-12 hex form used as log_id.
        val uuid = UUID(high, low)

        // Each exit field is converted to text as one CaseParam. processName and description are
        // passed through as returned.
        DataFinder.INSTANCE.reportCaseFailure(
            2,
            1,
            "appcia_exit_info",
            103,
            CaseConfig.CaseParam("log_id", uuid.toString()),
            CaseConfig.CaseParam("pid", info.pid.toString()),
            CaseConfig.CaseParam(
                "realUid",
                info.realUid.toString()
            ),
            CaseConfig.CaseParam(
                "packageUid",
                info.packageUid.toString()
            ),
            CaseConfig.CaseParam(
                "definingUid",
                info.definingUid.toString()
            ),
            CaseConfig.CaseParam("process", info.processName),
            CaseConfig.CaseParam("reason", info.reason.toString()),
            CaseConfig.CaseParam("status", info.status.toString()),
            CaseConfig.CaseParam(
                "importance",
                info.importance.toString()
            ),
            CaseConfig.CaseParam("pss", info.pss.toString()),
            CaseConfig.CaseParam("rss", info.rss.toString()),
            CaseConfig.CaseParam("description", info.description),
            CaseConfig.CaseParam(
                "timestamp",
                info.timestamp.toString()
            )
        )
    }

    /**
     * Hot-start counterpart of initCrashHooks, with the same main/sub split and the same two-hop
     * dispatch.
     */
    fun initHotHooks(isMainProcess: Boolean) {
        if (isMainProcess) {
            DataFinder.INSTANCE.post { initHotProcess() }
        } else {
            DataFinder.INSTANCE.post { initHotSubProcess() }
        }
    }

    /**
     * 上报未汇报崩溃日志次数
     * @param javaCount Java崩溃未汇报次数
     * @param nativeCount Native崩溃未汇报次数
     * @param anrCount ANR未汇报次数
     */
    fun reportUnreportedCrashes(javaCount: Int, nativeCount: Int, anrCount: Int) {
        // If no count is positive, no event is sent at all.
        if (javaCount <= 0 && nativeCount <= 0 && anrCount <= 0) {
            return
        }

        val params = HashMap<String, String>(8)
        // Only positive counts get a key. For example, (2, 0, 1) sends javaCrash=2 and anr=1, with
        // no nativeCrash entry.
        if (javaCount > 0) {
            params["javaCrash"] = javaCount.toString()
        }
        if (nativeCount > 0) {
            params["nativeCrash"] = nativeCount.toString()
        }
        if (anrCount > 0) {
            params["anr"] = anrCount.toString()
        }

        SoloTracker.trackMap(
            "appcia_unreported_crash", params,
            buildPath = false
        )
    }

    private const val EVENT_INIT_MAIN: String = "appcia_mtcrash_init"
    private const val EVENT_INIT_SUB: String = "appcia_mtcrash_sub_init"
    private const val EVENT_INIT_HOT_MAIN: String = "appcia_mtcrash_hot_init"
    private const val EVENT_INIT_HOT_SUB: String = "appcia_mtcrash_sub_hot_init"
}
