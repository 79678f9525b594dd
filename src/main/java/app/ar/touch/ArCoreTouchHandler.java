/*
 * Forwards touch gestures to an ARCore hit-test provider found among the server's nodes.
 * onTimestamp searches the node list for the first ArCoreInfoHitTestProvider and caches it; until
 * one is found, updateViewSize and gesture changes do nothing. A gesture change replaces any
 * pending touch and previous hit-test result with the latest event. Of the other gesture
 * callbacks, onTouchEvent returns true and the rest return false or do nothing.
 */
package app.ar.touch;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.renvozo.library.media.arcore.detect.ArCoreInfoHitTestProvider;

import graph.nodes.Node;
import graph.nodes.ServerAwareNode;
import media.camera.listener.GestureListener;
import media.camera.listener.TimestampListener;

import java.util.ArrayList;

/**
 * Ar Core 触摸处理
 */
public class ArCoreTouchHandler extends ServerAwareNode
        implements GestureListener,
        TimestampListener {

    /**
     * Null until onTimestamp finds a provider among the server's nodes.
     */
    public ArCoreInfoHitTestProvider mHitTestProvider;

    public void updateViewSize(Rect rect) {
        if (mHitTestProvider != null) {
            // The provider receives only the view's width and height, not its offset.
            mHitTestProvider.setViewSize(rect.width(), rect.height());
        }
    }

    @Override
    public void onTimestamp(long timestamp) {
        // Runs on every timestamp, so a provider added later is still picked up; if none is found
        // the previously cached one is kept.
        if (getServer() != null) {
            ArrayList<Node> listeners = getServer().getNodes();
            for (int i = 0; i < listeners.size(); i++) {
                Object node = listeners.get(i);
                // The first match wins and the scan stops there.
                if (node instanceof ArCoreInfoHitTestProvider) {
                    mHitTestProvider = (ArCoreInfoHitTestProvider) node;
                    return;
                }
            }
        }
    }

    @Override
    public void onGestureStateChanged(MotionEvent e1, MotionEvent e2, boolean isTwoPointerGesture) {
        if (mHitTestProvider != null) {
            // Clearing first leaves e2, the current event of the gesture, as the only touch
            // waiting for the provider.
            mHitTestProvider.clearHitTestResult();
            mHitTestProvider.clearPendingTouchEvent();
            mHitTestProvider.offerTouchEvent(e2);
        }
    }

    @Override
    public void onGestureScale(float scale) {

    }

    @Override
    public void onGestureReset() {

    }

    /**
     * Returns true for every event without looking at it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onCancel(PointF pointF, MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e1, MotionEvent e2, MotionEvent e3) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTap(MotionEvent e1, MotionEvent e2) {
        return false;
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onMajorScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onLongPressUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onGestureEnd() {
        return false;
    }
}
