/*
 * Sets up memory monitoring through MonitorManager: a common config, a Java OOM monitor whose
 * analysis reports go to a caller-supplied FileSink, and a native leak monitor that is enabled
 * only after a device level check. waitForHprofUpload and ContentUploader share lock and uploader.
 * waitForHprofUpload sets the sink, triggers OOMMonitor and waits, then ContentUploader writes the
 * report into that sink and wakes the waiter. Native leak records are turned into a report and
 * stored through MtMemoryLeakStorage.
 */
package com.renvozo.library.appcia.crash.memory

import android.app.Application
import android.content.Context
import android.os.Build
import com.kwai.koom.base.CommonConfig
import com.kwai.koom.base.Monitor
import com.kwai.koom.base.MonitorConfig
import com.kwai.koom.base.MonitorManager
import com.kwai.koom.javaoom.monitor.OOMHprofUploader
import com.kwai.koom.javaoom.monitor.OOMMonitor
import com.kwai.koom.javaoom.monitor.OOMMonitorConfig
import com.kwai.koom.nativeoom.leakmonitor.LeakMonitor
import com.kwai.koom.nativeoom.leakmonitor.LeakMonitorConfig
import com.kwai.koom.nativeoom.leakmonitor.LeakRecord
import app.log.Logger2
import app.file.TaskDispatcher
import app.crash.impl.CrashSettings
import g.p.g.d.d.upload.FileSink
import app.leak.LeakListener as NativeLeakCallback
import app.crash.CrashLevelPolicy
import app.crash.LeakReportBuilder
import app.device.info.ThreadUtils
import com.kwai.koom.base.MonitorLog
import com.kwai.koom.javaoom.monitor.OOMReportUploader
import com.kwai.koom.nativeoom.leakmonitor.LeakListener as NativeLeakListener
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object MtMemoryLeakProcessor {
    private var uploader: FileSink? = null
    private var leakListener: NativeLeakCallback? = null
    /**
     * Guards uploader and pairs the wait in waitForHprofUpload with the notifyAll in
     * ContentUploader.
     */
    private var lock = Object()

    private fun ensureIfDeviceLevelOk(context: Context, run: () -> Unit) {
        // The level check runs on a ThreadUtils worker, so run executes there, not on the caller's
        // thread, and only when the chosen level is at least 2.
        ThreadUtils.execute {
            val deviceLevel = CrashLevelPolicy.chooseLevel(context)
            Logger2.i("MtCrashCollector", "deviceLevel:$deviceLevel")
            if (deviceLevel >= 2) {
                run.invoke()
            }
        }
    }

    /**
     * 触发 OOM 分析，并等待内容回调（最长 120 秒）
     */
    fun waitForHprofUpload(uploader: FileSink) {
        this.uploader = uploader
        OOMMonitor.call()
        synchronized(lock) {
            try {
                // Waits at most 120,000 ms. If ContentUploader used the sink, uploader is already
                // null here. Otherwise, for example after a timeout, complete() is called on the
                // sink before it is cleared.
                lock.wait(120000L)
            } catch (e: InterruptedException) {
                if (Logger2.isDebug()) {
                    Logger2.e("MtCIABase", e.toString())
                }
            }
            this.uploader?.complete()
            this.uploader = null
        }
    }

    fun initCommonConfig(application: Application) {
        // Debug mode is on for SDK 21 and above.
        val config = CommonConfig.Builder()
            .setApplication(application)
            .setVersionNameInvoker { "1.0.0" }
            .setDebugMode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            .build()
        MonitorManager.initCommonConfig(config)
        MonitorManager.onApplicationCreate()
    }

    fun initJavaLeak() {
        val javaLeakConfig = OOMMonitorConfig.Builder()
            .apply {
                // Thresholds are set only when isCrashEnabled is true, and otherwise the builder's
                // defaults apply. Dump analysis and both uploaders are set in either case.
                if (CrashSettings.isCrashEnabled) {
                    setThreadThreshold(50)
                    setFdThreshold(300)
                    setHeapThreshold(0.9f)
                    setVssSizeThreshold(1000000)
                    setMaxOverThresholdCount(1)
                    setAnalysisMaxTimesPerVersion(3)
                    // 15 * 86400 * 1000 = 1,296,000,000 ms, which still fits in an Int.
                    setAnalysisPeriodPerVersion(15 * 86400 * 1000)//15天
                    setLoopInterval(5 * 1000L)
                }
            }
            .setEnableHprofDumpAnalysis(true)
            .setHprofUploader(HprofUploader())
            .setReportUploader(ContentUploader())
            .build()
        MonitorManager.addMonitorConfig(javaLeakConfig)
        Logger2.i("MtCrashCollector", "initJavaLeak state:" + isInitialized(javaLeakConfig))
        //做一次检查
        MtCropHprofManager.scheduleProcessOomInfo()
    }

    private fun initNativeLeak() {
        val nativeLeakConfig = LeakMonitorConfig.Builder().apply {
            if (CrashSettings.isCrashEnabled) {
                // Polls every 5 s when crash collection is enabled, otherwise every 60 s.
                setLoopInterval(5 * 1000L)
            } else {
                setLoopInterval(60 * 1000L)
            }
            setMonitorThreshold(16)
            setNativeHeapAllocatedThreshold(0)
            setEnableLocalSymbolic(false)
            setIgnoredSoList(arrayOf<String>("libart"))
            setLeakListener(LeakListener())
        }.build()
        MonitorManager.addMonitorConfig(nativeLeakConfig)
        val isInitialized = isInitialized(nativeLeakConfig)
        Logger2.i("MtCrashCollector", "initNativeLeak state:$isInitialized")
        // The monitor is started only if MonitorManager reports it as initialized after the config
        // is added.
        if (isInitialized) {
            LeakMonitor.start()
        }
    }

    fun initNativeLeakWithCheck(context: Context) {
        ensureIfDeviceLevelOk(context) {
            Logger2.i("MtCrashCollector", "enable NativeLeak")
            initNativeLeak()
        }
    }

    /**
     * 从配置类的泛型参数找到对应的 Monitor，判断其是否已初始化
     */
    @Suppress("UNCHECKED_CAST")
    private fun <M : MonitorConfig<*>> isInitialized(config: M): Boolean {
        // Walks up while the superclass is a plain Class and stops at the first parameterized one.
        // For a config extending MonitorConfig<SomeMonitor>, type argument 0 is SomeMonitor.
        // Reaching the top without one leaves null, which leads to the exception.
        var genericSuperclass: Type? = config.javaClass.genericSuperclass
        while (genericSuperclass is Class<*>) {
            genericSuperclass = genericSuperclass.genericSuperclass
        }
        if (genericSuperclass !is ParameterizedType) {
            throw RuntimeException("config must be parameterized")
        }
        val monitorClass = genericSuperclass.actualTypeArguments[0] as Class<Monitor<M>>
        return MonitorManager.getMonitor(monitorClass).isInitialized
    }


    private class HprofUploader : OOMHprofUploader {
        override fun upload(file: File, type: OOMHprofUploader.HprofType) {
            // The dump file is deleted here, and only the analysis report reaches the sink,
            // through ContentUploader.
            TaskDispatcher.delete(file)
            MonitorLog.i("OOMMonitor", "todo, upload hprof ${file.name} if necessary")
        }
    }

    private class ContentUploader : OOMReportUploader {
        override fun upload(file: File, content: String) {
            synchronized(lock) {
                // uploader is cleared so waitForHprofUpload skips complete(). A report that
                // arrives with no sink set is dropped, but the waiter is still notified.
                uploader?.write(file, content)
                uploader = null
                lock.notifyAll()
            }
        }
    }

    /**
     * Native 内存泄露
     */
    private class LeakListener : NativeLeakListener {
        override fun onLeak(leaks: MutableCollection<LeakRecord>) {
            // A null report is not stored. The raw records go to leakListener when one is set.
            LeakReportBuilder.buildNativeLeaks(leaks)?.also {
                MtMemoryLeakStorage.saveNativeLeaks(it)
            }
            leakListener?.onLeaksFound(leaks)
        }
    }

}
