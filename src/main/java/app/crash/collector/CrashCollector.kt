/*
 * Receives crash callbacks from the capture layer, classifies and counts each crash, and then
 * uploads its report. The report goes through stateHandler in this process, or through a separate
 * upload process when the heap is nearly used up. init must run first: it copies CrashConfig flags
 * into CrashSettings, installs capture with crashCallback, sets up leak monitoring and registers
 * this object for foreground changes. Most other entry points return early while
 * CrashSettings.application is null. On the main process a background task also counts leftover
 * crash files and, from Android 11, reports the last exit reason.
 */
package app.crash.collector

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.Log
import app.anr.AnrWatchDog
import app.crash.AppExitUtils
import app.crash.CrashStatistics
import app.crash.SoloTracker
import app.crash.TombstoneStore
import app.crash.callback.CrashCallback
import app.crash.impl.ActivityTracker
import app.crash.impl.CrashSettings
import app.crash.impl.CustomLogCache
import app.crash.impl.DefaultCrashInitializer
import app.crash.impl.LooperMonitor
import app.crash.impl.PayResultTracker
import app.crash.collect.CrashCollector as SubProcessUploader
import g.p.g.d.d.upload.PuffUploader
import app.lifecycle.ForegroundMonitor
import app.log.Logger
import app.thread.TaskExecutor
import app.device.info.FileUtils
import app.file.ProcessChecker
import xcrash.ICrashCallback
import capture.TimeUtil
import com.renvozo.library.appcia.base.utils.MtMemoryUtil
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import com.renvozo.library.appcia.crash.bean.MTCIACrashBean
import com.renvozo.library.appcia.crash.memory.MtMemoryLeakProcessor
import com.renvozo.library.appcia.crash.memory.MtMemoryLeakStorage
import xcrash.TombstoneParser
import java.io.File

object CrashCollector : ForegroundMonitor.ForegroundCallback {

    /**
     * Receives the process name as an extra, is attached in init, and takes each report in upload;
     * it is not reassigned anywhere in this object.
     */
    var stateHandler: CrashCallback = PayResultTracker()
        private set
    /**
     * Handed to the crash initializer in init, so captured crashes reach onCrash with the crash
     * file path and the emergency text.
     */
    val crashCallback: ICrashCallback = ICrashCallback { file, logcat ->
        onCrash(file, logcat)
    }

    /**
     * 仅在主进程时才进行文件操作
     */
    fun cleanHprofOnMain(context: Context) {
        // Other processes return without touching the directory, and the cleanup itself runs off
        // the calling thread.
        if (!ProcessChecker.isMainProcess(context)) {
            return
        }
        //异步执行文件操作
        TaskExecutor.execute { cleanHprofDir(context) }
    }

    //清理Hprof目录下的文件
    private fun cleanHprofDir(context: Context) {
        try {
            // Returns quietly when there is no external files directory, so a missing storage path
            // is not treated as an error.
            val hprofBasePath = context.getExternalFilesDir("")?.absolutePath ?: return
            val path = "${hprofBasePath}/performance/oom/memory/hprof-aly"
            FileUtils.cleanUselessFiles(path)
        } catch (e: Exception) {
            // Any failure while cleaning is only logged, so init keeps going.
            Logger.warn("MtCrashCollector", e.toString())
        }
    }

    /**
     * filePath names the crash file on disk, and emergency is the text passed along with it.
     * Classification runs for both, but upload only runs when a path exists.
     */
    fun onCrash(filePath: String?, emergency: String?) {
        try {
            Logger.debug("MtCrashCollector", "Receive Crash Callback:$filePath")
            handleCrashType(filePath, emergency)
            if (filePath != null) {
                // The upload is timed only when the log level is 3 or below, so other runs skip
                // the clock reads.
                if (Logger.getLogLevel() <= 3) {
                    val startTime = SystemClock.elapsedRealtime()
                    upload(filePath, emergency)
                    val cost = SystemClock.elapsedRealtime() - startTime
                    Logger.debug("MtCrashCollector", "upload total time:$cost")
                } else {
                    upload(filePath, emergency)
                }
            }
        } catch (selfCrash: Throwable) {
            // Any Throwable raised by this collector itself is caught here and reported as a self
            // crash, so crash handling does not throw back into the capturing code.
            if (Logger.isDebugEnabled()) {
                Logger.debug(
                    "MtCrashCollector",
                    "cia self crash:\n${Log.getStackTraceString(selfCrash)}"
                )
            }
            reportSelfCrash(selfCrash)
        } finally {
            // Runs even when classification or upload threw, so the path always reaches
            // TombstoneStore together with the sample flag from CrashSettings.
            TombstoneStore.handleTombstone(filePath, CrashSettings.isSampleEnabled)
        }
    }

    /**
     * 统计本地崩溃文件
     */
    fun countCrashFiles() {
        // Walks the log directory once. Files that TombstoneStore already has a record of are
        // handled again but not counted. Other files are counted by the java, anr or native xcrash
        // name they contain and then handled, and all remaining files are left alone. Example: a
        // directory with java.xcrash, native.xcrash and one unrelated file gives counts 1, 1, 0
        // and two handleTombstone calls.
        val logDir = TimeUtil.getLogDir()
        if (!FileUtils.isDirectory(logDir)) {
            return
        }
        val files = File(logDir)

        var javaCount = 0
        var nativeCount = 0
        var anrCount = 0
        // When listFiles gives null, the counts stay zero and are still reported.
        files.listFiles()?.let { array ->
            array.forEach { file ->
                var flag: Boolean
                val name: String = file.name
                val store = TombstoneStore
                if (store.hasRecord(file.absolutePath)) {
                    flag = true
                } else {
                    // Names are tested for java, then anr, then native, so a name matching several
                    // is counted once, under the first match.
                    if (name.contains("java.xcrash")) {
                        flag = true
                        javaCount++
                    } else if (name.contains("anr.xcrash")) {
                        flag = true
                        anrCount++
                    } else {
                        flag = name.contains("native.xcrash")
                        if (flag) {
                            nativeCount++
                        }
                    }
                }
                if (flag) {
                    store.handleTombstone(file.absolutePath, true)
                }
            }
        }
        CrashStatistics.reportUnreportedCrashes(javaCount, nativeCount, anrCount)
    }

    /** Android11以上获取上一个进程结束状态，并进行上报  */
    fun setSdkInfo(context: Context) {
        // Exit info is read only on API 30 and newer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }
        val exitInfo = AppExitUtils.getAppExitInfo(context, 3)
        CrashStatistics.reportExitInfo(exitInfo)
    }
    
    override fun onStateChanged(foreground: Boolean) {
        // State changes are ignored until init has stored the application.
        if (CrashSettings.application != null) {
            CrashStatistics.initCrashHooks(foreground)
        }
    }

    /**
     * The delayed notice installs the hot hooks rather than the crash hooks.
     */
    override fun onDelayedStateChanged(foreground: Boolean) {
        if (CrashSettings.application != null) {
            CrashStatistics.initHotHooks(foreground)
        }
    }

    fun recordProcessName() {
        // Needs init to have run first; otherwise no process name is recorded.
        if (CrashSettings.application != null) {
            val processName: String = ProcessChecker.getCurrentProcessName()
            stateHandler.addExtra("cia_processName", processName)
        }
    }

    /**
     * 上报自身崩溃
     */
    fun reportSelfCrash(crash: Throwable?) {
        // Packs the stack trace of the collector's own failure into a bean and sends it under a
        // separate event name.
        val info = MTCIACrashBean()
        info.cia_version = "3.5.0"
        info.crash_reson = Log.getStackTraceString(crash)
        SoloTracker.trackObject("appcia_self_crash", info)
    }

    fun init(config: CrashConfig) {
        val application: Application? = config.application
        // Without an application nothing is configured and no capture is installed.
        if (application == null) {
            Logger.error("MtCrashCollector", "config app is null!")
            return
        }
        // Flags do not pair up by name here. For example, enableSubProcess feeds isSampleEnabled,
        // and enableInit feeds isReportEnabled, which is the switch upload checks before taking
        // the sub-process route.
        CrashSettings.run {
            isJavaEnabled = config.enableMemory
            isCrashEnabled = config.debugEnabled
            this.application = application
            isLowMemoryEnabled = config.enableNative
            isOomEnabled = config.enableMonitor
            isThreadEnabled = config.enableHprof
            isSampleEnabled = config.enableSubProcess
            isSigEnabled = config.enableLeak
            isLooperEnabled = config.enableUpload
            isReportEnabled = config.enableInit
            isMemoryEnabled = config.enableAnrDump
            isNetworkEnabled = config.isEnableSelfCheck
            isDumpEnabled = config.enableStacks
            // LooperMonitor starts after the flags are set. Capture is installed only when
            // enableSetup is true, using the config's initializer if one is given or the default
            // one otherwise.
            LooperMonitor.start(application, config.processConfig)
            // 初始化崩溃捕获
            if (config.enableSetup) {
                val initHandler = config.uploadHandler
                if (initHandler == null) {
                    DefaultCrashInitializer().init(application, crashCallback)
                } else {
                    initHandler.init(application, crashCallback)
                }
            }
            CustomLogCache.init(application)
            ActivityTracker.register(application)
            initMemoryLeak(application, config)
        }
        // These steps come after CrashSettings.application is set above, which recordProcessName
        // checks before it does anything.
        stateHandler.attach(application)
        ForegroundMonitor.addCallback(this)
        PuffUploader.setParams(config.strategy)
        recordProcessName()
        // ANR watching starts with recording switched on.
        AnrWatchDog.run {
            setRecordEnabled(true)
            startMonitor()
        }
        Logger.debug("MtCrashCollector", "init MtCrash Reporter")
        Logger.debug(
            "MtCrashCollector", "init enableSubProcessUpload:" + CrashSettings.isReportEnabled
        )
        SoloTracker.init()
        // Counting leftover crash files and reading exit info run on a worker thread, so init does
        // not wait for file I/O.
        initAsync()
        // Set last, after every other step of init has run.
        CrashSettings.isAnrEnabled = true
    }

    fun initMemoryLeak(application: Application, config: CrashConfig) {
        // Hprof cleanup is queued first. Java leak watching then depends on enableOom and native
        // leak watching on enableHprof, and leak storage is set up last.
        cleanHprofOnMain(application)

        MtMemoryLeakProcessor.run {
            initCommonConfig(application)
            if (config.enableOom) {
                initJavaLeak()
            }
            if (config.enableHprof) {
                initNativeLeakWithCheck(application)
            }
        }
        MtMemoryLeakStorage.init(application)
    }

    fun isLowMemory(): Boolean {
        // The remaining heap is the runtime's max heap minus the used memory. Example: a 256 MiB
        // max with 254.5 MiB used leaves 1.5 MiB, which is under the 2 MiB limit, so this returns
        // true.
        val remainHeap = Runtime.getRuntime().maxMemory() - MtMemoryUtil.getUsedMemory()
        //当前剩余内存不足2MB
        val isLowMemory = remainHeap <= 2097152L
        Logger.debug("MtCrashCollector", "remainHeap:$remainHeap,isLowMemory:$isLowMemory")
        return isLowMemory
    }

    /**
     * 处理数据
     */
    fun handleCrashType(filePath: String?, emergency: String?) {
        // A non-empty path takes precedence over the emergency text.
        if (filePath != null && filePath.isNotEmpty()) {
            // The substrings are tested on the whole path in the order anr, java, native, so a
            // path containing both anr and java counts as ANR. A path matching none of them is
            // reported as unknown.
            val exceptionKey: String = when {
                filePath.contains("anr") -> {
                    CrashTypeEnum.ANR.type
                }
                filePath.contains("java") -> {
                    CrashTypeEnum.JAVA.type
                }
                filePath.contains("native") -> {
                    CrashTypeEnum.NATIVE.type
                }
                else -> {
                    "unknown"
                }
            }
            CrashStatistics.reportCrashStatistics(exceptionKey)
        } else if (emergency != null && emergency.isNotEmpty()) {
            // With only emergency text, the type comes from its parsed Crash type entry, and
            // nothing is reported if that entry is missing. When both inputs are null or empty,
            // nothing is reported either.
            val infoMap: Map<String, String> = TombstoneParser.parse(null, emergency)
            val type = infoMap["Crash type"] ?: return
            CrashStatistics.reportCrashStatistics(type, true)
        }
    }

    /**
     * 异步执行主进程的崩溃统计
     */
    fun initAsync() {
        TaskExecutor.execute { initAppIfNeeded() }
    }

    fun initAppIfNeeded() {
        // Returns if init never stored an application, and only the main process counts files and
        // reads exit info.
        val application: Application = CrashSettings.application ?: return
        if (ProcessChecker.isMainProcess(application)) {
            //统计crash文件信息
            countCrashFiles()
            setSdkInfo(application)
        }
    }

    fun upload(filePath: String, emergency: String?) {
        var saveInfo = false
        // The sub-process route is tried only when isReportEnabled is on and less than 2 MiB of
        // heap remains. The result of uploadEmergencyLog decides the route, and missing emergency
        // text is sent as an empty string.
        if (CrashSettings.isReportEnabled && isLowMemory()) {
            saveInfo = SubProcessUploader.uploadEmergencyLog(filePath, emergency ?: "")
        }
        // The upload process, whose name contains :crash.upload, never hands work to itself and
        // reports in process instead.
        if (saveInfo && !ProcessChecker.getCurrentProcessName().contains(":crash.upload")) {
            Logger.debug("MtCrashCollector", "run subProcess upload")
            // 低内存时交由上报子进程处理
            stateHandler.closeReport(CrashTypeEnum.ANR)
            SubProcessUploader.notifyService()
        } else {
            // On the normal route the file is reported through stateHandler and flushed right
            // away.
            stateHandler.reportFile(filePath, emergency)
            stateHandler.flush()
        }
    }

}
