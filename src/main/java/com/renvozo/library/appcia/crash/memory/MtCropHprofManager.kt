/*
 * Keeps cropped heap dumps taken at OOM time and ships them later. An info record, stored as
 * Base64 text and expected to decode to CrashInfo JSON, and a raw dump are written under one
 * directory. processOomInfo picks up one leftover record and feeds it through a chain of steps:
 * cleanup, gzip compression, upload, event report and a final cleanup. Each step calls the next
 * only when its files are in place, so a run can stop at any step and a later call resumes from
 * the files still on disk. All file names derive from CrashInfo.time, so the time given to
 * saveInfo and dumpCropHprof must match the time stored in the record.
 */
package com.renvozo.library.appcia.crash.memory

import android.text.TextUtils
import android.util.Base64
import com.kwai.koom.javaoom.hprof.ForkStripHeapDumper
import com.renvozo.library.appcia.base.utils.MtWifiTaskManager
import com.renvozo.library.appcia.crash.bean.MtCropHprofInfoBean
import app.log.Logger2
import app.thread.TaskExecutor
import app.file.GsonHelper
import app.file.GzipCompressor
import app.network.NetworkUtils
import app.file.TaskDispatcher
import app.crash.impl.CrashSettings
import app.crash.model.CrashInfo
import g.p.g.d.d.upload.PuffUploader
import app.crash.SoloTracker
import java.io.File

object MtCropHprofManager {
    /**
     * Computed once per process. If the application or its external files dir is missing on first
     * access, it stays empty for the rest of the process, and saveInfo, dumpCropHprof and
     * processOomInfo then return early. Otherwise the crop directory is created as a side effect.
     */
    private val BASE_PATH by lazy {
        val application = CrashSettings.application ?: return@lazy ""
        val filesPath = application.getExternalFilesDir("")?.absolutePath ?: return@lazy ""
        "$filesPath/performance/oom/crop".apply {
            TaskDispatcher.createDir(this)
        }
    }

    fun scheduleProcessOomInfo() {
        // Runs the chain off the caller's thread, because LargeFileUploadStep can block while it
        // waits for the upload callback.
        TaskExecutor.execute {
            processOomInfo()
        }
    }

    /**
     * For time 42 the three names are 42_info.txt, 42_crop.hprof and 42_crop_gz.hprof, all in
     * BASE_PATH.
     */
    private fun infoFilePath(time: String) = "$BASE_PATH/${time}_info.txt"

    private fun hprofPath(time: String) = "$BASE_PATH/${time}_crop.hprof"

    private fun gzipPath(time: String) = "$BASE_PATH/${time}_crop_gz.hprof"

    fun saveInfo(time: String, content: String) {
        if (TextUtils.isEmpty(BASE_PATH)) {
            return
        }
        // The content bytes use the platform default charset before Base64 encoding, and
        // readDecodedInfo reverses this.
        val encodeByteArray = Base64.encode(content.toByteArray(), Base64.DEFAULT)
        TaskDispatcher.writeBytes(infoFilePath(time), encodeByteArray)
    }

    fun readDecodedInfo(path: String): String {
        try {
            // A missing file or a decoding exception gives an empty string, so callers get ""
            // instead of an exception.
            val encoded = TaskDispatcher.readBytes(path) ?: return ""
            val decodeByte = Base64.decode(encoded, Base64.DEFAULT)
            return String(decodeByte)
        } catch (e: Exception) {
            Logger2.e("MtCrashCollector", "$e")
        }
        return ""
    }

    private fun removeInfoFile(time: String) {
        if (TextUtils.isEmpty(time)) {
            return
        }
        TaskDispatcher.deleteFile(infoFilePath(time))
    }

    private fun removeGzipFile(time: String) {
        if (TextUtils.isEmpty(time)) {
            return
        }
        TaskDispatcher.deleteFile(gzipPath(time))
    }

    fun dumpCropHprof(time: Long) {
        if (TextUtils.isEmpty(BASE_PATH)) {
            return
        }
        // The dump goes to <time>_crop.hprof, the name that CompressStep and CleanupStep later
        // rebuild from CrashInfo.time.
        ForkStripHeapDumper.getInstance().dump(hprofPath(time.toString()))
    }

    private fun findInfoFile(): File? {
        if (TextUtils.isEmpty(BASE_PATH)) {
            return null
        }
        val baseDir = File(BASE_PATH)
        if (!baseDir.isDirectory || !baseDir.exists()) {
            return null
        }
        // Only the first match in listFiles order is returned, so each processOomInfo call handles
        // one record. A null listing gives null.
        baseDir.listFiles()?.forEach { file ->
            if (file != null && file.name.contains("_info.txt")) {
                return file
            }
        }
        return null
    }

    private fun compressCrop(cropHprof: String, cropGzipFile: String): Boolean {
        // A gzip left over from an interrupted run is removed first, so compression starts with no
        // existing target file.
        if (TaskDispatcher.exists(cropGzipFile)) {
            TaskDispatcher.deleteFile(cropGzipFile)
        }
        val isSuccess = GzipCompressor.compress(cropHprof, cropGzipFile)
        // On success the raw dump is deleted and only the gzip remains. On failure the partial
        // gzip is dropped and the raw dump stays for the next attempt.
        if (isSuccess) {
            TaskDispatcher.deleteFile(cropHprof)
        } else {
            TaskDispatcher.deleteFile(cropGzipFile)
        }
        return isSuccess
    }

    /**
     * 按 清理 -> 压缩 -> 上传 -> 上报 -> 清理 的顺序处理遗留的裁剪 hprof
     */
    fun processOomInfo() {
        if (TextUtils.isEmpty(BASE_PATH)) {
            return
        }
        val oomInfoFile = findInfoFile() ?: return
        val info = GsonHelper.fromJson2(readDecodedInfo(oomInfoFile.absolutePath), CrashInfo::class.java)
            ?: return
        // then() returns its argument, so these calls link cleanup -> compress -> upload -> report
        // -> cleanup. The trailing CleanupStep has no next step.
        val cleanupStep = CleanupStep()
        val compressStep = CompressStep()
        cleanupStep.then(compressStep)
        val largeFileUploadStep = LargeFileUploadStep()
        compressStep.then(largeFileUploadStep)
        val reportStep = ReportStep()
        largeFileUploadStep.then(reportStep)
        reportStep.then(CleanupStep())
        // Only the head step is invoked here, and each step decides whether to pass info on.
        cleanupStep.process(info)
    }

    /**
     * 上传流程中的一个步骤，通过 then 串成链依次执行
     */
    interface IUploadStepProcessor {
        /**
         * The default body only logs, and every step calls super.process first to get that log.
         */
        fun process(cropHprofCacheInfo: CrashInfo) {
            Logger2.i("MtCrashCollector", "IUploadStepProcessor:$this")
        }

        /**
         * Sets next on the receiver and returns next, so a.then(b).then(c) links a->b->c, not
         * a->c.
         */
        fun then(next: IUploadStepProcessor): IUploadStepProcessor {
            setNextStep(next)
            return next
        }

        fun setNextStep(nextStep: IUploadStepProcessor)
    }

    class LargeFileUploadStep : IUploadStepProcessor {
        private var nextStep: IUploadStepProcessor? = null
        private val lock = Object()

        override fun setNextStep(nextStep: IUploadStepProcessor) {
            this.nextStep = nextStep
        }

        override fun process(cropHprofCacheInfo: CrashInfo) {
            super.process(cropHprofCacheInfo)
            val cropGzipFile = File(gzipPath(cropHprofCacheInfo.time.toString()))
            if (!cropGzipFile.exists()) {
                return
            }
            // The size comes from reading the whole file into memory. For example, 5,242,880 bytes
            // gives 5.0 MB, which is too large, while 4,194,304 bytes gives exactly 4.0 and is
            // not.
            val fileSizeInByte = cropGzipFile.readBytes().size
            val fileSizeInMb = fileSizeInByte / 1024f / 1024f
            val isFileTooLarge = fileSizeInMb > 4f
            Logger2.i(
                "MtCrashCollector",
                "cropGzipFile fileSize:$fileSizeInMb, isFileTooLarge:$isFileTooLarge"
            )
            // Setting 未开启时：fileSize <= 4 或已连接WiFi 直接上传；否则只能走WiFi上传
            if (!CrashSettings.isDumpEnabled && (!isFileTooLarge ||
                        NetworkUtils.isWifiConnected(CrashSettings.application))
            ) {
                // Immediate upload happens only when isDumpEnabled is false and the file is small
                // or WiFi is up. With isDumpEnabled true, every file goes through the WiFi queue.
                uploadAndWait(cropGzipFile.absolutePath, cropHprofCacheInfo)
            } else {
                // 等待WiFi切换时进行上传
                val application = CrashSettings.application
                if (application != null) {
                    // The queued task runs the upload, and so the report step, when
                    // MtWifiTaskManager runs it. If application is null nothing is queued, and the
                    // files stay for a later run.
                    MtWifiTaskManager.addTask(
                        application,
                        object : MtWifiTaskManager.WifiTask {
                            override fun run(): Boolean {
                                uploadAndWait(cropGzipFile.absolutePath, cropHprofCacheInfo)
                                return false
                            }
                        })
                }
            }
        }

        private fun uploadAndWait(file: String, info: CrashInfo) {
            val callback = object : PuffUploader.UploadCallback {
                override fun onSuccess(fileUrl: String?) {
                    // The URL, or "" when it is null, is stored in info.content before ReportStep
                    // runs, and ReportStep copies it into the tracked bean.
                    info.apply {
                        content = fileUrl ?: ""
                    }
                    // The next step runs on the callback's thread before the waiting thread is
                    // released.
                    nextStep?.process(info)
                    synchronized(lock) {
                        lock.notifyAll()
                    }
                }

                // On failure no further step runs, and the gzip and info file stay for the next
                // processOomInfo call.
                override fun onFailure() {
                    synchronized(lock) {
                        lock.notifyAll()
                    }
                }
            }
            // The lock is held while the upload starts, and wait() releases it, so a callback on
            // another thread can only notify after the caller is waiting. If uploadFile returns
            // false, there is no wait and no next step.
            synchronized(lock) {
                if (PuffUploader.uploadFile(file, callback)) {
                    try {
                        lock.wait()
                    } catch (e: InterruptedException) {
                        if (Logger2.isDebug()) {
                            Logger2.e("MtCIABase", e.toString())
                        }
                    }
                }
            }
        }

    }


    class CompressStep : IUploadStepProcessor {
        private var nextStep: IUploadStepProcessor? = null

        override fun setNextStep(nextStep: IUploadStepProcessor) {
            this.nextStep = nextStep
        }

        override fun process(cropHprofCacheInfo: CrashInfo) {
            super.process(cropHprofCacheInfo)

            val time = cropHprofCacheInfo.time.toString()
            val cropFile = File(hprofPath(time))
            val cropGzipFile = File(gzipPath(time))
            // A raw dump is compressed first. If compression fails the chain stops here and the
            // raw file stays.
            if (cropFile.exists()) {
                val isCompressSuccess =
                    compressCrop(cropFile.absolutePath, cropGzipFile.absolutePath)
                if (!isCompressSuccess) {
                    return
                }
                nextStep?.process(cropHprofCacheInfo)
            } else if (cropGzipFile.exists()) {
                nextStep?.process(cropHprofCacheInfo)
            }
        }
    }


    class CleanupStep : IUploadStepProcessor {
        private var nextStep: IUploadStepProcessor? = null

        override fun setNextStep(nextStep: IUploadStepProcessor) {
            this.nextStep = nextStep
        }

        override fun process(cropHprofCacheInfo: CrashInfo) {
            super.process(cropHprofCacheInfo)
            val time = cropHprofCacheInfo.time.toString()
            val cropHprofFile = File(hprofPath(time))
            val cropGzipFile = File(gzipPath(time))
            // With neither dump file left, the info record has nothing to ship and is deleted so
            // findInfoFile stops returning it. The trailing instance has no next step, so any
            // files it finds are left as they are.
            if (cropHprofFile.exists() || cropGzipFile.exists()) {
                nextStep?.process(cropHprofCacheInfo)
            } else {
                removeInfoFile(time)
            }
        }
    }


    class ReportStep : IUploadStepProcessor {
        private var nextStep: IUploadStepProcessor? = null

        override fun setNextStep(nextStep: IUploadStepProcessor) {
            this.nextStep = nextStep
        }

        override fun process(cropHprofCacheInfo: CrashInfo) {
            super.process(cropHprofCacheInfo)
            // When isValid() is false the chain stops and the files stay for a later run.
            if (!cropHprofCacheInfo.isValid()) {
                return
            }
            val cropHprofBean = MtCropHprofInfoBean(
                cropHprofCacheInfo.key,
                cropHprofCacheInfo.time,
                cropHprofCacheInfo.content
            )
            SoloTracker.trackObject("appcia_hprof_report", cropHprofBean)
            val time = cropHprofCacheInfo.time.toString()
            // Deleting the info file and gzip after tracking keeps findInfoFile from returning
            // this record again.
            removeInfoFile(time)
            removeGzipFile(time)
            Logger2.i(
                "MtCrashCollector", "traceEvent end, " +
                        "eventId:appcia_hprof_report, " +
                        "content:${GsonHelper.toJson3(cropHprofBean)}"
            )
        }
    }

}
