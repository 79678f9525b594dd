package app.crash.impl

import android.content.Context
import app.crash.CrashLogUtils
import app.crash.CrashReporter
import app.crash.SoloTracker
import app.crash.callback.CrashCallback
import app.crash.callback.CrashFilter
import app.crash.callback.CrashLogger
import app.crash.collector2.CrashRecordFactory
import com.renvozo.library.appcia.crash.bean.CrashTypeEnum
import xcrash.TombstoneParser
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

/**
 * The crash collector's state handler (CrashCollector.stateHandler): it turns each captured
 * tombstone or reported Throwable into the record of its crash type (CrashRecordFactory) with the
 * extras that the app added, and flush reports the pending records (CrashReporter's log when
 * crash logging is on, then the crash event through SoloTracker). A type closed by closeReport
 * (handed to the upload process) is no longer reported here.
 */
class PayResultTracker : CrashCallback {

    private val params = ConcurrentHashMap<String, String>()
    private val closedTypes = ConcurrentHashMap.newKeySet<CrashTypeEnum>()
    private val pending = LinkedList<CrashFilter<Map<String, String>, *>>()
    private var context: Context? = null

    override val logger: CrashLogger = object : CrashLogger {
        override fun log(tag: String, content: String) {
            CustomLogCache.add(tag, content)
        }
    }

    override fun attach(context: Context?) {
        this.context = context?.applicationContext
    }

    /** A caught Throwable reported as a custom error (logLevel is its error source). */
    override fun reportThrowable(throwable: Throwable, logLevel: Int) {
        queue(CrashTypeEnum.ERROR, CrashInfo().collectInfo(logLevel, throwable, Thread.currentThread()))
    }

    override fun flush() {
        val records = synchronized(pending) {
            ArrayList(pending).also { pending.clear() }
        }
        for (record in records) {
            // The record reads its data in getExtras, which can also settle its type (JAVA_OOM).
            val extras = HashMap(record.getExtras())
            val type = record.getCrashType()
            if (CrashSettings.isCrashEnabled) {
                CrashReporter.recordByCrashType(extras, type)
            }
            SoloTracker.trackMap(CrashRecordFactory.getCacheFileName(type), extras, true)
        }
    }

    /** tag is the tombstone path, dropBoxFile the in-memory crash text when there is no file. */
    override fun reportFile(tag: String?, dropBoxFile: String?) {
        val map = TombstoneParser.parse(tag, dropBoxFile)
        val type = CrashTypeEnum.fromString(CrashLogUtils.getMapValue("Crash type", map))
        queue(type, map)
    }

    override fun addExtra(key: String, value: String) {
        params[key] = value
    }

    override fun closeReport(type: CrashTypeEnum, isReport: Boolean) {
        if (isReport) closedTypes.add(type) else closedTypes.remove(type)
    }

    /** The extras added so far (sent to the upload process with each OOM). */
    fun getParams(): Map<String, String> = HashMap(params)

    private fun queue(type: CrashTypeEnum, data: Map<String, String>) {
        if (type in closedTypes) {
            return
        }
        val record = CrashRecordFactory.createCrashLog(type) ?: return
        record.setData(data)
        record.setExtras(getParams())
        if (record.isFiltered()) {
            return
        }
        synchronized(pending) {
            pending.add(record)
        }
    }
}
