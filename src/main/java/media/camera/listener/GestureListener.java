/*
 * Declares touch-gesture callbacks built on Android MotionEvent. They cover single and two-pointer
 * finger events, scrolls, flings split by direction, taps and a scale factor. Five callbacks
 * return nothing: onShowPress, onGestureReset, onGestureScale, onGestureStateChanged and onCancel.
 * Every other callback returns a boolean. The type is both a CameraFeature and a DeferredListener.
 */
package media.camera.listener;

import android.graphics.PointF;
import android.view.MotionEvent;

import g.p.g.p.g.r.o.callback.CameraFeature;
import g.p.g.p.g.r.o.callback.DeferredListener;

public interface GestureListener extends CameraFeature, DeferredListener {

    boolean onLongPress(MotionEvent e);

    void onShowPress(MotionEvent e);

    boolean onDown(MotionEvent e);

    void onGestureReset();
    /**
     * The scale arrives as a bare float with no MotionEvent attached.
     */
    void onGestureScale(float scale);
    boolean onTouchEvent(MotionEvent event);

    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onMinorFingerDown(MotionEvent ev);

    boolean onMinorFingerUp(MotionEvent ev);

    boolean onMajorFingerDown(MotionEvent ev);

    boolean onMajorFingerUp(MotionEvent ev);

    boolean onMajorScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    boolean onLongPressUp(MotionEvent e);

    /**
     * A tap receives two events and a double tap receives three.
     */
    boolean onTap(MotionEvent e1, MotionEvent e2);

    boolean onDoubleTap(MotionEvent e1, MotionEvent e2, MotionEvent e3);

    boolean onGestureEnd();

    /**
     * The boolean tells whether the two events form a two-pointer gesture.
     */
    void onGestureStateChanged(MotionEvent e1, MotionEvent e2, boolean isTwoPointerGesture);

    /**
     * onCancel is the only callback that carries a PointF besides the event.
     */
    void onCancel(PointF pointF, MotionEvent e);

    /**
     * The four directional flings take the same parameters as onFling: two events and the
     * velocities along x and y.
     */
    boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

}
