package app.startup

import android.app.Activity
import app.camera.event.QuitCameraEvent
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.media.camera.statistics.event.ApmEventReporter
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * After the camera SDK init, the quit-camera event that the camera screen began survives
 * a move from the camera screen to the main screen (the page CameraApmFilter names as the quit
 * page) and is dropped when the camera screen gives way to any other page. The filter tells the
 * screens by their simple class names.
 */
@RunWith(RobolectricTestRunner::class)
class CameraApmLifecycleTest {

    class CameraActivity : Activity()
    class MainActivity : Activity()
    class OtherActivity : Activity()

    @Test
    fun aQuitEventIsKeptOnTheWayToTheMainScreenAndDroppedOnTheWayElsewhere() {
        CameraInitializer.init(RuntimeEnvironment.getApplication() as DALVOVIAApplication)
        val quit = ApmEventReporter.getInstance().fallbackBaseReporter as QuitCameraEvent

        val toMain = Robolectric.buildActivity(CameraActivity::class.java).setup()
        quit.markEvent("quit_camera")
        toMain.pause()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNotNull(quit.eventData.getLongObject("quit_camera"))

        val toOther = Robolectric.buildActivity(CameraActivity::class.java).setup()
        quit.markEvent("quit_camera")
        toOther.pause()
        Robolectric.buildActivity(OtherActivity::class.java).setup()
        assertNull(quit.eventData.getLongObject("quit_camera"))
    }
}
