/*
 * Samples this process's memory on a schedule, stores each sample through MtMemoryStorage and
 * reports the collected batch through SoloTracker. init must run first, because every other path
 * reads the context, config and storage it sets; init then calls startMonitor. A process that is
 * sampled in schedules run at a fixed rate. Each run uploads once on its first pass, then collects
 * a MemoryRecord and appends it. An upload reads the stored bean, clears the file and writes a
 * fresh header bean, so the file restarts with one MtMemoryBean followed by records. Scene traces
 * go separately to SceneReporter, keyed by scene name.
 */
package com.renvozo.library.appcia.memory.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Parcelable

import androidx.annotation.WorkerThread

import app.report.memory.InitConfig
import app.report.monitor.sdk.memory.trace.DirectController
import app.report.monitor.sdk.memory.trace.SceneReporter
import app.crash.SoloTracker
import app.sched.ScheduledPool

import com.renvozo.library.appcia.base.utils.MtMemoryUtil
import com.renvozo.library.appcia.memory.bean.MtMemoryBean

import app.thread.TaskExecutor
import app.log.Logger2
import app.service.MemoryMonitorService
import app.service.ServiceRegistry

import java.util.concurrent.TimeUnit

/**
 *
 * 内存处理类
 */
@SuppressLint("StaticFieldLeak")
object MtMemoryProcessor : Runnable, MemoryMonitorService {

    lateinit var mMemoryStorage: MtMemoryStorage
    lateinit var mInitConfig: InitConfig

    private lateinit var mContext: Context

    // 上次启动时间
    private var launchTime = System.currentTimeMillis()

    // 是否运行在后台
    private var background = true

    // 是否监控中
    private var running = false

    // 是否刚刚start
    private var firstRun = true

    /**
     * Passed to the storage as its full-file callback, so an append that would go over the size
     * cap uploads and resets the file before it writes.
     */
    private fun triggerUpload(processor: MtMemoryProcessor) {
        processor.upload()
    }

    @JvmStatic
    fun recordTrace(beginId: Int, fixedParams: Map<String, String>, scene: String) {
        val debugMemoryInfo = MtMemoryUtil.getDebugMemoryInfo()
        val totalPss = MtMemoryUtil.getTotalPss(debugMemoryInfo)
        // With no snapshot or a non-positive total PSS there is no starting value, so the scene is
        // not recorded at all.
        if (debugMemoryInfo == null || totalPss <= 0) {
            Logger2.e(
                "MtMemory",
                "beginTrace fail, debugMemoryInfo:" + debugMemoryInfo + ", totalPss:" + totalPss
            )
            return
        }
        // The controller is stored under the scene key, and stopTrace later stops it by that same
        // key.
        val builder = DirectController.Builder(beginId, totalPss)
        builder.setParams(fixedParams)
        val controller = builder.build()
        SceneReporter.record(scene, controller)
    }

    @JvmStatic
    fun uploadAsync() {
        upload()
    }

    fun uploadAsyncOnChange() {
        upload()
    }


    override fun isRunning(): Boolean {
        return running
    }


    fun startActivityTrace(activity: Activity) {
        val canonicalName = activity.javaClass.canonicalName
        // The key is the class's canonical name. Classes without one, such as anonymous classes,
        // fall back to "unknown" and share that single key.
        startTrace(canonicalName ?: "unknown", 0, null)
    }

    fun stopActivityTrace(activity: Activity) {
        val canonicalName = activity.javaClass.canonicalName
        stopTrace(canonicalName ?: "unknown")
    }

    /**
     *
     * @param scene: [String] 唯一标记
     * @param params [Map<String, String>]  自定义场景参数
     */
    fun startTrace(scene: String, opKey: Int, params: Map<String, String>?) {
        // Params are trimmed on the caller's thread, and the PSS read runs on TaskExecutor.
        val fixedParams = limitParams(scene, params)
        TaskExecutor.execute { recordTrace(opKey, fixedParams, scene) }
    }

    /**
     * 限制参数个数(10)
     * @return [Map<String, String>]
     */
    private fun limitParams(
        scene: String,
        params: Map<String, String>?
    ): Map<String, String> {
        if (params == null) {
            return HashMap(4)
        }
        // Only the first 10 entries in the map's iteration order are kept. For example, 12 params
        // keep 10 and drop 2.
        if (params.size > 10) {
            Logger2.e("MtMemory", "scene:$scene, params size > 10, excess will be discarded ")
            val map: MutableMap<String, String> = HashMap()
            var index = 0
            val iterator = params.entries.iterator()
            while (iterator.hasNext()) {
                if (index >= 10) {
                    break
                }
                val next = iterator.next()
                map[next.key] = next.value
                index++
            }
            return map
        }
        // toMap returns a new map, so later changes to the caller's map don't reach the recorded
        // params.
        return params.toMap()
    }

    fun collectRecord(): MtMemoryBean.MemoryRecord? {
        val memInfo = MtMemoryUtil.getDebugMemoryInfo()
        val record = MtMemoryBean.MemoryRecord()
        record.time = System.currentTimeMillis()
        record.is_background = getBackground()
        record.java_heap = MtMemoryUtil.getJavaHeap()
        record.dalvik_pss = MtMemoryUtil.getDalvikPss(memInfo)
        record.graphics = MtMemoryUtil.getGraphics(memInfo)
        record.code_size = MtMemoryUtil.getCodeSize(memInfo)
        record.native_pss = MtMemoryUtil.getNativePss(memInfo)
        record.total_pss = MtMemoryUtil.getTotalPss(memInfo)
        record.vm_size = MtMemoryUtil.getVmSize()
        record.java_heap_rate = MtMemoryUtil.getJavaHeapRate()
        // Scene info is computed against this sample's total PSS.
        record.scene_info = SceneReporter.sceneInfo(record.total_pss)
        return record
    }

    fun stopTrace(tag: String) {
        SceneReporter.stop(tag)
    }


    fun getBackground(): Int = if (background) 1 else 0

    /**
     *  init
     */
    fun init(initConfig: InitConfig) {
        Logger2.d("MtMemory", "init memory monitor")
        MtMemoryProcessor.mContext = initConfig.context
        MtMemoryProcessor.mInitConfig = initConfig
        mMemoryStorage = MtMemoryStorage(initConfig.context)
        // Registration and startMonitor come after the fields are set, because both the service
        // callers and startMonitor read mInitConfig and mMemoryStorage.
        ServiceRegistry.register("MEMORY_MONITOR_SERVICE", this)
        startMonitor()
    }

    fun startMonitor() {
        SoloTracker.trackMap("appcia_memory_footprint_init", HashMap())
        if (!shouldMonitor()) {
            // A process that is not sampled in never schedules run. It only uploads,
            // asynchronously and once, whatever the file already holds.
            scheduleUpload(true)
            return
        }
        running = true
        Logger2.d("MtMemory", "run memory monitor")
        // An initial delay of 0 starts the first run, and with it the first-run upload, right
        // away.
        ScheduledPool.getExecutor().scheduleAtFixedRate(this, 0, mInitConfig.intervalSeconds, TimeUnit.SECONDS)
    }

    fun shouldMonitor(): Boolean {
        // Debug mode always monitors. Otherwise it monitors when sampleRate exceeds a random value
        // in [0, 100): sampleRate 30 monitors about 30% of launches, 100 monitors every launch and
        // 0 monitors none.
        return !(!mInitConfig.debugMode && mInitConfig.sampleRate <= Math.random() * 100)
    }

    /**
     * 清除存储文件
     */
    fun flushStorage() {
        mMemoryStorage.clearFile()
        // Writing the header bean right after clearing keeps an MtMemoryBean as the file's first
        // block, which readBean requires.
        buildBean()
    }

    /**
     * 创建bean
     */
    private fun buildBean() {
        val bean = MtMemoryBean()
        bean.memory_total = MtMemoryUtil.getTotalMemory(mContext)
        bean.launch_time = launchTime
        bean.cia_sdk_version = "3.5.0"
        saveRecord(bean)
    }

    /**
     * 收集内存数据
     */
    override fun run() {
        // The first pass uploads the data already in the file before adding new samples. Catching
        // Throwable keeps any failure inside this single pass.
        try {
            scheduleUpload()
            val record = collectRecord() ?: return
            saveRecord(record)
        } catch (e: Throwable) {
            Logger2.e("MtMemory", e.toString())
        }
    }

    @Synchronized
    private fun saveRecord(record: Parcelable) {
        // This is synchronized on the same object as upload, so no sample is appended while a
        // batch is being read and the file reset.
        mMemoryStorage.append(record) { triggerUpload(MtMemoryProcessor) }
    }

    /**
     * 调度上报
     */
    fun scheduleUpload(fromInit: Boolean = false) {
        // 调度上传
        if (firstRun) {
            if (fromInit) {
                // 从init触发的上传，异步执行
                TaskExecutor.execute {
                    uploadAsync()
                }
                // 内存检测关闭了，直接上报一次就结束
            } else {
                upload()
            }
            // The flag is cleared after the first call, so later scheduled runs skip this upload.
            firstRun = false
        }
    }

    /**
     * 前后台切换
     */
    fun setBackground(background: Boolean) {
        MtMemoryProcessor.background = background
        // Each foreground/background switch also uploads on TaskExecutor, which ends the current
        // batch.
        TaskExecutor.execute { uploadAsyncOnChange() }
    }

    /**
     *  直接上报
     */
    @WorkerThread
    @Synchronized
    fun upload() {
        val beanTmp = mMemoryStorage.readBean()
        // The file is reset right after reading even when no bean could be parsed, so unreadable
        // data is dropped rather than read again.
        flushStorage()
        // size 为 0时，返回空bean
        if (beanTmp != null && !beanTmp.memory_info.isNullOrEmpty()) {
            Logger2.d("MtMemory", "upload memory,size:" + beanTmp.memory_info!!.size)
            // A batch with no records is not reported, for example right after a reset, when the
            // file holds only the header bean.
            SoloTracker.trackObject("appcia_mem_info", beanTmp)
        }
    }
}
