/*
 * Builds a node graph from a CameraGestureDispatcher and two recording nodes, then hands the
 * dispatcher a real MTCameraLayout. Each test drives that layout with synthetic touches, a layout
 * pass or orientation calls, then compares what each recorder logged. JUnit creates new recorders,
 * a new dispatcher and a new layout for every test, so the logs start empty.
 */
package camera.feature

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import app.face.GestureAdapter
import camera.nodes.listener.OrientationObserver
import com.renvozo.library.media.camera.MTCameraLayout
import graph.nodes.NodeServer
import media.camera.listener.LayoutListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The camera layout's gestures, size changes and activity orientation reach the camera's nodes
 * through CameraGestureDispatcher, the node CameraController adds to the graph: taps and fingers
 * go to every gesture node, layout changes to the layout listeners, orientation to the
 * orientation observers.
 */
@RunWith(RobolectricTestRunner::class)
class CameraGestureDispatcherTest {

    /**
     * One object serves as gesture, layout and orientation node, so a single log shows every kind
     * of callback in order. `handles` is what its boolean callbacks return: the first node
     * consumes events, the second does not.
     */
    private class RecordingGestures(private val handles: Boolean) : GestureAdapter(), LayoutListener, OrientationObserver {
        val calls = mutableListOf<String>()
        var tapX = -1f

        /**
         * Logs only when `inProgress` is true and takes the x from the first event, so the test
         * can check the tap's position.
         */
        override fun onGestureStateChanged(e1: MotionEvent?, e2: MotionEvent?, inProgress: Boolean) {
            if (inProgress) {
                tapX = e1!!.x
                calls += "tap-state"
            }
        }

        override fun onMajorFingerDown(ev: MotionEvent?): Boolean {
            calls += "down"
            return handles
        }

        override fun onTap(e1: MotionEvent?, e2: MotionEvent?): Boolean {
            calls += "tap"
            return handles
        }

        /**
         * Left empty so layout creation adds nothing to the log.
         */
        override fun onLayoutCreated(layout: MTCameraLayout?) {}

        override fun onLayoutChanged(newLayout: MTCameraLayout?, rect: Rect?, imagerRect: Rect?) {
            calls += "layout ${rect!!.width()}x${rect.height()}"
        }

        override fun onDisplayRotationChanged(rotation: Int) {
            calls += "rotation $rotation"
        }

        override fun onDeviceOrientationChanged(orientation: Int) {}
    }

    private val first = RecordingGestures(true)
    private val second = RecordingGestures(false)
    private val dispatcher = CameraGestureDispatcher()
    private val layout = MTCameraLayout(RuntimeEnvironment.getApplication())

    @Before
    fun buildGraph() {
        // The nodes are added before `build`, and `onLayoutCreated` comes after `setBuilt(true)`,
        // so the layout is handed to a dispatcher that already sits in a built graph.
        val builder = NodeServer.Builder()
        builder.nodes.add(dispatcher)
        builder.nodes.add(first)
        builder.nodes.add(second)
        builder.build(0, "camera").setBuilt(true)
        dispatcher.onLayoutCreated(layout)
    }

    /**
     * Each event is placed at (x, 40). The caller passes one `downTime` for both down and up so
     * they form one gesture. The event is recycled once the layout has returned its answer.
     */
    private fun touch(action: Int, x: Float, downTime: Long): Boolean {
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 40f, 0)
        return layout.onTouchEvent(event).also { event.recycle() }
    }

    @Test
    fun tapOnTheLayoutReachesEveryGestureNode() {
        val downTime = SystemClock.uptimeMillis()
        // The layout reports the down as handled because the first node returns true.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 30f, downTime))
        touch(MotionEvent.ACTION_UP, 30f, downTime)

        // The first node handles each event, the second still hears of it.
        for (node in listOf(first, second)) {
            assertEquals(listOf("down", "tap-state", "tap"), node.calls)
            assertEquals(30f, node.tapX)
        }
    }

    @Test
    fun layoutAndOrientationChangesReachTheirListeners() {
        // A layout pass at 0,0–120,160 gives the listeners a rect of 120x160.
        layout.layout(0, 0, 120, 160)
        layout.setActivityOrientation(90)
        // The same 90 is set twice, yet each log expects one "rotation 90", so an unchanged
        // orientation is not forwarded again.
        layout.setActivityOrientation(90)

        assertEquals(listOf("layout 120x160", "rotation 90"), first.calls)
        assertEquals(listOf("layout 120x160", "rotation 90"), second.calls)
    }
}
