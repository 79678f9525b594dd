package app.crash

import android.os.Looper
import android.os.SystemClock
import analytics.location.event.cases.CaseConfig
import app.datafinder.DataFinder
import app.log.Logger2
import app.file.BuildPathHelper
import app.file.GsonHelper
import app.crash.impl.CrashSettings
import com.renvozo.library.datafinder.SoloHandler
import java.util.LinkedList

/**
 * Util of data report.
 */
internal object SoloTracker {

    /**
     * Zero means the main thread id has not been read yet; it is read once from the main looper
     * and then reused.
     */
    private var mainThreadId: Long = 0

    private fun getMainThreadId(): Long {
        if (mainThreadId == 0L) {
            mainThreadId = Looper.getMainLooper().thread.id
        }
        return mainThreadId
    }

    /** Reads the main thread id once, on the caller's (main) thread. */
    fun init() {
        getMainThreadId()
    }

    fun trackObject(eventId: String, value: Any, notInMainThread: Boolean = false) {
        // Only fields declared on the runtime class itself are read, not inherited ones; each is
        // made accessible so private fields are included.
        val fields = value::class.java.declaredFields
        val caseParams: MutableList<CaseConfig.CaseParam> = LinkedList()
        for (field in fields) {
            field.isAccessible = true
            val fieldValue = field.get(value)
            // A null JSON result becomes an empty string, so every field still produces a
            // parameter.
            val valueStr = GsonHelper.toJson3(fieldValue) ?: ""
            caseParams.add(CaseConfig.CaseParam(field.name, valueStr))
        }
        caseParams.add(
            CaseConfig.CaseParam(
                "build_path",
                BuildPathHelper.getBuildPath(CrashSettings.application)
            )
        )
        // Timing is only measured at log level 3 or lower; otherwise beginTime stays 0 and is
        // never used.
        val needDoTime = Logger2.getLogLevel() <= 3
        val beginTime = if (needDoTime) SystemClock.uptimeMillis() else 0L
        val soloTrackHandler: SoloHandler = DataFinder.INSTANCE.createHandlerWithParams(
            2, 1, eventId, 103,
            *caseParams.toTypedArray()
        )
        // Send on a separate thread when asked to or when called on the main thread.
        if (notInMainThread || Thread.currentThread().id == getMainThreadId()) {
            val thread =
                Thread({ soloTrackHandler.call() }, "mtciacrash")
            thread.start()
            if (CrashSettings.isJavaEnabled) {
                try {
                    // The caller waits at most 3000 ms, and only when javaEnabled; on timeout or
                    // without the join, sending goes on in the background.
                    thread.join(3000)
                } catch (e: Throwable) {
                    Logger2.e("MtCrashCollector", e.toString())
                }
            }
        } else {
            // On any other thread the event is sent synchronously on the calling thread.
            soloTrackHandler.call()
        }
        if (needDoTime) {
            // The elapsed time includes the up to 3000 ms join wait.
            Logger2.d("", "soloTrackThread track: " + (SystemClock.uptimeMillis() - beginTime))
        }
    }

    fun trackMap(
        eventId: String,
        map: Map<String, String>,
        buildPath: Boolean = true,
        notInMainThread: Boolean = false
    ) {
        // Merge build path to parameters.
        @Suppress("NAME_SHADOWING")
        var map = map
        if (buildPath) {
            // The build path goes into a copy, so the caller's map, read-only or not, is left as
            // it was; any existing build_path entry is overwritten.
            map = HashMap(map)
            val path: String = BuildPathHelper.getBuildPath(CrashSettings.application)
            map["build_path"] = path
        }
        val soloTrackHandler: SoloHandler = DataFinder.INSTANCE.createHandler(
            2, 1, eventId, 103,
            map
        )
        // Send on a separate thread when asked to or when called on the main thread.
        if (notInMainThread || Thread.currentThread().id == getMainThreadId()) {
            val thread =
                Thread({ soloTrackHandler.call() }, "mtciacrash")
            thread.start()
            if (CrashSettings.isJavaEnabled) {
                try {
                    thread.join(3000)
                } catch (e: Throwable) {
                    Logger2.e("MtCrashCollector", e.toString())
                }
            }
        } else {
            soloTrackHandler.call()
        }
    }
}
