package app.startup

import android.app.Activity
import com.renvozo.library.media.camera.statistics.event.ApmEventReporter

/**
 * Matches by simple class name only, so a class with that name in any package passes.
 */
class CameraApmFilter : ApmEventReporter.d {
    override fun a(activity: Activity): Boolean {
        return "CameraActivity" == activity.javaClass.simpleName
    }

    override fun b(activity: Activity): Boolean {
        return "MainActivity" == activity.javaClass.simpleName
    }
}
