/*
 * Holds the switches and objects that CrashCollector.init reads, built as a chain of setters. Each
 * setter stores one value and returns the same instance, and every property has a private setter,
 * so these calls are the only way to change it. Constructing an instance also calls
 * CrashSettings.initDefaults before any setter runs.
 */
package app.crash.collector

import android.app.Application
import androidx.annotation.RestrictTo
import app.crash.callback.CrashInitializer
import app.crash.impl.CrashSettings
import app.crash.impl.CrashConfig as ProcessConfig
import g.p.g.d.d.upload.PuffUploader

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CrashConfig {

    /**
     * 为true时在初始化中安装崩溃捕获
     */
    var enableSetup = true
        private set

    /**
     * CrashCollector.init copies this into CrashSettings.isLowMemoryEnabled.
     */
    var enableNative = true
        private set

    var enableAnrDump = false
        private set

    /**
     * Becomes CrashSettings.isSampleEnabled, which onCrash passes to
     * TombstoneStore.handleTombstone.
     */
    var enableSubProcess = true
        private set

    var enableMemory = true
        private set

    var enableLeak = false
        private set

    var debugEnabled = false
        private set

    /**
     * Becomes CrashSettings.isReportEnabled, which decides whether low-memory crashes can be
     * handed to the upload process.
     */
    var enableInit = true
        private set

    var enableStacks = false
        private set

    var enableMonitor = false
        private set

    /**
     * Decides only whether Java leak watching is started.
     */
    var enableOom = true
        private set

    /**
     * Sets CrashSettings.isThreadEnabled and also decides whether native leak watching is started.
     */
    var enableHprof = true
        private set

    var isEnableSelfCheck = true
        private set

    var enableUpload = false
        private set

    /**
     * When this is null, init logs an error and returns before changing any state.
     */
    var application: Application? = null
        private set

    /**
     * When this is null and enableSetup is true, DefaultCrashInitializer installs crash capture.
     */
    var uploadHandler: CrashInitializer? = null
        private set

    /**
     * Passed to LooperMonitor.start during init; it defaults to a fresh instance.
     */
    var processConfig: ProcessConfig = ProcessConfig()
        private set

    /**
     * Handed to PuffUploader.setParams as it is, including when it is null.
     */
    var strategy: PuffUploader.UploadParams? = null
        private set

    /**
     * Runs for each new instance, so the CrashSettings defaults are in place before init copies
     * this object's flags over them.
     */
    init {
        CrashSettings.initDefaults()
    }

    fun setApplication(application: Application): CrashConfig {
        this.application = application
        return this
    }

    fun setEnableSelfCheck(enableSelfCheck: Boolean): CrashConfig {
        isEnableSelfCheck = enableSelfCheck
        return this
    }

    /**
     * The argument is discarded, and returning this keeps setter chains working.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setUnused(appVersion: Int): CrashConfig {
        // ignored
        return this
    }

    fun setDebugEnabled(debugEnabled: Boolean): CrashConfig {
        this.debugEnabled = debugEnabled
        return this
    }

    fun setEnableOom(enableOom: Boolean): CrashConfig {
        this.enableOom = enableOom
        return this
    }

    fun setEnableHprof(enableHprof: Boolean): CrashConfig {
        this.enableHprof = enableHprof
        return this
    }

    fun setEnableLeak(enableLeak: Boolean): CrashConfig {
        this.enableLeak = enableLeak
        return this
    }

    fun setEnableInit(enableInit: Boolean): CrashConfig {
        this.enableInit = enableInit
        return this
    }

    fun setEnableSetup(enableSetup: Boolean): CrashConfig {
        this.enableSetup = enableSetup
        return this
    }

    fun setEnableNative(enableNative: Boolean): CrashConfig {
        this.enableNative = enableNative
        return this
    }

    fun setEnableMemory(enableMemory: Boolean): CrashConfig {
        this.enableMemory = enableMemory
        return this
    }

    fun setEnableSubProcess(enableSubProcess: Boolean): CrashConfig {
        this.enableSubProcess = enableSubProcess
        return this
    }

    fun setEnableMonitor(enableMonitor: Boolean): CrashConfig {
        this.enableMonitor = enableMonitor
        return this
    }

    fun setEnableStacks(enableStacks: Boolean): CrashConfig {
        this.enableStacks = enableStacks
        return this
    }

    fun setEnableUpload(enableUpload: Boolean): CrashConfig {
        this.enableUpload = enableUpload
        return this
    }

    fun setProcessConfig(processConfig: ProcessConfig): CrashConfig {
        this.processConfig = processConfig
        return this
    }

    fun setEnableAnrDump(enableAnrDump: Boolean): CrashConfig {
        this.enableAnrDump = enableAnrDump
        return this
    }

    fun setStrategy(strategy: PuffUploader.UploadParams?): CrashConfig {
        this.strategy = strategy
        return this
    }

    fun setUploadHandler(handler: CrashInitializer?): CrashConfig {
        this.uploadHandler = handler
        return this
    }
}
