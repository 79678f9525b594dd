/*
 * Adapts an AppLaunchRecorderImpl to ReportProvider by forwarding readiness, report building,
 * release and launch checks to it, and hands it the listener when constructed.
 */
package app.report.launch

import android.content.Context

import androidx.annotation.RestrictTo

import app.report.ReportProvider
import app.report.SizeCallback

import com.renvozo.library.appcia.launch.AppLaunchRecorderImpl

import org.json.JSONObject

import java.util.concurrent.atomic.AtomicBoolean

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class LaunchRecordDelegate(
    private val record: AppLaunchRecorderImpl,
    private val listener: SizeCallback?
): ReportProvider {

    private val stopped = AtomicBoolean(false)

    init {
        record.setListener(listener)
    }

    override fun isReady(): Boolean {
        // The local stop flag makes readiness false after release() even if the recorder itself
        // still reports ready.
        return !stopped.get() && record.isReady()
    }

    override fun buildReport(): JSONObject {
        return record.buildReport()
    }

    override fun release() {
        stopped.set(true)
        // The flag is set before the recorder is released, so readiness is already false while
        // release runs.
        record.release()
    }

    override fun startLaunchCheck(context: Context) {
        record.startLaunchCheck(context)
    }
}
