/*
 * Routes a camera view's touch events through a platform ScaleGestureDetector and GestureDetector,
 * and forwards their results to one MTCamera.GestureListener. The owner passes each event to
 * onTouchEvent. The pinch callbacks receive this object so the listener can read getScaleFactor,
 * the one piece of state shared with callers.
 */
package com.renvozo.library.account.camera.library.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.renvozo.library.account.camera.library.MTCamera;

/**
 * Feeds the camera view's touches to an MTCamera.GestureListener: down, up, single tap, long
 * press and the pinch (onScaleBegin / onScaleChanged / onScaleEnd, with this detector's scale).
 */
public class MTGestureDetector {

    private final MTCamera.GestureListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final android.view.GestureDetector tapDetector;
    /**
     * Set at pinch begin and at each pinch step. onScaleEnd leaves it unchanged, so after a pinch
     * it keeps the last step's value until the next pinch starts.
     */
    private float scaleFactor = 1f;

    public MTGestureDetector(Context context, final MTCamera.GestureListener listener) {
        this.listener = listener;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Stored before the listener is called, because the listener reads it back through
                // getScaleFactor.
                scaleFactor = detector.getScaleFactor();
                return listener.onScaleBegin(MTGestureDetector.this);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor = detector.getScaleFactor();
                listener.onScaleChanged(MTGestureDetector.this);
                // Returning true tells ScaleGestureDetector the step was consumed, so the next
                // factor is measured from this event rather than built up across events.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd(MTGestureDetector.this);
            }
        });
        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return listener.onDown(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener.onSingleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress(e);
            }
        });
    }

    /** The scale since the previous pinch event; 1 outside a pinch. */
    public float getScaleFactor() {
        return scaleFactor;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The tap detector sees the event even when the scale detector handled it; |= keeps the
        // result true if either detector consumed it.
        handled |= tapDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            handled |= listener.onUp(event);
            listener.onTouchUp(event);
        }
        return handled;
    }
}
