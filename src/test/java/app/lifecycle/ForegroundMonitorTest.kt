package app.lifecycle

import android.app.Activity
import android.os.Looper
import com.renvozo.library.appcia.base.activitytask.ActivityTaskDetective
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The monitor's hot-start rule (the crash collector's hot-start statistics rest on it): a return
 * to the foreground reports a delayed state change only when the app stayed in the background
 * for the delay; the app start itself is no switch.
 */
@RunWith(RobolectricTestRunner::class)
class ForegroundMonitorTest {

    @Test
    fun onlyABackgroundStayOfTheDelayCountsAsHotStart() {
        val delayed = mutableListOf<Boolean>()
        val detective = ActivityTaskDetective()
        detective.addCallback(ForegroundMonitor)
        ForegroundMonitor.setDelaySeconds(30)
        ForegroundMonitor.addCallback(object : ForegroundMonitor.ForegroundCallback {
            override fun onStateChanged(foreground: Boolean) {}
            override fun onDelayedStateChanged(foreground: Boolean) {
                delayed.add(foreground)
            }
        })
        ForegroundMonitor.markReady()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val main = shadowOf(Looper.getMainLooper())

        detective.onActivityStarted(activity) // the app start
        detective.onActivityStopped(activity)
        main.idleFor(Duration.ofSeconds(10))
        detective.onActivityStarted(activity) // back after 10 s
        assertEquals(0, delayed.size)

        detective.onActivityStopped(activity)
        main.idleFor(Duration.ofSeconds(31))
        detective.onActivityStarted(activity) // back after 31 s
        assertEquals(1, delayed.size)
    }

    @Test
    fun everyRegisteredCallbackHearsTheReturnAfterTheDelay() {
        val delayed = mutableListOf<String>()
        val detective = ActivityTaskDetective()
        detective.addCallback(ForegroundMonitor)
        ForegroundMonitor.setDelaySeconds(30)
        for (name in listOf("first", "second")) {
            ForegroundMonitor.addCallback(object : ForegroundMonitor.ForegroundCallback {
                override fun onStateChanged(foreground: Boolean) {}
                override fun onDelayedStateChanged(foreground: Boolean) {
                    delayed.add(name)
                }
            })
        }
        ForegroundMonitor.markReady()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val main = shadowOf(Looper.getMainLooper())

        detective.onActivityStarted(activity) // the app start
        detective.onActivityStopped(activity)
        main.idleFor(Duration.ofSeconds(31))
        detective.onActivityStarted(activity) // back after 31 s
        assertEquals(listOf("first", "second"), delayed)
    }
}
