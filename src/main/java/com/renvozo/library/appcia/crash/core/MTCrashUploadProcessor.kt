/*
 * Turns crash events into reports. Java exceptions arrive through onException and native crash
 * logs through onLogFile. Each is mapped by crash type to a report builder, then built and
 * recorded through CrashRecorder. crashResult and crashTag hold the most recent build, and upload
 * sends that report only if one exists and its type is not disabled.
 */
package com.renvozo.library.appcia.crash.core

import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import lib.app.monitor.sdk.common.coroutine.CoroutineLauncher
import sdk.perf.core.monitor.common.log.AppLog
import lib.app.monitor.sdk.common.file.FileUtil
import lib.app.monitor.sdk.crash.type.CrashTypes
import lib.app.monitor.sdk.crash.api.CrashProcessor
import lib.app.monitor.sdk.crash.api.CrashSettings
import lib.app.monitor.sdk.crash.collect.CrashCollector
import lib.app.monitor.sdk.crash.collect.CrashSettingsImpl
import lib.app.monitor.sdk.crash.collect.UploadSwitch
import lib.app.monitor.sdk.crash.util.CrashInfo
import lib.app.monitor.sdk.crash.util.CrashRecorder
import lib.app.monitor.sdk.crash.util.CrashUploader
import lib.app.monitor.sdk.crash.util.LogTag
import xcrash.TombstoneParser
import java.io.IOException

internal class MTCrashUploadProcessor:CrashProcessor {
    private var crashResult:Any? = null
    private var extras:MutableMap<String, String> = HashMap()
    private var crashTag = ""
    /**
     * A type mapped to true is refused by canUpload; types not in the map are allowed.
     */
    private val disabledTypes:MutableMap<String, Boolean> = HashMap(5)
    private var currentType = ""
    val collector: CrashCollector = CrashCollector()


    override fun onException(tr: Throwable, exceptionType: Int) {
        handleCrash(tr, Thread.currentThread(), exceptionType)
    }

    @Throws(IOException::class)
    override fun onLogFile(logPath: String, logDir: String?) {
        
        if (!FileUtil.exists(logPath)) {
            AppLog.debug(
                    LogTag.tagOf(this@MTCrashUploadProcessor), "logPath is not exist, collect crash failed"
                    )
            return
        }
        val info = TombstoneParser.parse(logPath, logDir)
        // The type read from the parsed log drives both the builder choice and the disabled-type
        // check in canUpload.
        currentType = CrashInfo.get("Crash type", info)
        val crashBuilder = CrashTypes.find(currentType)
        crashTag = CrashTypes.tag(currentType)

        if (crashBuilder == null) {
            AppLog.debug(LogTag.tagOf(this@MTCrashUploadProcessor), "not support crashType:$currentType, so abort")

            return
        }
        crashBuilder.setData(info)
        crashBuilder.setExtras(extras)
        crashResult = crashBuilder.build()
        // uploadCrash looks up the builder again, then builds and records the report from the same
        // parsed data.
        uploadCrash(CrashInfo.get("Crash type", info), info)
    }

    override fun upload() {
        if (!canUpload()) {
            AppLog.debug(LogTag.tagOf(this@MTCrashUploadProcessor), "crash upload is rejected")

            return
        }
        CrashUploader.upload(crashTag, crashResult!!)
    }

    override fun getSettings(): CrashSettings {
        return CrashSettingsImpl
    }

    private fun isDisabled(crashType: String): Boolean {
        disabledTypes[crashType]?.let {
            return it
        }
        return false
    }
    private fun canUpload(): Boolean {
        // currentType is set only by onLogFile, so for exceptions this checks the type of the last
        // native log handled.
        return crashResult != null && !isDisabled(currentType)
    }


    /**
     * Exceptions are always reported as the ERROR type. Recording happens on the calling thread,
     * while the upload is deferred to a coroutine.
     */
    private fun handleCrash(tr: Throwable, thread: Thread, exceptionType: Int) {
        val props = collector.collect(exceptionType, tr, thread)

        uploadCrash(CrashTypeEnum.ERROR.type, props)

        CoroutineLauncher.launch { upload() }
    }


    /**
     * An unsupported type returns before crashTag or crashResult change, so a later upload still
     * sends the previous report.
     */
    private fun uploadCrash(crashType: String, props: Map<String, String>) {
        val crashBuilder = CrashTypes.find(crashType)
        if (crashBuilder == null) {
            AppLog.debug(LogTag.tagOf(this@MTCrashUploadProcessor), "not support crashType:$crashType, so abort")
            return
        }
        crashTag = CrashTypes.tag(crashType)
        crashBuilder.setData(props)
        crashBuilder.setExtras(extras)
        crashResult = crashBuilder.build()
        CrashRecorder.record(crashResult)
    }

}
