/*
 * Routes camera layout callbacks into the observers held by a NodeServer. Registration happens in
 * onLayoutCreated, where the dispatcher installs itself as the layout's callback, and setServer
 * supplies the server whose observer lists are read on every callback. Gesture and pinch callbacks
 * scan the full observer list and pick out GestureListener instances. Orientation callbacks scan
 * the same list for OrientationObserver instances. Each call walks the list afresh, so it sees the
 * server's lists as they stand at that moment; nothing is cached between callbacks.
 */
package camera.feature;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.util.MTGestureDetector;

import app.camera.util2.MethodTimeUtils;
import camera.nodes.listener.OrientationObserver;
import g.p.g.p.g.r.o.callback.CameraFeature;
import graph.nodes.NodeServer;
import media.camera.listener.GestureListener;
import media.camera.listener.LayoutListener;
import render.util.Clock;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges MTCameraLayout callbacks to the nodes server. It forwards layout changes to layout
 * observers, gestures to every GestureListener and orientation to every OrientationObserver, in
 * list order.
 */
public class CameraGestureDispatcher implements LayoutListener, MTCameraLayout.CameraLayoutCallback {

    /**
     * Server whose observer lists every dispatch method reads. It stays null until setServer runs,
     * and every dispatch method dereferences it without a check, so setServer must come before the
     * first layout or gesture callback reaches this object.
     */
    public NodeServer manager;

    /**
     * Installing this object as the layout's callback is what makes the layout send its gesture
     * and layout callbacks here. A null layout is skipped silently, and then none of the dispatch
     * methods are reached through it.
     */
    @Override
    public void onLayoutCreated(MTCameraLayout mTCameraLayout) {
        if (mTCameraLayout != null) {
            mTCameraLayout.setCameraLayoutCallback(this);
        }
    }

    /**
     * Replaces the server outright; later callbacks read the new server's lists and nothing is
     * carried over from the old one.
     */
    @Override
    public void setServer(NodeServer mTCamera) {
        this.manager = mTCamera;
    }

    @Override
    public void dispatchLayoutChanged(MTCameraLayout mTCameraLayout, Rect layout, Rect rectLayout) {
        // Layout changes go to the layoutListeners list of the single-case manager, not to
        // getObserverList() like the gesture callbacks.
        List<LayoutListener> mGestureListeners = manager.getSingleCaseObserversManager().layoutListeners;
        // The size is re-read on each pass, so a listener added to the end during dispatch is also
        // called in the same pass.
        for (int i = 0; i < mGestureListeners.size(); i++) {
            mGestureListeners.get(i).onLayoutChanged(mTCameraLayout, layout, rectLayout);
        }
    }

    /**
     * Forwards the raw gesture-state change with both events and the touch flag unchanged, after
     * the same GestureListener filtering used by the other gesture callbacks.
     */
    @Override
    public void dispatchGestureEvent(MotionEvent start, MotionEvent event, boolean touchEvent) {
        // Only the start event is checked; a null second event is still passed to listeners.
        if (start == null) {
            return;
        }
        // The observer list holds CameraFeature entries of any kind, and entries that do not
        // implement GestureListener are skipped without error. An empty list means no listener is
        // called.
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ((GestureListener) list.get(i)).onGestureStateChanged(start, event, touchEvent);
            }
        }
    }

    /**
     * The empty body means a layout change received here is neither forwarded nor routed back into
     * dispatchLayoutChanged.
     */
    @Override
    public void onLayoutChanged(MTCameraLayout camera, Rect layout, Rect rectLayout) {
        //do nothing
    }

    /**
     * No null check on either argument, so listeners may receive a null start point or event.
     * Nothing is returned, so listener outcomes are not gathered.
     */
    @Override
    public void onCancel(PointF from, MotionEvent event) {
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ((GestureListener) list.get(i)).onCancel(from, event);
            }
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MotionEvent start, MotionEvent event) {
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                // Uses |= rather than || so every GestureListener still receives the event after
                // an earlier one has returned true. The result is true if any observer handled it,
                // and false when the list holds no GestureListener. The same rule applies to every
                // boolean callback below.
                ret |= ((GestureListener) list.get(i)).onDoubleTap(e, start, event);
            }
        }
        return ret;
    }

    /**
     * Unlike onFling or onTap, a null event is not filtered and reaches every listener. For three
     * listeners returning false, true and false, all three are called and the result is true.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onDown(event);
            }
        }
        return ret;
    }

    /**
     * Only the current event is checked. The start event may be null and is passed on as given,
     * together with both velocities unchanged.
     */
    @Override
    public boolean onFling(MotionEvent e, MotionEvent start, float velocityX, float velocityY) {
        if (e == null) {
            return false;
        }
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onFling(e, start, velocityX, velocityY);
            }
        }
        return ret;
    }

    /**
     * Each directional fling is forwarded only to the listener method of the same direction. This
     * dispatcher does no direction test of its own and relies on the caller to choose which of
     * these four methods to call.
     */
    @Override
    public boolean onFlingFromBottomToTop(MotionEvent e, MotionEvent start, float velocityX, float velocityY) {
        if (e == null) {
            return false;
        }
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onFlingFromBottomToTop(e, start, velocityX, velocityY);
            }
        }
        return ret;
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent e, MotionEvent start, float velocityX, float velocityY) {
        if (e == null) {
            return false;
        }
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onFlingFromLeftToRight(e, start, velocityX, velocityY);
            }
        }
        return ret;
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent e, MotionEvent start, float velocityX, float velocityY) {
        if (e == null) {
            return false;
        }
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onFlingFromRightToLeft(e, start, velocityX, velocityY);
            }
        }
        return ret;
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent e, MotionEvent start, float velocityX, float velocityY) {
        if (e == null) {
            return false;
        }
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onFlingFromTopToBottom(e, start, velocityX, velocityY);
            }
        }
        return ret;
    }

    /**
     * A null event returns false before the list is read, so no listener sees a long press without
     * an event.
     */
    @Override
    public boolean onLongPress(MotionEvent event) {
        if (event == null) {
            return false;
        }
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onLongPress(event);
            }
        }
        return ret;
    }

    /**
     * Same guard as onLongPress: a null event gives false and no listener is called.
     */
    @Override
    public boolean onLongPressUp(MotionEvent event) {
        if (event == null) {
            return false;
        }
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onLongPressUp(event);
            }
        }
        return ret;
    }

    /**
     * The finger up and down callbacks, major and minor, have no null guard, so a null event is
     * forwarded as is.
     */
    @Override
    public boolean onMajorFingerDown(MotionEvent event) {

        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onMajorFingerDown(event);
            }
        }
        return ret;
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent event) {

        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onMajorFingerUp(event);
            }
        }
        return ret;
    }

    /**
     * The scroll deltas are handed to each listener unchanged, and a null start event is not
     * filtered.
     */
    @Override
    public boolean onMajorScroll(MotionEvent e, MotionEvent start, float dx, float dy) {
        if (e == null) {
            return false;
        }
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onMajorScroll(e, start, dx, dy);
            }
        }

        return ret;
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent event) {

        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onMinorFingerDown(event);
            }
        }
        return ret;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent event) {

        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onMinorFingerUp(event);
            }
        }
        return ret;
    }

    @Override
    public boolean onPinch(MTGestureDetector detector) {
        // The scale factor is read once before the loop, so every listener gets the same value for
        // this pinch step.
        float scaleFactor = detector.getScaleFactor();
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ((GestureListener) list.get(i)).onGestureScale(scaleFactor);
            }
        }
        // Always reports the pinch as handled, even when no observer is a GestureListener, because
        // observer return values are not collected here.
        return true;
    }

    /**
     * Each GestureListener receives onGestureEnd at pinch begin. The detector is not read, and the
     * return value follows the same any-listener rule as the other boolean callbacks.
     */
    @Override
    public boolean onPinchBegin(MTGestureDetector detector) {
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onGestureEnd();
            }
        }
        return ret;
    }

    @Override
    public void onPinchEnd(MTGestureDetector detector) {
        // Each GestureListener is reset at pinch end, and the detector itself is not consulted.
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ((GestureListener) list.get(i)).onGestureReset();
            }
        }
    }

    /**
     * Only the current event is guarded. Deltas and the start event go to each listener as
     * received.
     */
    @Override
    public boolean onScroll(MotionEvent e, MotionEvent start, float dx, float dy) {
        if (e == null) {
            return false;
        }
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onScroll(e, start, dx, dy);
            }
        }

        return ret;
    }

    /**
     * The call returns nothing, so a show-press is always fully delivered to every
     * GestureListener, unless the event is null, in which case no listener is called.
     */
    @Override
    public void onShowPress(MotionEvent event) {
        if (event == null) {
            return;
        }
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ((GestureListener) list.get(i)).onShowPress(event);
            }
        }
    }

    /**
     * A null current event returns false before any listener is called. The start event may still
     * be null.
     */
    @Override
    public boolean onTap(MotionEvent e, MotionEvent start) {
        if (e == null) {
            return false;
        }
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onTap(e, start);
            }
        }
        return ret;
    }

    /**
     * Every touch event is offered to every GestureListener, with no null check. The result is
     * true when at least one of them returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof GestureListener) {
                ret |= ((GestureListener) list.get(i)).onTouchEvent(event);
            }
        }
        return ret;
    }

    /**
     * Orientation uses a different filter from the gesture callbacks: only OrientationObserver
     * entries are called. An observer implementing both interfaces receives both kinds of
     * callback.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        ArrayList<CameraFeature> list = manager.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof OrientationObserver) {
                // start time is only taken when method tracing is enabled
                long trackTime = MethodTimeUtils.isEnabled() ? Clock.nowMs() : 0;
                ((OrientationObserver) list.get(i))
                        .onDisplayRotationChanged(orientation);
                // Timing is taken around each observer separately, so a slow observer is logged on
                // its own, with the observer object passed as the subject.
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logIfSlow(list.get(i), "onActivityOrientationChanged", trackTime);
                }
            }
        }
    }
}
