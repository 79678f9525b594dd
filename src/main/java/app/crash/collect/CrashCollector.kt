/*
 * Connects the crash collector to MtUploadService by binding to it with a local binder stub placed
 * in the intent extras. The service calls dispatch on that stub with numeric codes. One code
 * delivers the service's own MultiProcessEvent binder, which is stored in service and wakes
 * bindUploadService; other codes ask for OOM details, an hprof path or a cropped hprof dump.
 * uploadEmergencyLog and notifyService bind first and then call dispatch on the stored service.
 * The fields bound, service and lock are shared between the calling thread and the binder thread.
 */
package app.crash.collect

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import app.crash.CrashLogUtils
import app.crash.collector.MultiProcessEvent
import app.crash.impl.ActivityTracker
import app.crash.impl.CrashSettings
import app.crash.impl.CustomLogCache
import app.crash.ProcInfo
import g.p.g.d.d.upload.FileSink
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import com.renvozo.library.appcia.crash.bean.MtMPJavaOOMPreInfoBean
import com.renvozo.library.appcia.crash.memory.MtCropHprofManager
import com.renvozo.library.appcia.crash.memory.MtMemoryLeakProcessor
import com.renvozo.library.appcia.crash.upload.MtUploadService
import app.log.DebugLogUtils
import app.service.MemoryMonitorService
import app.service.ServiceRegistry
import java.io.File

/**
 * 收集信息，通过绑定的上传服务跨进程通信
 */
object CrashCollector {
    /**
     * This is the monitor that bindUploadService waits on and that the code-211 branch notifies.
     */
    private val lock = Object()
    /**
     * Set from the bindService result; once true, later bindUploadService calls return at once
     * without waiting.
     */
    private var bound = false

    /**
     * Remote interface set by the receiver on code 211; it stays null until then, so callers use
     * safe calls.
     */
    private var service: MultiProcessEvent? = null

    /**
     * 用于跨进程通信
     */
    private val receiver = object : MultiProcessEvent.Stub() {

        // Answers the service's calls by code with a reply Bundle; codes 213 and 214 reply with
        // data, while 211, 215 and any unknown code return null.
        override fun dispatch(what: Int, extra1: Bundle?): Bundle? {
            when (what) {
                // 接收服务端的 binder，唤醒等待绑定的线程
                211 -> {
                    extra1?.getBinder("value1")
                        ?.let {
                            // service is set before the notify, so the waiting loop sees it once
                            // it reacquires the lock.
                            service = asInterface(it)
                            synchronized(lock) {
                                lock.notify()
                            }
                        }
                }
                213 -> {
                    var infoBean: MtMPJavaOOMPreInfoBean? = null
                    // A details bean is built only when the crashType extra equals JAVA_OOM's
                    // type; otherwise the reply carries a null value1.
                    if (extra1?.getString("crashType")
                        == CrashTypeEnum.JAVA_OOM.getType()) {
                        infoBean = MtMPJavaOOMPreInfoBean()
                        infoBean.loadParams()
                        infoBean.collectMemoryRecord()

                        infoBean.versionName = ProcInfo.listOpenFiles()//设置打开文件描述符
                        infoBean.processName = ActivityTracker.getProcessName()
                        infoBean.buildId = ProcInfo.readThreadNames()//设置线程summary
                        infoBean.sceneTag = ActivityTracker.getSceneTag()
                        infoBean.threadName = CustomLogCache.getLatestLogs()
                        // leakCount is 1 when the registered memory monitor service exists and is
                        // running, otherwise 0.
                        val monitorService = ServiceRegistry["MEMORY_MONITOR_SERVICE"]
                                as MemoryMonitorService?
                        infoBean.leakCount = if (monitorService?.isRunning() == true) 1 else 0
                    }
                    return Bundle().apply {
                        putParcelable("value1", infoBean)
                    }
                }
                214 -> {
                    // Replies with the path from dumpHprof, which is an empty string when
                    // networking is disabled.
                    val dumpPath =
                        dumpHprof(CrashSettings.isNetworkEnabled)
                    return Bundle().apply {
                        putString("value1", dumpPath)
                    }
                }
                215 -> {
                    // Bundle.getLong returns 0 when crashTime is absent, so the dump still runs
                    // with 0; a null extra1 skips it.
                    extra1?.getLong("crashTime")?.let {
                        MtCropHprofManager.dumpCropHprof(it)
                    }
                }
            }
            return null
        }
    }

    /**
     * 绑定上传服务，并等待服务端回传 binder
     */
    fun bindUploadService(): Boolean {
        if (bound) {
            return true
        }
        // Without an application there is nothing to bind, so false is returned.
        val application = CrashSettings.application
                ?: return false
        val intent = Intent(application, MtUploadService::class.java)
        val bundle = Bundle().apply {
            putBinder("KEY_MESSENGER_BINDER",
                receiver.asBinder())
        }
        intent.putExtras(bundle)
        // The lock is held from before bindService until wait releases it, so the 211 notify
        // cannot run before this thread waits; if service is already set, the loop condition skips
        // the wait.
        synchronized(lock) {
            bound = application.bindService(intent, object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    DebugLogUtils.d("MtCrashCollector", "onServiceConnected, name:$name, service:$service")
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    DebugLogUtils.d("MtCrashCollector", "onServiceDisconnected,name:$name")
                }
            }, Context.BIND_AUTO_CREATE)
            try {
                // When the bind succeeded, this waits up to 5 s for the 211 notify to set service.
                // After a timeout or an interrupt, service can still be null.
                val deadline = System.currentTimeMillis() + 5000L
                var left = 5000L
                while (bound && service == null && left > 0) {
                    lock.wait(left)
                    // left is recomputed from the fixed deadline, so an early wakeup does not
                    // restart the 5 s; a wakeup after 1.2 s leaves 3800 ms.
                    left = deadline - System.currentTimeMillis()
                }
            } catch (e: InterruptedException) {
                if (DebugLogUtils.isEnabled()) {
                    DebugLogUtils.w("MtCIABase", e.toString())
                }
            }
        }
        // Returns the bind result, not whether the binder arrived, so it can be true while service
        // is still null.
        return bound
    }

    /**
     * dump hprof信息
     * @return hprof文件路径，未生成时为""
     */
    fun dumpHprof(isNetworkEnabled: Boolean): String {
        // Without network no dump is requested and the result is empty.
        if (isNetworkEnabled.not()) {
            return ""
        }
        var path = ""
        // path is non-empty only if write is called before waitForHprofUpload returns; complete
        // only logs a warning.
        MtMemoryLeakProcessor.waitForHprofUpload(object : FileSink {
            override fun write(file: File, content: String) {
                path = file.absolutePath
            }

            override fun complete() {
                DebugLogUtils.w("MtCrashCollector", "dumpHprof onTriggerFailed")
            }
        })
        return path
    }

    /**
     * 上报紧急日志
     */
    fun uploadEmergencyLog(logPath: String, emergency: String): Boolean {
        // Only logs that CrashLogUtils classifies as out-of-memory crashes are sent.
        val isOOM = CrashLogUtils.isOutOfMemoryCrash(logPath, emergency)
        if (isOOM.not()) {
            return false
        }
        if (!bindUploadService()) {
            return false
        }
        val extra2 = Bundle()
        extra2.putString("KEY_LOG_PATH", logPath)
        extra2.putString("KEY_EMERGENCY", emergency)
        // Code 212 carries the log path and emergency text; the reply's boolean value1 is the
        // result, and it is false when service is null or no reply comes back.
        val result = service?.dispatch(
            212, extra2)
        return result?.getBoolean("value1") ?: false
    }

    fun notifyService() {
        if (!bindUploadService()) {
            return
        }
        // Sends code 210 without a payload; nothing is sent while service is still null.
        service?.dispatch(210, null)
    }
}
