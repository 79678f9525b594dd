/*
 * Tells the camera event reporter which Activities count as camera screens and which count as
 * camera exits. It decides by exact match on the Activity class's simple name.
 */
package app.startup

import android.app.Activity
import com.renvozo.library.media.camera.statistics.event.ApmEventReporter

class CameraApmFilter : ApmEventReporter.DirectController {
    override fun isCameraActivity(activity: Activity): Boolean {
        return "CameraActivity" == activity.javaClass.simpleName
    }

    override fun isCameraQuitActivity(activity: Activity): Boolean {
        return "MainActivity" == activity.javaClass.simpleName
    }
}
