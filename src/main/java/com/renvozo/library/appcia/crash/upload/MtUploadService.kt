/*
 * Bound service that classifies a crash log and records it, talking to the binding side through
 * MultiProcessEvent binders in both directions. onBind takes the caller's binder from the intent
 * and sends back its own. Code 212 parses the tombstone and fills tombstoneMap, crashType and
 * logPath; code 210 reuses those fields, so 212 has to come first. 210 then asks the caller for
 * prepared data and records the crash on a worker thread while the binder call waits. For JAVA_OOM
 * it also asks the caller to dump a heap file and records a parsed report of it.
 */
package com.renvozo.library.appcia.crash.upload

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import app.log.Logger2
import app.thread.TaskExecutor
import app.file.GsonHelper
import app.file.TaskDispatcher
import app.crash.collector.MultiProcessEvent
import app.crash.collector2.AnrRecord
import app.crash.collector2.CrashRecordFactory
import app.crash.impl.CrashSettings
import app.crash.model.CrashInfo
import app.crash.CrashLogUtils
import app.crash.CrashReporter
import app.crash.LeakReportBuilder
import app.crash.SoloTracker
import app.crash.TombstoneStore
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import com.renvozo.library.appcia.crash.bean.MtMPCommonPreBean
import com.renvozo.library.appcia.crash.memory.MtCropHprofManager
import java.io.File
import xcrash.TombstoneParser

internal class MtUploadService : Service() {
    /**
     * Caller's binder, null until onBind; every outgoing dispatch goes through invokeSafely, so a
     * null or dead remote just yields null.
     */
    private var messenger: MultiProcessEvent? = null
    /**
     * Extras of the built crash log, set by processCrashInfo; uploadCrash records nothing while
     * this is null.
     */
    private var crashInfo: Map<String, String>? = null
    private var tombstoneMap: Map<String, String>? = null
    private var logPath: String? = null
    private val lock = Object()
    /**
     * Set by parseCrashType during 212, possibly replaced by the built log's own type in
     * processCrashInfo, then read by uploadCrash.
     */
    private var crashType = CrashTypeEnum.UNKNOWN

    private val binder = object : MultiProcessEvent.Stub() {
        override fun dispatch(what: Int, params: Bundle?): Bundle? {
            when (what) {
                // 收集并上传崩溃信息
                210 -> {
                    try {
                        uploadAndWait(tombstoneMap)
                    } catch (t: Throwable) {
                        Logger2.warn("MtCrashCollector", Log.getStackTraceString(t))
                    }
                }
                // 解析日志，判断是否为OOM
                212 -> {
                    logPath = params?.getString("KEY_LOG_PATH")
                    val emergency = params?.getString("KEY_EMERGENCY")
                    val bundle = Bundle()
                    // Reply key value1 is true only when the log classifies as JAVA_OOM.
                    bundle.putBoolean("value1", isOomCrash(logPath, emergency))
                    return bundle
                }
            }
            return null
        }
    }

    fun uploadAndWait(crashInfo: Map<String, String>?) {
        var done = false
        // done is read and written under lock; the finally sets it even when collect or upload
        // throws, so the waiting binder thread is not left blocked.
        TaskExecutor.execute(Runnable {
            try {
                collectCrash(crashInfo)
                uploadCrash()
            } finally {
                try {
                    synchronized(lock) {
                        done = true
                        lock.notifyAll()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        try {
            // The loop handles both a task that finishes before wait starts and spurious wakeups.
            synchronized(lock) { while (!done) lock.wait() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun collectCrash(crashInfo: Map<String, String>?) {
        // The argument is the tombstoneMap from 212; if 210 arrives without a prior 212 it is null
        // and nothing is recorded.
        if (crashInfo.isNullOrEmpty()) {
            Logger2.error("MtCrashCollector", "crash map isNullOrEmpty, collect crash failed")
            return
        }
        processCrashInfo(crashType, crashInfo)
    }

    private fun processCrashInfo(cte: CrashTypeEnum, crashInfo: Map<String, String>) {
        val bundle = Bundle()
        bundle.putString("crashType", crashType.type)
        // 获取预处理信息
        val preInfoResult = invokeSafely { messenger?.dispatch(213, bundle) }
                ?: return
        // The class loader must be set before getParcelable, or the Bundle cannot unparcel the
        // bean type received over binder.
        preInfoResult.classLoader = MtMPCommonPreBean::class.java.classLoader
        val crashLog = CrashRecordFactory.createOomLog(cte, preInfoResult.getParcelable<MtMPCommonPreBean>("value1"))
        // If no pre-info reply arrives or no log is built, crashInfo is not set here, and
        // uploadCrash may then reject the upload.
        crashLog?.let {
            it.setExtras(crashInfo)
            this.crashInfo = it.getExtras()
            this.crashType = it.getCrashType()
        }
    }

    private fun isOomCrash(tombstonePath: String?, emergency: String?): Boolean {
        // Either an existing tombstone file or an emergency string is enough to parse; with
        // neither, the crash is reported as not OOM.
        if (!TaskDispatcher.isFileExists(tombstonePath) && emergency == null) {
            Logger2.error("MtCrashCollector", "logPath is not exist, collect crash failed")
            return false
        }
        val crashType = parseCrashType(tombstonePath, emergency)
        return crashType == CrashTypeEnum.JAVA_OOM
    }


    private fun parseCrashType(tombstonePath: String?, emergency: String?): CrashTypeEnum {
        val map = TombstoneParser.parse(tombstonePath, emergency)
        tombstoneMap = map
        // Both tombstoneMap and crashType are stored on the service for the later 210 call.
        crashType = CrashTypeEnum.fromString(CrashLogUtils.getMapValue("Crash type", map))
        if (isOutOfMemory(map, crashType)) {
            crashType = CrashTypeEnum.JAVA_OOM
        }
        return crashType
    }

    private fun isOutOfMemory(tombstoneMap: Map<String, String>, type: CrashTypeEnum): Boolean {
        // Only JAVA crashes are reclassified. Example: a top frame containing
        // java.lang.OutOfMemoryError turns JAVA into JAVA_OOM; StackOverflowError and the other
        // listed names are grouped the same way.
        if (type != CrashTypeEnum.JAVA) return false
        val crashType = CrashLogUtils.extractTopFrame(CrashLogUtils.getMapValue("java stacktrace", tombstoneMap))
        return crashType.contains("OutOfMemoryError")
                || crashType.contains("OutOfDirectMemoryError")
                || crashType.contains("CursorWindowAllocationException")
                || crashType.contains("StackOverflowError")
    }

    private fun uploadCrash() {
        val crashInfo = crashInfo
        if (crashInfo == null) {
            Logger2.error("MtCrashCollector", "crash upload is rejected")
            return
        }
        val type = crashType
        val cacheFileName = CrashRecordFactory.getCacheFileName(type)
        // Only the reporter call is gated by this setting; the SoloTracker records below run
        // either way.
        if (CrashSettings.isCrashEnabled) {
            CrashReporter.recordByCrashType(crashInfo, type)
        }
        when (type) {
            CrashTypeEnum.ANR -> {
                SoloTracker.trackMap(cacheFileName, crashInfo, true)
                val helper = AnrRecord.Helper
                if (!helper.hasAnrMessage(crashInfo)) {
                    // The map is recorded before the ANR message is added and again afterwards, so
                    // one record exists even if the update throws.
                    helper.updateAnrMessage(crashInfo as MutableMap<String, String>)
                    SoloTracker.trackMap(cacheFileName, crashInfo, true)
                }
            }
            CrashTypeEnum.JAVA_OOM -> {
                //先上传日志
                SoloTracker.trackMap(cacheFileName, crashInfo, true)
                //dump裁剪hprof
                TombstoneStore.handleTombstone(logPath, CrashSettings.isSampleEnabled)
                if (CrashSettings.isMemoryEnabled) {
                    dumpCropHprof(crashInfo)
                }
                //解析结果
                if (CrashSettings.isNetworkEnabled) {
                    uploadAfterDumpHprof(cacheFileName)
                }
            }
            else -> {
                SoloTracker.trackMap(cacheFileName, crashInfo, true)
            }
        }
    }

    /**
     * dump裁剪hprof
     */
    private fun dumpCropHprof(crashInfo: Map<String, String>) {
        val currentTime = System.currentTimeMillis()
        Logger2.debug("MtCrashCollector", "dumpCropHprof pre")
        val mtCropHprofCacheInfoBean = CrashInfo().apply {
            // A missing crash_time becomes -1 and a missing log_id an empty key; a non-numeric
            // crash_time makes toLong throw.
            time = crashInfo["crash_time"]?.toLong() ?: -1L
            key = crashInfo["log_id"] ?: ""
        }
        // Cache info is saved under the crash time as text, the same value sent as crashTime in
        // the request below.
        MtCropHprofManager.saveInfo(mtCropHprofCacheInfoBean.time.toString(), GsonHelper.toJson3(mtCropHprofCacheInfoBean))
        val params = Bundle().apply {
            putLong("crashTime", mtCropHprofCacheInfoBean.time)
        }
        Logger2.debug("MtCrashCollector", "dumpCropHprof KEY_DUMP_CROP_HPROF")
        invokeSafely { messenger?.dispatch(215, params) }
        Logger2.debug("MtCrashCollector", "dumpCropHprof after:${System.currentTimeMillis() - currentTime}")
        MtCropHprofManager.processOomInfo()
    }

    private fun uploadAfterDumpHprof(cacheFileName: String) {
        // A failed or null reply ends here, leaving only the record that uploadCrash wrote first.
        val result = invokeSafely { messenger?.dispatch(214, null) }
                ?: return
        //解析后上传结果
        val hprofFilePath = result.getString("value1", "")
        // The reply's value1 is the heap file path; its parsed report is stored as JSON under
        // hprofInfo in the shared crashInfo map, recorded again and the file deleted.
        val crashLogList = LeakReportBuilder.parseHprofReport(File(hprofFilePath), "")
        val crashMap = (crashInfo as MutableMap<String, String>).apply {
            val hprofInfoString = GsonHelper.toJson3(crashLogList)
            put("hprofInfo", hprofInfoString)
            if (Logger2.isDebug()) {
                Logger2.debug("MtCrashCollector", "hprofInfo:$hprofInfoString")
            }
        }
        SoloTracker.trackMap(cacheFileName, crashMap, true)
        TaskDispatcher.deleteFile(hprofFilePath)
    }

    private fun invokeSafely(block: () -> Bundle?): Bundle? {
        return try {
            block.invoke()
        } catch (e: Exception) {
            if (Logger2.isDebug()) {
                e.printStackTrace()
                Logger2.warn("MtCrashCollector", e.toString())
            }
            null
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        Logger2.debug("MtCrashCollector", "MtUploadService onBind")
        val b = intent?.extras
        messenger = MultiProcessEvent.Stub.asInterface(b?.getBinder("KEY_MESSENGER_BINDER"))
        val binderMsg = Bundle()
        binderMsg.putBinder("value1", binder.asBinder())
        // Dispatch 211 hands this service's binder to the caller, which can then send the codes
        // handled above.
        invokeSafely { messenger?.dispatch(211, binderMsg) }
        return binder.asBinder()
    }

    override fun onCreate() {
        super.onCreate()
        Logger2.debug("MtCrashCollector", "MtUploadService onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.debug("MtCrashCollector", "MtUploadService onDestroy")
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Logger2.debug("MtCrashCollector", "MtUploadService onUnbind")
        return super.onUnbind(intent)
    }
}
