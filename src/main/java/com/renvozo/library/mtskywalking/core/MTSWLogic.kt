/*
 * Holds process-wide tracing state: traces keyed by trace key, segments keyed by segment key, and
 * the Application and debug flag set by init. Callers register segments with addSegment, start and
 * end spans on a segment by operation name, build an sw8 header string for a span, then call
 * reportSegment and removeSegment. When a segment key is unknown, the span methods do nothing and
 * the header method writes the text "null" into its fields. uploadReport sends inside launchTask,
 * one report at a time under a single mutex, and sends nothing until init has stored the
 * Application.
 */
package com.renvozo.library.mtskywalking.core

import android.app.Application
import android.util.Log

import androidx.annotation.RestrictTo

import com.renvozo.library.mtskywalking.config.SkyWalkingOptions
import com.renvozo.library.mtskywalking.log.LogPrinter
import com.renvozo.library.mtskywalking.log.Logger
import com.renvozo.library.mtskywalking.model.Segment
import com.renvozo.library.mtskywalking.model.Trace
import com.renvozo.library.mtskywalking.util.ReportClientProvider
import com.renvozo.library.mtskywalking.util.Sw8Encoder
import com.renvozo.library.mtskywalking.util.launchTask

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal object MTSWLogic {

    private var appContext: Application? = null

    private var debugEnabled = false

    /**
     * The two maps are independent. createSegmentWithTraceKey only records a segment key inside a
     * Trace and puts nothing in segmentMap, so span calls also need addSegment.
     */
    private val traceMap: MutableMap<String, Trace> = HashMap(16)
    private val segmentMap: MutableMap<String, Segment> = HashMap(32)

    private val reportMutex = Mutex()

    fun getApplication(): Application? {
        return appContext
    }

    fun isDebugEnabled(): Boolean {
        return debugEnabled
    }

    /**
     * In debug mode the VERBOSE threshold prints every level. Otherwise the ASSERT threshold
     * suppresses everything below assert level.
     */
    fun init(context: Application, options: SkyWalkingOptions) {
        Logger.debug("skywalking sdk init,isDebug: ${options.isDebug} ")
        appContext = context
        debugEnabled = options.isDebug
        if (debugEnabled) {
            Logger.setPrinter(LogPrinter(Log.VERBOSE))
        } else {
            Logger.setPrinter(LogPrinter(Log.ASSERT))
        }
    }

    fun createSegmentWithTraceKey(traceKey: String, segmentKey: String) {
        // Repeated calls with the same trace key append their segment keys to one shared Trace.
        // The first call creates and stores that Trace.
        if (traceMap.containsKey(traceKey)) {
            traceMap[traceKey]?.addSegment(segmentKey)
            Logger.debug("createSegmentWithTraceKey, traceKey is contains, traceKey:$traceKey segmentKey:$segmentKey")
        } else {
            Logger.debug("createSegmentWithTraceKey, traceKey is not contains, traceKey:$traceKey segmentKey:$segmentKey")
            val trace = Trace(traceKey)
            trace.addSegment(segmentKey)
            traceMap[traceKey] = trace
        }
    }

    fun removeSegment(segmentKey: String) {
        Logger.debug("removeSegment segmentKey:$segmentKey")
        segmentMap.remove(segmentKey)
    }

    fun startSpanWithOperation(operation: String, segmentKey: String) {
        Logger.debug("startSpanWithOperation operation:$operation segmentKey:$segmentKey")
        val segment = segmentMap[segmentKey]
        segment?.startSpan(operation)
    }

    fun endSpanWithOperation(
        operation: String,
        segmentKey: String,
        tags: HashMap<String, String?>?,
        isError: Boolean
    ) {
        Logger.debug("endSpanWithOperation operation:$operation segmentKey:$segmentKey")
        val segment = segmentMap[segmentKey]
        // This does nothing when the segment is unknown or when no span with this operation exists
        // on it.
        segment?.findSpan(operation)?.end(tags, isError)
    }

    fun getSpanSW8WithOperation(
        operation: String,
        segmentKey: String
    ): String {
        Logger.debug("getSpanSW8WithOperation operation:$operation segmentKey:$segmentKey")
        // The result joins eight fields with dashes: 1, then the encoded trace id, the encoded
        // segment id, the raw span id, the encoded package name twice, the encoded operation and
        // an encoded fixed address. All newlines are then removed. For example, an unknown segment
        // gives "null" for the span id and encodes the string "null" for both ids.
        return ("1-${Sw8Encoder.encode(segmentMap[segmentKey]?.traceId.toString())}-${Sw8Encoder.encode(segmentMap[segmentKey]?.segmentId.toString())}-${segmentMap[segmentKey]?.spans?.get(
            operation
        )?.spanId}-${Sw8Encoder.encode("${appContext?.packageName}")}" +
                "-${Sw8Encoder.encode("${appContext?.packageName}")}-${Sw8Encoder.encode(operation)}-${Sw8Encoder.encode("127.0.0.1:122")}")
            .replace("\n", "")
    }

    fun addSegment(segment: Segment) {
        Logger.debug("createSegment segmentKey:${segment.segmentKey}")
        // A segment already stored under the same key is replaced.
        segmentMap[segment.segmentKey] = segment
    }

    fun addTrace(trace: Trace) {
        traceMap[trace.traceKey] = trace
    }

    /**
     * 上报 report
     */
    fun reportSegment(segmentKey: String) {
        Logger.debug("reportSegment segmentKey:$segmentKey")
        segmentMap[segmentKey]?.report()
    }

    fun uploadReport(segmentJson: JSONObject) {
        launchTask {
            // Before init, getApplication returns null, so the safe call skips the report and
            // nothing is sent.
            MTSWLogic.reportMutex.withLock {
                getApplication()?.run {
                    // A new ReportClientProvider is built for each upload. The segment JSON is
                    // passed with the name "skywalking" and both trailing arguments set to null.
                    ReportClientProvider(this).get()
                }?.report(
                    "skywalking",
                    segmentJson,
                    null,
                    null
                )
            }
        }
    }
}
