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
import common.platform.library.monitor.crash.upload.NativeLeakCallback
import app.crash.CrashLevelPolicy
import app.crash.LeakReportBuilder
import app.device.info.ThreadUtils
import g.n.a.a.f_2
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object MtMemoryLeakProcessor {
    private var uploader: FileSink? = null
    private var leakListener: NativeLeakCallback? = null
    private var lock = Object()

    private fun ensureIfDeviceLevelOk(context: Context, run: () -> Unit) {
        // The level check runs on a ThreadUtils thread; run is invoked only for level 2 or higher
        // and is otherwise dropped.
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
        // Set before OOMMonitor.call() so that ContentUploader has somewhere to write.
        this.uploader = uploader
        OOMMonitor.call()
        synchronized(lock) {
            try {
                // Waits at most 120,000 ms, which is 120 s.
                lock.wait(120000L)
            } catch (e: InterruptedException) {
                if (Logger2.isDebug()) {
                    Logger2.e("MtCIABase", e.toString())
                }
            }
            // ContentUploader clears uploader after writing, so complete() runs only after a
            // timeout or an interruption.
            this.uploader?.complete()
            this.uploader = null
        }
    }

    fun initCommonConfig(application: Application) {
        val config = CommonConfig.Builder()
            .c(application)
            .e { "1.0.0" }
            .d(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            .b()
        MonitorManager.f(config)
        MonitorManager.h()
    }

    fun initJavaLeak() {
        val javaLeakConfig = OOMMonitorConfig.Builder()
            .apply {
                // These values are applied only when crash collection is enabled; otherwise the
                // builder keeps its own values.
                if (CrashSettings.isCrashEnabled()) {
                    m(50)
                    g(300)
                    h(0.9f)
                    n(1000000)
                    k(1)
                    d(3)
                    // 15 * 86400 * 1000 = 1,296,000,000, which still fits in an Int.
                    e(15 * 86400 * 1000)//15天
                    j(5 * 1000L)
                }
            }
            .f(true)
            .i(HprofUploader())
            .l(ContentUploader())
            .c()
        MonitorManager.a(javaLeakConfig)
        Logger2.i("MtCrashCollector", "initJavaLeak state:" + isInitialized(javaLeakConfig))
        //做一次检查
        MtCropHprofManager.scheduleProcessOomInfo()
    }

    private fun initNativeLeak() {
        val nativeLeakConfig = LeakMonitorConfig.a().apply {
            if (CrashSettings.isCrashEnabled()) {
                e(5 * 1000L)
            } else {
                e(60 * 1000L)
            }
            f(16)
            g(0)
            b(false)
            c(arrayOf<String>("libart"))
            d(LeakListener())
        }.a()
        MonitorManager.a(nativeLeakConfig)
        val isInitialized = isInitialized(nativeLeakConfig)
        Logger2.i("MtCrashCollector", "initNativeLeak state:$isInitialized")
        // Started only when the monitor reports that it is initialized.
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
        // Climbs plain superclasses until a parameterized one is reached. Its first type argument
        // is taken as the monitor class, so a config extending MonitorConfig<SomeMonitor> resolves
        // to SomeMonitor. Reaching Object without finding one throws.
        var genericSuperclass: Type? = config.javaClass.genericSuperclass
        while (genericSuperclass is Class<*>) {
            genericSuperclass = genericSuperclass.genericSuperclass
        }
        if (genericSuperclass !is ParameterizedType) {
            throw RuntimeException("config must be parameterized")
        }
        val monitorClass = genericSuperclass.actualTypeArguments[0] as Class<Monitor<M>>
        return MonitorManager.e(monitorClass).isInitialized
    }


    private class HprofUploader : OOMHprofUploader {
        override fun a(file: File, type: OOMHprofUploader.HprofType) {
            TaskDispatcher.delete(file)
            f_2.a("OOMMonitor", "todo, upload hprof ${file.name} if necessary")
        }
    }

    private class ContentUploader : g.n.a.b.a.b {
        override fun a(file: File, content: String) {
            synchronized(lock) {
                uploader?.write(file, content)
                // Cleared so that a second callback writes nothing, then waitForHprofUpload is
                // woken.
                uploader = null
                lock.notifyAll()
            }
        }
    }

    /**
     * Native 内存泄露
     */
    private class LeakListener : g.n.a.c.a.d {
        override fun a(leaks: MutableCollection<LeakRecord>) {
            // Leaks are stored only when the builder returns a report; the listener is notified
            // either way.
            LeakReportBuilder.buildNativeLeaks(leaks)?.also {
                MtMemoryLeakStorage.saveNativeLeaks(it)
            }
            leakListener?.onLeaksFound(leaks)
        }
    }

}
