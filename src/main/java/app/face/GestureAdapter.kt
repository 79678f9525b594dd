/*
 * Base gesture listener and input node in which every callback shown is a no-op: the Unit ones do
 * nothing and every Boolean one returns false, meaning the event is not consumed. A subclass
 * overrides only what it needs. onTap is not given here, and the subclass in CameraPresenter
 * overrides it to react to taps.
 */
package app.face

import android.graphics.PointF
import android.view.MotionEvent
import graph.nodes.InputNode
import graph.nodes.NodeServer
import media.camera.listener.GestureListener

abstract class GestureAdapter : GestureListener, InputNode {

    /**
     * No server reference is kept, so a subclass that needs the NodeServer must override this and
     * store it.
     */
    override fun setServer(server: NodeServer?) {}

    /**
     * Gesture state changes, begun or in progress, are ignored unless overridden.
     */
    override fun onGestureStateChanged(
        e1: MotionEvent?,
        e2: MotionEvent?,
        inProgress: Boolean
    ) {
    }

    /**
     * Returns false, so a press is reported as unhandled by default.
     */
    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    /**
     * This and the other three directional flings, plus the generic onFling, all return false, so
     * no swipe in any direction is consumed unless a subclass overrides it.
     */
    override fun onFlingFromLeftToRight(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onCancel(point: PointF?, motionEvent: MotionEvent?) {
    }

    override fun onFlingFromRightToLeft(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onFlingFromTopToBottom(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onFlingFromBottomToTop(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    /**
     * Long press and its release both report unhandled.
     */
    override fun onLongPressUp(event: MotionEvent?): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?): Boolean {
        return false
    }

    /**
     * The major and minor finger down and up hooks all return false, so multi-finger tracking is
     * left entirely to subclasses.
     */
    override fun onMajorFingerDown(event: MotionEvent?): Boolean {
        return false
    }

    override fun onMajorFingerUp(event: MotionEvent?): Boolean {
        return false
    }

    override fun onMajorScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    /**
     * Raw touch events also report unhandled, so this adapter consumes nothing unless a subclass
     * changes it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    /**
     * Receives the triggering event plus both taps, and still reports unhandled by default.
     */
    override fun onDoubleTap(
        event: MotionEvent?,
        first: MotionEvent?,
        second: MotionEvent?
    ): Boolean {
        return false
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onMinorFingerDown(event: MotionEvent?): Boolean {
        return false
    }

    override fun onMinorFingerUp(event: MotionEvent?): Boolean {
        return false
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    /**
     * onGestureReset and onGestureScale stay empty and onGestureEnd returns false, like the rest, until a subclass overrides them.
     */
    override fun onGestureReset() {
    }

    override fun onGestureScale(scale: Float) {
    }

    override fun onGestureEnd(): Boolean {
        return false
    }

}
