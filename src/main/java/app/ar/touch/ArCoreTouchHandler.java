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
     * Stays null until a timestamp arrives and the server holds a hit-test provider; until then,
     * touches and size updates are ignored.
     */
    public ArCoreInfoHitTestProvider mHitTestProvider;

    /**
     * Only takes effect once the provider has been found, so a size set earlier is not applied
     * later.
     */
    public void updateViewSize(Rect rect) {
        if (mHitTestProvider != null) {
            mHitTestProvider.setViewSize(rect.width(), rect.height());
        }
    }

    @Override
    public void onTimestamp(long timestamp) {
        // Runs on every timestamp and takes the first matching node each time. If none is found,
        // the previously found provider is kept.
        if (getServer() != null) {
            ArrayList<Node> listeners = getServer().getNodes();
            for (int i = 0; i < listeners.size(); i++) {
                Object node = listeners.get(i);
                if (node instanceof ArCoreInfoHitTestProvider) {
                    mHitTestProvider = (ArCoreInfoHitTestProvider) node;
                    return;
                }
            }
        }
    }

    @Override
    public void onGestureStateChanged(MotionEvent event, MotionEvent motionEvent1, boolean b) {
        if (mHitTestProvider != null) {
            mHitTestProvider.clearHitTestResult();
            mHitTestProvider.clearPendingTouchEvent();
            // The second event is the one forwarded; the first is not used.
            mHitTestProvider.offerTouchEvent(motionEvent1);
        }
    }

    @Override
    public void onGestureScale(float v) {

    }

    @Override
    public void onGestureReset() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumes the touch so the gesture callbacks keep firing. The remaining handlers
        // do nothing and return false, leaving those gestures unhandled.
        return true;
    }

    @Override
    public void onCancel(PointF pointF, MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent, MotionEvent motionEvent1, MotionEvent motionEvent2) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onLongPress(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onTap(MotionEvent motionEvent, MotionEvent motionEvent1) {
        return false;
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onMajorScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onLongPressUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onGestureEnd() {
        return false;
    }
}
