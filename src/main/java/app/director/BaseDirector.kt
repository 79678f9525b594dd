/*
 * Sets up the app's performance and crash monitoring when the director is constructed, and uploads
 * the reports of the monitors that are ready. The init block runs in a fixed order: logger, cloud
 * config, watchdog, ANR tracing, launch record, disk, memory, activity tracking, task attachment
 * and then the crash collector. Almost every switch and threshold comes from mControlState, with
 * the matching launch Builder value passed in as the argument. Reporters are queued in
 * pendingTasks or initTasks and are attached once by registerTasks. Later, start() runs
 * flushPending on TaskExecutor, and the shared DirectorCallback calls start() whenever a reporter
 * signals onReady.
 */
package app.director

import android.app.Application
import android.os.Build
import androidx.annotation.RestrictTo
import app.lifecycle.ForegroundMonitor
import app.anr.AnrWatchDog
import app.anr.StackDumper
import app.thread.TaskExecutor
import app.log.ConsoleLogger
import app.log.Logger2
import app.service.ServiceRegistry
import app.report.MemoryReporter
import app.report.ReportProvider
import app.report.SizeCallback
import app.file.AppContextHolder
import app.file.FileUtils2
import app.pelvibex.CloudConfig
import app.pelvibex.PelviBex
import app.pelvibex.PelviBex.ConfigBuilder
import launch.AppLaunch.Builder
import app.crash.collector.CrashConfig as CollectorConfig
import app.crash.collector.CrashCollector
import app.crash.impl.CrashConfig
import g.p.g.d.d.upload.PuffUploader.UploadParams
import app.report.disk.DiskOccupyReporter
import app.report.launch.LaunchRecordDelegate
import app.report.memory.InitConfig
import app.report.memory.MemoryMonitorAdapter
import app.init.SdkConfig
import app.trace.anr.AnrTrace
import app.trace.anr.AnrTraceReporter
import com.renvozo.library.appcia.base.activitytask.ActivityTaskDetective
import com.renvozo.library.appcia.trace.config.TraceConfig
import java.util.LinkedList

/**
 * Abstract director.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
abstract class BaseDirector(private val application: Application, private val builder: Builder) :
    Director {

    /**
     * Cloud control state.
     */
    private lateinit var mControlState: CloudConfig

    /**
     * The client of this config does the uploads in flushPending; it is built from the builder's
     * report flag, app key, version name and channel.
     */
    private val reporter: SdkConfig = SdkConfig(
        application,
        builder.forceReport,
        builder.appKey,
        builder.versionName,
        builder.channel
    )
    /**
     * Registered for activity lifecycle callbacks in init and unregistered in release(); it
     * forwards events to each TaskCallback added to it.
     */
    private val activityTaskDetective = ActivityTaskDetective()
    /**
     * Shared by the launch recorder and the disk reporter; when either signals onReady, another
     * flush pass is started.
     */
    private val callback: SizeCallback =
        DirectorCallback(this)

    /**
     * Trackers whose ready data is reported on start.
     */
    private val pendingTasks: MutableList<ReportProvider> = LinkedList()
    /**
     * Reporters that registerTasks attaches with onAttach; flushPending never reads them, so they
     * are not uploaded there.
     */
    private val initTasks: MutableList<MemoryReporter> = LinkedList()
    /**
     * Guards flushPending so that two start() calls never iterate the provider list and upload at
     * the same time.
     */
    private val lock = Any()

    private var collector: DiskOccupyReporter? = null

    /**
     * Uploads each ready provider's report as an app_performance event and then releases it.
     * Providers that are not ready are skipped and checked again on the next start(). Providers
     * are never removed from the list, so each pass asks every one of them isReady() again.
     */
    private fun flushPending() {
        synchronized(lock) {
            val delegate = reporter.getClient()
            for (provider in pendingTasks) {
                if (provider.isReady()) {
                    val json = provider.buildReport()
                    // The report JSON is logged only when forceReport is set and the log level is
                    // 3 or lower.
                    if (builder.forceReport && Logger2.getLogLevel() <= 3) {
                        Logger2.d(TAG, "json:$json")
                    }
                    delegate.upload(PERFORMANCE_EVENT, json, null, null)
                    provider.release()
                }
            }
        }
    }

    /**
     * Start to report.
     */
    override fun start() {
        // Moves the flush off the caller's thread, which may be the thread that fired onReady.
        TaskExecutor.execute { flushPending() }
    }

    /**
     * 设置 et 阈值
     *
     * @param et 需要设置的阈值
     */
    override fun setEventThreshold(et: Long) {
        // A Throwable from the setter is only logged, so a failure here cannot escape to the
        // caller.
        try {
            TraceConfig.sessionTimeoutMs = et
        } catch (t: Throwable) {
            Logger2.error(TAG, t, "can't set et th")
        }
    }

    /**
     * 获取配置
     * @return [Builder]
     */
    fun getBuilder(): Builder {
        return builder
    }

    init {
        // set the flag.
        AppContextHolder.setDebugEnabled(builder.forceReport)
        // take the application reference.
        AppContextHolder.setApplication(application)
        // initialize logger firstly.
        initLogger()
        // 从参数中取得全部配置
        initControlState()
        // register cloud control module.
        registerPelviBex()
        // Passes 1000 ms to dumpStackInternal and applies the returned value as the minimum
        // interval between stack dumps.
        StackDumper
            .setMinIntervalMs(mControlState.dumpStackInternal(1000))
        // initialize framework flag.
        // if sdk < q, enable it directly, else follow the builder option.
        applyFrameworkFlag(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || builder.isWarmStartEnabled)
        // 初始化采样
        initAnrTask()
        // launch record.
        addMonitorIfEnabled()
        // disk occupy reporter.
        initDiskOccupyReporter()
        // Must run before registerTasks, because the memory monitor it creates is only attached
        // through initTasks.
        initSampling()
        // register the activity task detective module.
        initActivityTask()
        // Lifecycle events start reaching the detective and its callbacks from this point on.
        application.registerActivityLifecycleCallbacks(activityTaskDetective)
        // Walks both lists once, so any task added after this call is never attached or given
        // lifecycle callbacks.
        registerTasks(application)
        // Runs last, after tracing and task registration are in place; when both of its switches
        // are off it does nothing.
        initAnrConfig()
    }

    /**
     * override if necessary.
     * add startup monitor if necessary.
     */
    protected open fun addMonitorIfEnabled() {
        // The launch recorder is queued only when the cloud launch switch, given the builder's
        // jankEnabled, returns true.
        if (mControlState.launchSw(builder.jankEnabled)) {
            // cold startup record.
            val recorder = LaunchRecordDelegate(
                builder.recorder,
                callback
            )
            pendingTasks.add(recorder)
        }
    }

    /**
     * initialize cloud control.
     */
    private fun initControlState() {
        // The cloud config has to be initialised before anything reads mControlState; reading that
        // lateinit field earlier would throw.
        val configBuilder = ConfigBuilder()
        configBuilder.withEnabled(builder.forceReport)
        configBuilder.withApplication(application)
        PelviBex.init(configBuilder)
        mControlState = PelviBex.getConfig()
    }

    /**
     * initialize crash collector.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun initAnrConfig() {
        // Any failure while building the collector config is logged, and CrashCollector is then
        // never initialised.
        try {
            val crashSw = mControlState.crashSw(builder.lowMemoryEnabled)
            val nativeSw = mControlState.customErrorSw(builder.lowMemoryEnabled)
            @Suppress("ComplexCondition")
            if (!crashSw && !nativeSw) {
                return
            }
            // Each looper getter receives the CrashConfig field's own default and writes back what
            // the cloud config returns.
            val config = CrashConfig()
            config.wallThresholdMs = mControlState.looperSystemMsgThreshold(config.wallThresholdMs)
            config.dumpMode = mControlState.looperNormalMsgInIdleThreshold(config.dumpMode)
            config.sampleIntervalMs = mControlState.looperIdleInternal(config.sampleIntervalMs)
            config.maxStacks = mControlState.looperMaxMsg(config.maxStacks)
            config.maxCostMs = mControlState.looperMsgThreshold(config.maxCostMs)
            config.maxRecords = mControlState.looperStackMaxNum(config.maxRecords)

            val javaEnabled = mControlState.crashJavaLeakSw(builder.heapEnabled)
            val sdEnabled = mControlState.crashDumpCropHprofSw(builder.memoryEnabled)
            val fdEnabled = mControlState.crashDumpFullHprofSw(builder.gcEnabled)
            val nativeEnabled = mControlState.crashNativeLeakSw(builder.activityEnabled)
            val spEnabled = mControlState.crashSubProcessUploadSw(builder.anrEnabled)
            // This local name shadows the launch Builder property, so launch options below must be
            // read through this.builder.
            val builder = CollectorConfig()
            builder.setDebugEnabled(this.builder.forceReport)
            builder.setApplication(application)
            builder.setEnableMemory(this.builder.cpuEnabled)
            builder.setUploadHandler(this.builder.listener)
            builder.setEnableSubProcess(this.builder.binderEnabled)
            builder.setEnableSetup(crashSw)
            builder.setEnableNative(nativeSw)
            builder.setEnableMonitor(this.builder.crashEnabled)
            builder.setEnableLeak(mControlState.slowMethodSw(this.builder.traceAll))
            builder.setProcessConfig(config)
            builder.setEnableUpload(mControlState.looperOtherInfoSw(false))
            builder.setEnableOom(javaEnabled)
            builder.setEnableHprof(nativeEnabled)
            // 60 * 1000 = 60000 is passed as the argument for crashJavaFAnr.
            builder.setUnused(mControlState.crashJavaFAnr(60 * 1000))
            builder.setEnableInit(spEnabled)
            builder.setEnableAnrDump(sdEnabled)
            builder.setEnableSelfCheck(fdEnabled)
            // A null sampleConfig is replaced by the default upload params from
            // applyDefaultConfig.
            builder.setStrategy(applyDefaultConfig(this.builder.sampleConfig))
            builder.setEnableStacks(this.builder.coldStartEnabled)
            CrashCollector.init(builder)
        } catch (t: Throwable) {
            Logger2.error(TAG, t, t.toString())
        }
    }

    /**
     * Returns the given params unchanged; when they are null, it returns new params with bizId
     * "appcia" and fileName "hprof".
     */
    private fun applyDefaultConfig(config: UploadParams?): UploadParams {
        if (config != null) {
            return config
        }
        val params = UploadParams()
        params.bizId = "appcia"
        params.fileName = "hprof"
        return params
    }

    /**
     * initialize logger.
     */
    private fun initLogger() {
        // A caller-supplied logger takes priority; otherwise output goes to a ConsoleLogger
        // created with 2.
        val logger = builder.callback
        if (logger != null) {
            Logger2.setLogger(logger)
        } else {
            Logger2.setLogger(
                ConsoleLogger(
                    2
                )
            )
        }
        // The stack depth and debug mode are applied for both kinds of logger.
        Logger2.setMaxStackDepth(builder.stackFilter)
        Logger2.setDebugMode(builder.forceDebug)
    }


    /**
     * initialize disk occupy reporter according options.
     */
    @Suppress("TooGenericExceptionCaught")
    protected open fun initDiskOccupyReporter() {
        try {
            // Runs before the switch check, so it is called even when disk reporting is off.
            FileUtils2.placeholder(builder.bufferLevel)
            if (!mControlState.diskspaceSw(builder.ioEnabled)) {
                return
            }
            val appLimitMb = mControlState.minDls(builder.timeoutSeconds)
            val dataLimitMb = mControlState.maxDls(builder.maxFileSize)
            val scanDepth = mControlState.dlLevel(builder.bufferLevel)
            val sampleRate = mControlState.diskspaceSampleRate(builder.sampleRate)
            collector =
                DiskOccupyReporter(
                    application,
                    callback,
                    appLimitMb,
                    dataLimitMb,
                    scanDepth,
                    sampleRate
                )
            // The not-null assertion holds because collector was assigned on the line above.
            pendingTasks.add(collector!!)
        } catch (t: Throwable) {
            Logger2.e(TAG, t.toString())
        }
    }

    /**
     * initialize activity task.
     */
    private fun initActivityTask() {
        // Passes 0 to appHotStartInternal and uses the returned value as the foreground monitor's
        // delay in seconds.
        val delaySeconds = mControlState.appHotStartInternal(0)
        val state = ForegroundMonitor
        state.setDelaySeconds(delaySeconds)
        // The monitor is marked ready before it is added as a detective callback.
        state.markReady()
        activityTaskDetective.addCallback(state)
    }

    /**
     * initial sampling tasks.
     */
    protected open fun initSampling() {
        val memorySw = mControlState.memorySw(builder.netEnabled)
        val inList =
            mControlState.isInFGnumList(builder.versionName)
        // Sampling goes ahead when the memory switch is on or the version is in the list; being in
        // the list also turns on debug mode below.
        if (!memorySw && !inList) {
            return
        }
        // Passes 5 as the polling cycle argument; the result becomes the sampler interval in
        // seconds.
        val pollingCycle = mControlState.memoryPollingCycle(5)
        val sampleRate =
            mControlState.memorySampleRate(builder.bufferSize)
        // memory sampling
        val monitor = MemoryMonitorAdapter()
        val sampler = InitConfig.Builder()
        sampler.withIntervalSeconds(pollingCycle.toLong())
        sampler.withSampleRate(sampleRate)
        sampler.withContext(application)
        sampler.withDebugMode(inList)
        monitor.initialize(sampler.build())
        initTasks.add(monitor)
    }

    /**
     * attach application instance and register task to activity task detective.
     *
     * @param application the instance of application.
     */
    private fun registerTasks(application: Application) {
        for (task in pendingTasks) {
            task.startLaunchCheck(application)
            if (task is ActivityTaskDetective.TaskCallback) {
                activityTaskDetective.addCallback(
                    task as ActivityTaskDetective.TaskCallback
                )
            }
        }
        for (task in initTasks) {
            task.onAttach(application)
            if (task is ActivityTaskDetective.TaskCallback) {
                activityTaskDetective.addCallback(
                    task as ActivityTaskDetective.TaskCallback
                )
            }
        }
    }

    /**
     * initialize anr trace config.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun initAnrTask() {
        try {
            val platform = mControlState.slowMethodSw(builder.traceAll)
            val archived =
                mControlState.isInFGnumList(builder.versionName)
            @Suppress("ComplexCondition")
            if (!platform && !archived) {
                AnrTrace.stopTracing()
                return
            }
            val method = mControlState.slowMethodSampleRate(builder.startThreshold)
            val app = mControlState.slowMethodThreadWhiteList(builder.tags)
            val symbol = mControlState.slowMethodThreshold(builder.warmupThreshold)
            val form = mControlState.slowMethodMaxThreshold(TraceConfig.maxMethodCount)
            // A null tagDefaultThreshold counts as true and a null tagGlobalThreshold as false.
            val own = mControlState.slowMethodUploadAllThread(
                builder.tagDefaultThreshold ?: true
            )
            // A null tagGlobalThreshold makes the argument false.
            val threadSamplingSw = mControlState.slowMethodThreadSamplingSw(
                builder.tagGlobalThreshold ?: false
            )
            val threadStackSw = mControlState.slowMethodThreadStackSw(builder.matchStrict)
            val copy = mControlState.slowMethodCpuTimeSw(false)
            val endThreshold = builder.endThreshold
            val maxMethodCount = builder.shutdownTimeout
            val instantTimeoutMs = builder.stopThreshold
            val looperReferenceTag = builder.startTimeout
            val skippedFrameThreshold = builder.warmupCount
            val lorder = builder.jankThreshold
            // This is the same lookup as archived above, passed again as the last argument.
            val archLong = mControlState.isInFGnumList(builder.versionName)
            // The arguments are positional, so their order must match updateConfig. At this point
            // platform || archived is always true, because the case where both are false returned
            // earlier.
            TraceConfig.updateConfig(
                endThreshold,
                method,
                symbol,
                maxMethodCount,
                instantTimeoutMs,
                form,
                platform || archived,
                looperReferenceTag,
                skippedFrameThreshold,
                lorder,
                app,
                own,
                null,
                threadSamplingSw,
                threadStackSw,
                copy,
                archLong
            )
            // Queued into initTasks so that registerTasks attaches it later in init.
            initTasks.add(AnrTraceReporter())
        } catch (t: Throwable) {
            Logger2.error(TAG, t, "can't add anr")
        }
    }

    //-------------------------- 配置操作 --------------------------


    /**
     * apply the watch dog switch.
     */
    private fun applyFrameworkFlag(isEnabled: Boolean) {
        // Below Android Q the caller passes true, whatever the builder says; the cloud result
        // decides the watchdog state.
        val result = mControlState.watchDogSw(isEnabled)
        AnrWatchDog.setEnabled(result)
    }

    /**
     * register the cloud control service.
     */
    private fun registerPelviBex() {
        // Makes the cloud config object available to other modules under this service key.
        ServiceRegistry.register("CLOUD_CONTROL_SERVICE", PelviBex)
    }

    /**
     * release.
     */
    override fun release() {
        // Only the lifecycle callbacks are unregistered; the collector, tracing and sampling set
        // up in init are left as they are.
        application.unregisterActivityLifecycleCallbacks(activityTaskDetective)
    }

    private companion object {
        /**
         * log tag.
         */
        private const val TAG = "director"

        /**
         * report type - performance.
         */
        private const val PERFORMANCE_EVENT = "app_performance"
    }

    /**
     * DirectorCallback.
     */
    class DirectorCallback(private val director: Director) : SizeCallback {
        /**
         * Every ready signal queues a new flush pass on TaskExecutor.
         */
        override fun onReady() {
            director.start()
        }
    }
}
